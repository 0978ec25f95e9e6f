package com.i2.ui.excalibur;

/**
 * Configuration of the export page: the character encoding of exported files (default UTF-8),
 * whether the progress is shown (default true) and the export model class (default
 * com.i2.ui.excalibur.ExportModel; for example com.i2.ui.excalibur.demo.CustomExportModel).
 */
public class ExportConfigData extends ExcaliburConfigData
{
	public ExportConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * @return parameter outputEncoding (default UTF-8)
	 */
	public String getOutputEncoding()
	{
		return getString("outputEncoding", "UTF-8");
	}

	/**
	 * @return parameter showProgressBar (default true)
	 */
	public boolean isShowProgressBar()
	{
		if (getString("showProgressBar", null) == null)
			return true;
		return getBoolValue("showProgressBar");
	}

	/**
	 * @return parameter modelClass, the ExportModel (sub)class the page uses
	 */
	public String getModelClass()
	{
		return getString("modelClass", ExportModel.class.getName());
	}

	private String getString(String param, String defaultValue)
	{
		String value = getStringValue(param);
		if (value == null || value.trim().length() == 0 || value.trim().equalsIgnoreCase(NOT_SPECIFIED))
			return defaultValue;
		return value.trim();
	}
}
