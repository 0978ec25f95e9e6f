package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDDBInfoConfig;

/** One database of the settings file, known to users by its label. */
public class XDDBInfoConfigImp implements XDDBInfoConfig
{
	private final String _label;

	XDDBInfoConfigImp(String label)
	{
		_label = label;
	}

	public String getDataBaseLabel()
	{
		return _label;
	}

	public String toString()
	{
		return _label;
	}
}
