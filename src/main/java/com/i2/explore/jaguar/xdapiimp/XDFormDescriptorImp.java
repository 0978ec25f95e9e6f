/*
 * Holds the name, label, owning class DB name and type of one form of a class; the constructor
 * sets them once, and the getters return them unchanged.
 */
package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormTypeENC;

/** Names one of a class's forms. */
public class XDFormDescriptorImp implements XDFormDescriptor
{
	private final String _name;
	private final String _label;
	private final String _classDBName;
	private final XDFormTypeENC _type;

	XDFormDescriptorImp(String name, String label, String classDBName, XDFormTypeENC type)
	{
		_name = name;
		_label = label;
		_classDBName = classDBName;
		_type = type;
	}

	public String getLabel()
	{
		return _label;
	}

	public String getName()
	{
		return _name;
	}

	public String getOwningXDClassDBName()
	{
		return _classDBName;
	}

	/**
	 * Reports the form as not compound, whatever its name or type.
	 */
	public boolean isCompound()
	{
		return false;
	}

	XDFormTypeENC getType()
	{
		return _type;
	}
}
