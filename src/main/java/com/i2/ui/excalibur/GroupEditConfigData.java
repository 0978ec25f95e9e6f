package com.i2.ui.excalibur;

/**
 * Configuration of {@link GroupEditComponent}. Besides the parameters of
 * {@link BaseEditConfigData}:
 * <br><b>defaultClassDBName</b>, <b>defaultFormName</b>, <b>defaultPatternName</b> the class, form
 * and pattern of a load that names no class ("notspecified" for none)
 * <br><b>showConfigs</b>, <b>showConfigsAsPage</b>, <b>showPatterns</b> how the other edit forms
 * and patterns are offered
 * <br><b>showSystemFields</b> show the system properties when the page opens
 * <br><b>showNotesAndAttachments</b> show each row's notes and attachments links
 */
public class GroupEditConfigData extends BaseEditConfigData
{
	public GroupEditConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	public String getDefaultClassDBName()
	{
		return getStringValue("defaultClassDBName", NOT_SPECIFIED);
	}

	public String getDefaultFormName()
	{
		return getStringValue("defaultFormName", NOT_SPECIFIED);
	}

	public String getDefaultPatternName()
	{
		return getStringValue("defaultPatternName", NOT_SPECIFIED);
	}

	public boolean isShowConfigs()
	{
		return getBoolValue("showConfigs", true);
	}

	public boolean isShowConfigsAsPage()
	{
		return getBoolValue("showConfigsAsPage", false);
	}

	public boolean isShowPatterns()
	{
		return getBoolValue("showPatterns", true);
	}

	public boolean isshowSystemFields()
	{
		return getBoolValue("showSystemFields", false);
	}

	public boolean isShowNotesAndAttachments()
	{
		return getBoolValue("showNotesAndAttachments", true);
	}
}
