package com.i2.ui.excalibur.srm;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburConfigData;

/**
 * Settings of the personalization page (the common component settings only).
 */
public class PersonalizationConfigData extends ExcaliburConfigData
{
	public PersonalizationConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}
}
