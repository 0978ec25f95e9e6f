package com.i2.ui.excalibur;

/**
 * The quick (EZ) search box's configuration data: the parameters
 * <code>EZSearchComponent.&lt;param&gt;</code>.
 */
public class EZSearchConfigData extends ExcaliburConfigData
{
	public EZSearchConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * @return whether the quick search box is shown at all
	 */
	public boolean isShowEZSearch()
	{
		return getBoolValue("showEZSearch");
	}
}
