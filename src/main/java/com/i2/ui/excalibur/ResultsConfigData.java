package com.i2.ui.excalibur;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The results page's configuration data: typed accessors over the parameters
 * <code>ResultsComponent.&lt;param&gt;</code>. Flags are false and destinations null when they are
 * not configured; "notspecified" stands for a value that is not set.
 */
public class ResultsConfigData extends ExcaliburConfigData
{
	public static final String NOT_SPECIFIED = "notspecified";

	/** Rows per page when batchSize is not configured. */
	public static final int DEFAULT_BATCH_SIZE = 15;

	public ResultsConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * @return the value, or "notspecified" when it is not configured
	 */
	private String getSpecified(String param)
	{
		String value = getStringValue(param);
		if (value == null || value.trim().length() == 0)
			return NOT_SPECIFIED;
		return value.trim();
	}

	/**
	 * @return the comma-separated names of the parameter; empty when it is not configured
	 */
	private Vector getList(String param)
	{
		Vector list = new Vector();
		String value = getStringValue(param);
		if (value == null || value.trim().equalsIgnoreCase(NOT_SPECIFIED))
			return list;
		StringTokenizer tokens = new StringTokenizer(value, ",");
		while (tokens.hasMoreTokens())
		{
			String name = tokens.nextToken().trim();
			if (name.length() > 0)
				list.addElement(name);
		}
		return list;
	}

	// ---- paging and counting

	/**
	 * @return the rows per page of a new results page (the first of the batch sizes offered)
	 */
	public int batchSize()
	{
		int size = getIntValue("batchSize");
		return size > 0 ? size : DEFAULT_BATCH_SIZE;
	}

	public boolean showChangeBatchSize()
	{
		return getBoolValue("showChangeBatchSize");
	}

	/**
	 * @return whether a search fetches all rows at once, so that the count is known at once
	 */
	public boolean enableAutoCount()
	{
		return getBoolValue("enableAutoCount");
	}

	/**
	 * @return whether every search also counts all matching items
	 */
	public boolean displayCountWithSearch()
	{
		return getBoolValue("displayCountWithSearch");
	}

	// ---- columns

	public boolean enableScrollableTable()
	{
		return getBoolValue("enableScrollableTable");
	}

	public boolean enableFreezeColumns()
	{
		return getBoolValue("enableFreezeColumns");
	}

	/**
	 * @return left, right or none: which end of a long cell value is cut to the display width
	 */
	public String getTrimCellValueByDisplayWidth()
	{
		return getSpecified("trimCellValueByDisplayWidth");
	}

	/**
	 * @return left, right or none: which end of a long column label is cut to the display width
	 */
	public String getTrimPropertyLabelByDisplayWidth()
	{
		return getSpecified("trimPropertyLabelByDisplayWidth");
	}

	/** @return the properties shown frozen when a page is loaded (labels or DB names) */
	public Vector getFrozenProperties()
	{
		return getList("frozenProperties");
	}

	public boolean isSetFrozenPropertiesByDBName()
	{
		return getBoolValue("setFrozenPropertiesByDBName");
	}

	/** @return the properties shown as links when a page is loaded (labels or DB names) */
	public Vector getHyperLinkProperties()
	{
		return getList("hyperLinkProperties");
	}

	public boolean isSetHyperLinkPropertiesByDBName()
	{
		return getBoolValue("setHyperLinkPropertiesByDBName");
	}

	/** @return the properties hidden when a page is loaded (labels or DB names) */
	public Vector getHiddenProperties()
	{
		return getList("hiddenProperties");
	}

	public boolean isSetHiddenPropertiesByDBName()
	{
		return getBoolValue("setHiddenPropertiesByDBName");
	}

	/** @return the properties that inline editing may not change (labels or DB names) */
	public Vector getReadOnlyProperties()
	{
		return getList("readOnlyProperties");
	}

	public boolean isSetReadOnlyPropertiesByDBName()
	{
		return getBoolValue("setReadOnlyPropertiesByDBName");
	}

	// ---- forms, patterns and search

	public boolean isShowConfigs()
	{
		return getBoolValue("showConfigs");
	}

	/**
	 * @return whether forms are chosen on a page of their own (the form selector) rather than in
	 * a list on the results page
	 */
	public boolean isShowConfigsAsPage()
	{
		return getBoolValue("showConfigsAsPage");
	}

	public boolean isShowPatterns()
	{
		return getBoolValue("showPatterns");
	}

	public boolean isDisplaySubordinates()
	{
		return getBoolValue("displaySubordinates");
	}

