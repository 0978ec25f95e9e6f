package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDLicenseInfo;

/**
 * The licence the catalogue server reports. The in-process server holds no licence, so it is
 * read-only, whatever the settings.
 */
public class XDLicenseInfoImp implements XDLicenseInfo
{
	XDLicenseInfoImp()
	{
	}

	public boolean isReadOnly()
	{
		return true;
	}
}
