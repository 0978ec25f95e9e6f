package com.i2.ui.excalibur;

/**
 * Configuration data representation for {@link ValidValuesComponent}.
 * Parameters are configured in the component properties file.
 * <br>The parameters include:
 * <br><b>batchSize</b> The amount of data that is presented
 * to a user in every page view.
 */
public class ValidValuesConfigData extends ExcaliburConfigData
	{
	public ValidValuesConfigData(ExcaliburComponent handler) {
		super(handler);
		}
	
	public boolean isMultipleSelection(){
		return getBoolValue("multipleSelection"); 
	}

    /**
     * The number of values shown per page view.
     */
    public int batchSize(){
        return getIntValue("batchSize");
    }
    
    public boolean isRemoveSelectedValuesFromAvailableList(){
         
        return getBoolValue("removeSelectedValuesFromAvailableList");
    }
    
    public String getStartType(){
        // Returned as stored, with no conversion, unlike the typed getters around it.
        return (String) _configParams.get("startType");
    }
    
    public boolean isShowDiscriptionForExistingAndQualifiedValues() {
    	
    	// The key spelling differs from the method name and ends in "ValidValues". The properties
    	// file must use the key exactly as written here.
    	return getBoolValue("showDiscriptionForExistingAndQualifiedValidValues");
    	
    }
    
    public boolean isSortUniqueForValidByDefault() {
    	
    	return getBoolValue("sortUniqueForValidByDefault");
    	
    }
    
    public boolean isSortUniqueForExistingAndQualifiedByDefault() {
    	
    	return getBoolValue("sortUniqueForExistingAndQualifiedByDefault");
    	
    }
    
	}