	public boolean isIncludeSubclassDEFAULTProperties()
	{
		return getBoolValue("includeSubclassDEFAULTProperties");
	}

	/**
	 * @return whether the forms of related tabs get a pointer back to the tab they relate to
	 */
	public boolean autoGenerateRelatedPointer()
	{
		return getBoolValue("autoGenerateRelatedPointer");
	}

	/**
	 * @return the DB name of the class a results page shows when the request names none
	 */
	public String getDefaultClassDBName()
	{
		return getSpecified("defaultClassDBName");
	}

	public String getDefaultFormName()
	{
		return getSpecified("defaultFormName");
	}

	public String getDefaultOwningClassDBNameForForm()
	{
		return getSpecified("defaultOwningClassDBNameForForm");
	}

	public String getDefaultPatternName()
	{
		return getSpecified("defaultPatternName");
	}

	public boolean isClearOnlyUserEnteredSearchCriteria()
	{
		return getBoolValue("clearOnlyUserEnteredSearchCriteria");
	}

	public boolean isExecuteSearchAfterClear()
	{
		return getBoolValue("executeSearchAfterClear");
	}

	/**
	 * @return whether the search is not run again after inline edits are saved
	 */
	public boolean isDisableAutoSearch()
	{
		return getBoolValue("disableAutoSearch");
	}

	/**
	 * @return whether search values typed in one class are kept when the page moves to another
	 */
	public boolean isCacheSearchValues()
	{
		return getBoolValue("cacheSearchValues");
	}

	/**
	 * @return whether kept search values are matched by property ID (else by DB name)
	 */
	public boolean isCacheSearchValuesByPropertyId()
	{
		return getBoolValue("cacheSearchValuesByPropertyId");
	}

	// ---- editing and tools

	public boolean checkPermissions()
	{
		return getBoolValue("checkPermissions");
	}

	/**
	 * @return whether inline editing also requires a property to report itself editable
	 */
	public boolean useIsEditable()
	{
		return getBoolValue("useIsEditable");
	}

	public boolean isEnableOCAValidation()
	{
		return getBoolValue("enableOCAValidation");
	}

	public boolean isUseDetailConfigForItemDetails()
	{
		return getBoolValue("useDetailConfigForItemDetails");
	}

	public boolean showAttachmentsIcon()
	{
		return getBoolValue("showAttachmentsIcon");
	}

	public boolean showNotesIcon()
	{
		return getBoolValue("showNotesIcon");
	}

	public boolean showToolItems()
	{
		return getBoolValue("showToolItems");
	}

	public boolean showEZSearch()
	{
		return getBoolValue("showEZSearch");
	}

	// ---- pages the results page leads to

	public String getAdvancedSearchDestination()
	{
		return getStringValue("advancedSearchDestination");
	}

	public String getAggregateDestination()
	{
		return getStringValue("aggregateDestination");
	}

	public String getAttachmentsDestination()
	{
		return getStringValue("attachmentsDestination");
	}

	public String getBulkUpdateDestination()
	{
		return getStringValue("bulkUpdateDestination");
	}

	public String getChartDestination()
	{
		return getStringValue("chartDestination");
	}

	public String getCompareDestination()
	{
		return getStringValue("compareDestination");
	}

	public String getEditDestination()
	{
		return getStringValue("editDestination");
	}

	public String getEditValidValuesDestination()
	{
		return getStringValue("editValidValuesDestination");
	}

	public String getExportDestination()
	{
		return getStringValue("exportDestination");
	}

	public String getFormSelectorDestination()
	{
		return getStringValue("formSelectorDestination");
	}

	public String getGroupEditDestination()
	{
		return getStringValue("groupEditDestination");
	}

	public String getItemDetailsDestination()
	{
		return getStringValue("itemDetailsDestination");
	}

	public String getItemSelectorDestination()
	{
		return getStringValue("itemSelectorDestination");
	}

	public String getMultiColumnSortSetupDestination()
	{
		return getStringValue("multiColumnSortSetupDestination");
	}

	public String getNavigatorDestination()
	{
		return getStringValue("navigatorDestination");
	}

	public String getNotesDestination()
	{
		return getStringValue("notesDestination");
	}

	public String getPrintDestination()
	{
		return getStringValue("printDestination");
	}

	public String getPropertyInformationDestination()
	{
		return getStringValue("propertyInformationDestination");
	}

	public String getSubCategoryBrowserDestination()
	{
		return getStringValue("subCategoryBrowserDestination");
	}

	public String getUOMDialogDestination()
	{
		return getStringValue("uomDialogDestination");
	}

	public String getValidValuesDestination()
	{
		return getStringValue("validValuesDestination");
	}
}
