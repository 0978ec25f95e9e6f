package com.i2.ui.excalibur;

/**
 * Class file to hold the PowerSearch page's configuration data.
 */
public class PowerSearchConfigData extends ExcaliburConfigData {
	
	public PowerSearchConfigData(ExcaliburComponent handler) {
		super(handler);
	}
	
	public boolean isShowConfigs() {
		// The configuration key must match this string exactly. The key names differ from the
		// method names, so renaming either side breaks the lookup.
		return getBoolValue("showConfigs");
	}
		
	public boolean isShowSearchPatterns() {
		return getBoolValue("showSearchPatterns");
	}

	public String getSearchDestination() {
		// Destinations are returned as the raw configured string with no default applied here.
		return (String)_configParams.get("searchDestination");
	}

	public String getValidValuesDestination() {
		// The key is spelled with a lowercase "validvalues", unlike the method name.
		return (String)_configParams.get("validvaluesDestination");
	}

	/**
	 * The key uses lowercase "propertyinformation", unlike the method name.
	 */
	public String getPropertyInformationDestination() {
		return (String)_configParams.get("propertyinformationDestination");
	}

	public String getSavePatternDestination() {
		return (String)_configParams.get("savepatternDestination");
	}

	public String getDeletePatternDestination() {
		return (String)_configParams.get("deletepatternDestination");
	}

	public String getNavigatorDestination() {
		return (String)_configParams.get("navigatorDestination");
	}

	public String getFormSelectorDestination() {
		return (String)_configParams.get("formselectorDestination");
	}

	// using this, the formValues would be displayed on a separate page (rather
	// than replacing the table with the values).
	public boolean isShowConfigsAsPage() {
		return getBoolValue("showConfigsAsPage");
	}

	public boolean isRemoteSearchEnabled() {
		// The key reads "enableRemoteSearch", in a different word order from the method name.
		return getBoolValue("enableRemoteSearch");
	}

	public boolean isCascadeSearchEnabled() {
		return getBoolValue("enableCascadeSearch");
	}

	/*
	 * @return true If subclass properties would be included when the default
	 *         form for the default class is the DEFAULT form.
	 */
	public boolean isIncludeSubclassDEFAULTProperties() {
		// The key keeps "DEFAULT" in upper case, and the lookup is case-sensitive.
		return getBoolValue("includeSubclassDEFAULTProperties");
	}

	/**
	 * Returns database name associated with the default class to perform start
	 * search on. Typically this will be equal to <code>'*'</code> which means
	 * that default class is root of database.
	 * 
	 * @return String database name associated with the default class
	 */
	public String getDefaultClassDBName() {
		return (String)_configParams.get("defaultClassDBName");
	}

	/**
	 * Returns form name associated with the default class to perform start
	 * search on. Usually <code>'Detail'</code> is sufficient for this form
	 * name.
	 * 
	 * @return String form name associated with the default class.
	 */
	public String getDefaultFormName() {
		return (String)_configParams.get("defaultFormName");
	}

	/**
	 * Returns default database name of the owning class for the default form.
	 * 
	 * @return String database name of the owning class for the form
	 */
	public String getDefaultOwningClassDBNameForForm() {
		return (String)_configParams.get("defaultOwningClassDBNameForForm");
	}

	/**
	 * Returns value to be displayed on pattern name field by default.
	 * 
	 * @return String default pattern name.
	 */
	public String getDefaultPatternName() {
		return (String)_configParams.get("defaultPatternName");
	}

	/**
	 * Returns whether subordinate properties are to be displayed or not.
	 * 
	 * @return true if subordinate properties are to be displayed.
	 */
	public boolean isDisplaySubordinates() {
		return getBoolValue("displaySubordinates");
	}

	/**
	 * Returns the value for whether the extended pointer path should be
	 * displayed for DEFAULT and details form or not.
	 * 
	 * @return True if extended pointer path should be shown for DEFAULT and
	 *         details form.
	 */
	public boolean isShowExtendedPtrPathForDefaultAndDetailConfigs() {
		// These two long keys differ only in "DefaultAndDetail" versus "Custom"; a typo in either
		// key silently reads a different flag.
		return getBoolValue("showExtendedPtrPathForDefaultAndDetailConfigs");
	}

	/**
	 * Returns the value for whether the extended pointer path should be
	 * displayed for custom forms or not.
	 * 
	 * @return True if extended pointer path should be shown for custom forms.
	 */
	public boolean isShowExtendedPtrPathForCustomConfigs() {
		return getBoolValue("showExtendedPtrPathForCustomConfigs");
	}
	
	/**
	 * Returns value which determines whether to clear only non-default user 
	 * entered values of form.  If true, only fields containing user entered 
	 * values that are not the form's default value will be cleared; otherwise,
	 * all non-default values will be cleared
	 */
	public boolean isClearOnlyUserEnteredSearchCriteria() {
		return getBoolValue("clearOnlyUserEnteredSearchCriteria");
	}

}
