package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDFormOptions;

/**
 * How forms are built: whether related pointers are generated, how deep pointed primary keys of
 * pointers nest, and whether hidden properties are shown.
 */
public class XDFormOptionsImp implements XDFormOptions
{
	private boolean _autoGenerateRelatedPointer = false;
	private int _helperFormNestedPKLimit = 2;
	private boolean _exposeHiddenProperties = false;

	public XDFormOptionsImp()
	{
	}

	XDFormOptionsImp copy()
	{
		XDFormOptionsImp c = new XDFormOptionsImp();
		c._autoGenerateRelatedPointer = _autoGenerateRelatedPointer;
		c._helperFormNestedPKLimit = _helperFormNestedPKLimit;
		c._exposeHiddenProperties = _exposeHiddenProperties;
		return c;
	}

	public void setAutoGenerateRelatedPointer(boolean autoGenerate)
	{
		_autoGenerateRelatedPointer = autoGenerate;
	}

	/** How many pointers deep pointed primary keys are expanded (at least 1). */
	public void setHelperFormNestedPKLimit(int limit)
	{
		_helperFormNestedPKLimit = Math.max(1, limit);
	}

	int getHelperFormNestedPKLimit()
	{
		return _helperFormNestedPKLimit;
	}

	public void setExposeHiddenProperties(boolean expose)
	{
		_exposeHiddenProperties = expose;
	}

	boolean isExposeHiddenProperties()
	{
		return _exposeHiddenProperties;
	}
}
