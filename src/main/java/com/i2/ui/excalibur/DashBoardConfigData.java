package com.i2.ui.excalibur;

/**
 * Settings of the dashboard: whether it lists the whole organizer or the dashboard folders, and
 * the pages its launches open.
 */
public class DashBoardConfigData extends ExcaliburConfigData
{
	public DashBoardConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * @return true to list the children of the organizer root instead of the dashboard folders
	 * (parameter showOrganizer)
	 */
	public boolean showOrganizer()
	{
		return getBoolValue("showOrganizer");
	}

	/** @return parameter resultsPage, default ResultsPage */
	public String getResultsPage()
	{
		return getPage("resultsPage", "ResultsPage");
	}

	/** @return parameter exportPage, default ExportPage */
	public String getExportPage()
	{
		return getPage("exportPage", "ExportPage");
	}

	/** @return parameter groupEditPage, default GroupEditPage */
	public String getGroupEditPage()
	{
		return getPage("groupEditPage", "GroupEditPage");
	}

	/** @return parameter attachmentsPage, default AttachmentsPage */
	public String getAttachmentsPage()
	{
		return getPage("attachmentsPage", "AttachmentsPage");
	}

	/** @return parameter notesPage, default NotesPage */
	public String getNotesPage()
	{
		return getPage("notesPage", "NotesPage");
	}

	/** @return parameter editPage, default EditPage */
	public String getEditPage()
	{
		return getPage("editPage", "EditPage");
	}

	/** @return parameter comparePage, default ComparePage */
	public String getComparePage()
	{
		return getPage("comparePage", "ComparePage");
	}

	/** @return parameter powerSearchPage, default PowerSearchPage */
	public String getPowerSearchPage()
	{
		return getPage("powerSearchPage", "PowerSearchPage");
	}

	private String getPage(String param, String defaultPage)
	{
		String page = getStringValue(param);
		if (page == null || page.trim().length() == 0 || page.trim().equalsIgnoreCase(NOT_SPECIFIED))
			return defaultPage;
		return page.trim();
	}
}
