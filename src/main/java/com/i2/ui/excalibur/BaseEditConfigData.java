package com.i2.ui.excalibur;

/**
 * Configuration shared by the edit components (EditComponent, GroupEditComponent,
 * BulkUpdateComponent), read as <code>&lt;component&gt;.&lt;param&gt;</code>:
 * <br><b>attachmentsDestination</b> page of an item's attachments (default AttachmentsPage)
 * <br><b>notesDestination</b> page of an item's notes (default NotesPage)
 * <br><b>itemSelectorDestination</b> page that picks the object of a pointer (default ItemSelectorPage)
 * <br><b>showSubordinates</b> also edit the subordinate properties of the form
 * <br><b>useIsEditable</b> respect the form's editable flag, not only hidden and derived properties
 * <br><b>enableOCAValidation</b> validate the edit on the server (OCA)
 * <br><b>showVVLink</b>, <b>showVVLinkForValidOnly</b> offer the valid-values picker for all
 * properties, or only for those with valid values
 * <br><b>checkPermissions</b> report the class's create, update and delete permissions
 */
public class BaseEditConfigData extends ExcaliburConfigData
{
	/** Value of a parameter that is not set. */
	public static final String NOT_SPECIFIED = "notspecified";

	public BaseEditConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * @return the parameter, or the default when it is absent or empty
	 */
	protected String getStringValue(String param, String defaultValue)
	{
		String value = getStringValue(param);
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		return value.trim();
	}

	/**
	 * @return the parameter as a flag, or the default when it is absent
	 */
	protected boolean getBoolValue(String param, boolean defaultValue)
	{
		if (getStringValue(param) == null)
			return defaultValue;
		return getBoolValue(param);
	}

	public String getAttachmentsDestination()
	{
		return getStringValue("attachmentsDestination", "AttachmentsPage");
	}

	public String getNotesDestination()
	{
		return getStringValue("notesDestination", "NotesPage");
	}

	public String getItemSelectorDestination()
	{
		return getStringValue("itemSelectorDestination", "ItemSelectorPage");
	}

	public boolean isShowSubordinates()
	{
		return getBoolValue("showSubordinates", false);
	}

	public boolean useIsEditable()
	{
		return getBoolValue("useIsEditable", false);
	}

	public boolean isEnableOCAValidation()
	{
		return getBoolValue("enableOCAValidation", false);
	}

	public boolean isShowVVLink()
	{
		return getBoolValue("showVVLink", true);
	}

	public boolean isShowVVLinkForValidOnly()
	{
		return getBoolValue("showVVLinkForValidOnly", true);
	}

	public boolean checkPermissions()
	{
		return getBoolValue("checkPermissions", true);
	}
}
