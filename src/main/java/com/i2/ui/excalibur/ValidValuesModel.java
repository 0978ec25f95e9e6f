package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDPatternVV;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRangeVV;
import com.i2.explore.xdapi.XDUOM;

import java.util.Vector;

/**
 * Page state for choosing valid values of one property. It holds the property, the enumerated,
 * range or pattern source, the paging position, the search filters, the sort directions and the
 * values already chosen. ValidValuesXMLData reads it to build the page. By default a batch holds
 * 10 values, values sort ascending and descriptions are not sorted.
 */
public class ValidValuesModel extends ExcaliburComponentModel {

    /**
     * The property which is associated with the ValidValues
     */
    private XDProperty _property = null;
    
    /**
     * The selected value
     */
    private String _selectedValue = null;
    
    /**
     * The XDEnumeratedVVSet
     */
    private XDEnumeratedVVSet _enumVVSet = null;
    
    /**
     * The pattern valid values
     */
    private XDPatternVV[] _patternVVs = null;
    
    /**
     * The XDRangeVV
     */
    private XDRangeVV _rangeVV = null;
        
    /**
     * The current page index viewed
     */
    private int _currentPageNumber = 0;
    
    /**
     * The batch size
     */
    private int _batchSize = 10;
    
    /**
     * The name of the selected field
     */
    private String _setSelectedFieldName = null;
    
    /**
     * The Destination form name
     */
    private String _destFormId = null;
    
    /**
     * The search pattern
     */
    private String _strSearchPattern = null;
    
    /**
     * The search description
     */
    private String _strSearchDesc = null;

    /**
     * The sort direction on the value
     */
    private String _sortDirOnValue = "ascending";
    
    /**
     * The sort direction on the description
     */
    private String _sortDirOnDesc = "nosort";
    

    /**
     * index for value that will be the first returned in a batch of values.
     */   
    private int _startIndex;    
    
    /**
    * Value for count that indicates that its information is not known.
    */
    protected static final int COUNT_NOT_AVAILABLE = -1;
    
    
    /**
    * The total number of valid values for this request.  COUNT_NOT_AVAILABLE
    * if that information is not known.
    */
    private int _count = COUNT_NOT_AVAILABLE;
    
    /**
     * CurrentXDUOM for the current XDEnumeratedVVSet
     */
    private XDUOM _currentXDUom = null;
    
    /**
     * Variable to display only the unique values
     */
    private boolean _sortUnique = true;
    
    private boolean _isClearFilterOnValue = false;
    
    private boolean _isClearFilterOnDescription = false;
    
    /**
     * Whether the request comes from an edit
     */
    private boolean _isComingFromEdit = false;
    
    /**
    * This boolean is used to decide if the patterns should be loaded in the component
    * The default value is false
    */
    private boolean _showPatterns = false;
    
    /**
     * This boolean is used to decide if the description for Existing and Qualified VVs is to be shown. 
     */
    private boolean _showDescriptionForExistingAndQualifiedVVs = false;
    
    /**
     * Contains the selected valid valued
     */
    private Vector _selectedVVs = new Vector();
    
    
    /**
    * Value for page count that indicates that its information is not known.
    */
    protected static final int PAGE_COUNT_NOT_AVAILABLE = -1;
    
    /**
    * The total number of pages for this request.  PAGE_COUNT_NOT_AVAILABLE
    * if that information is not known.
    */
    private int _pagecount = PAGE_COUNT_NOT_AVAILABLE;
    
    /**
     * Construct
     * @param property The XDProperty
     * @param conn The XDConnection
     * @param currentState The data state ID
     * @param homePage The forward end page for a request
     * @param returnHandler The return handler
     * @param selectedFieldName The name of the field that was clicked to invoke this page
     * @param destFormId The name of the form from which this request was made
     */
    public ValidValuesModel( 
        XDProperty property, 
        XDConnection conn, 
        String currentState, 
        String homePage, 
        String returnHandler,  
        String selectedFieldName, 
        String destFormId) 
    {
        super(conn, currentState, homePage);
        
        // ValidValuesXMLData casts this to XDFormProperty, so any other kind of property fails
        // there with a ClassCastException.
        _property = property;
        
        setReturnHandler(returnHandler);
        
        // A null field name leaves the destField attribute off the Destination element.
        setSelectedFieldName(selectedFieldName);
                
        // A null form id leaves the destForm attribute off the Destination element.
        setDestForm(destFormId);
    }
    
    
    
    /**
     * Set the search pattern
     * @param pattern The pattern
     */
    public void setSearchPattern(String pattern) {
        // Null means no searchpattern attribute is written for the enumerated list.
        _strSearchPattern = pattern;
    }

    
    
    /**
     * Get the search pattern 
     * @return The pattern
     */
    public String getSearchPattern() {
        return _strSearchPattern;
    }
    
    
    
    /**
     * Set the search description
     * @param searchDesc The search description
     */
    public void setSearchDesc(String searchDesc) {
        // Null means no searchdescription attribute is written for the enumerated list.
        _strSearchDesc = searchDesc;
    }

    
    
    /**
     * Get the search description 
     * @return The search description
     */
    public String getSearchDesc() {
        return _strSearchDesc;
    }
    
    
    /**
     * Set the destination form name
     * @param destFormId The destination form name
     */
    public void setDestForm(String destFormId) {
        _destFormId = destFormId;
    }
    
    
    
    /**
     * Get the destination form name
     *
     * @return The destination form name
     */
    public String getDestForm() {
        return _destFormId;
    }
    
    
    /**
     * Set input field selected
     */
    public void setSelectedFieldName(String setSelectedFieldName) {
        _setSelectedFieldName = setSelectedFieldName;
    }
        
    /**
     * Get the input selected
     */
    public String getSelectedFieldName() {
        return _setSelectedFieldName;
    }
    
    
    
    /**
     * Get the property
     * @return XDProperty The XDProperty
     */
    public XDProperty getXDProperty() {
        return _property;
    }
    
    
    
    /**
     * Set the selected value
     * @param selectedValue The selected value
     */
    public void setSelectedValue(String selectedValue) {
        _selectedValue = selectedValue;
    }

    
    
    /**
     * Get the selected value
     */
    public String getSelectedValue() {
        return _selectedValue;
    }
    

    
   /**
    * Get the XDEnumeratedVVSet
    * @return XDEnumeratedVVSet The XDEnumeratedVVSet
    */
     public XDEnumeratedVVSet getXDEnumeratedVVSet() {
         return _enumVVSet;
     }
     
     
     
    /**
     * Set the XDEnumeratedVVSet
     * @param enumVVSet The XDEnumeratedVVSet
     */
    public void setXDEnumeratedVVSet(XDEnumeratedVVSet enumVVSet) {
        // This must be set for every property that is not RANGE type, or that is PATTERN type with
        // patterns hidden. The enumerated list and hasNext both use this set without a null check.
        _enumVVSet = enumVVSet;
    }

    
    
   /**
    * Get the XDRangeVV
    * @return XDRangeVV The XDRangeVV
    */
     public XDRangeVV getXDRangeVV() {
         return _rangeVV;
     }
     
     
     
    /**
     * Set the XDRangeVV
     * @param range The XDRangeVV
     */
    public void setXDRangeVV(XDRangeVV range) {
        // This must be set before a RANGE property is rendered, because its query type and bounds
        // are read from it without a null check.
        _rangeVV = range;
    }

    
    /**
     * Get the PVV Patterns
     * @return XDPatternVV[] The patterns
     */
     public XDPatternVV[] getPatternVVs() {
         return _patternVVs;
     }
     
     
     
    /**
     * Set the XDPatternVV
     * @param patternVVs XDPatternVV[] The patterns
     */
    public void setPatternVVs(XDPatternVV[] patternVVs) {
        // Null writes no PVV element at all. An empty array writes a PVV element with numPvvs "0".
        _patternVVs = patternVVs;
    }

    
    
    /**
     * Get the current page number viewed
     * @return int The current page number
     */
    public int getCurrentPageNumber() {
        return _currentPageNumber;
    }
    
    
    
    /**
     * Set the current page number viewed
     * @param number The current page number
     */
    public void setCurrentPageNumber(int number) {
        // This is written unchanged as the currentpagenumber attribute, with no range check.
        _currentPageNumber = number;
    }
    
    
    /**
     * Get the page total count for the request
     * @return int The total count of the pages
     */
    public int getPageCount() {
        return _pagecount;
    }
    
    
    /**
     * Set the total count of pages
     * @param count The total count of pages
     */
    public void setPageCount(int count) {
        // PAGE_COUNT_NOT_AVAILABLE is written unchanged, so totalpages reads "-1".
        _pagecount = count;
    }
    
   
    
    
    /**
     * Get the batch size
     * @return int The batch size
     */
    public int getBatchSize() {
        return _batchSize;
    }
    
    
    
    /**
     * Set the batch size
     * @param size The batch size
     */
    public void setBatchSize(int size) {
        // hasPrevious compares the start index against this size. With a size of 0 or less, every
        // start index of 0 or more reports a previous page.
        _batchSize = size;
    }
    

    public String toDebugString() {
        return "";
    }




    /**
     * Retrieves the index of the first value in the current batch of values.
     * @return the index of the first value in the current batch.
     */
    public int getRelativeStartingIndex() {
        return _startIndex;
    }                    
    
    
    /**
     * Sets the index of the first value in the current batch of values.
     * @param startIndex the index of the first value in the current batch.
     */
    public void setRelativeStartingIndex(int startIndex) {
        // This index is zero-based, and the page shows it plus one. A start of 20 with 10 rows
        // displays items 21 to 30.
        _startIndex = startIndex;
    }
      
    
     /**
      * Get the total count for valid values 
      * @return int The total count of valid values
      */
     public int getCount() {
         return _count;
     }
     
     
     /**
      * Set the total count of valid values
      * @param count The total count of valid values
      */
     public void setCount(int count) {
         // COUNT_NOT_AVAILABLE makes hasNext guess from whether a full batch came back. A known
         // count makes it compare start plus rows against the count.
         _count = count;
     }

     
   
     /**
      * Get the CurrentXDUom 
      * @return XDUOM The current XDUOM
      */
     public XDUOM getCurrentXDUom() {
         return _currentXDUom;
     }
     
     
     /**
      * Set the CurrentXDUom
      * @param currentUom The XDUOM
      */
     public void setCurrentXDUom(XDUOM currentUom) {
         _currentXDUom = currentUom;
     }
     

     /**
      * Get the SortUnique 
      * @return boolean 
      */
     public boolean isSortUnique() {
         return _sortUnique;
     }
     
     
     /**
      * Set SortUnique
      * @param sortUnique True to display only the unique values
      */
     public void setSortUnique(boolean sortUnique) {
         // This is written as the sortunique attribute, and it overrides the fixed "true" put
         // earlier on the same key.
         _sortUnique = sortUnique;
     }
     
     
     /**
      * Get the isComingFromEdit 
      * @return boolean 
      */
     public boolean isComingFromEdit() {
         return _isComingFromEdit;
     }

     
     /**
      * Set isComingFromEdit
      * @param isComingFromEdit True if the request comes from an edit
      */
     public void setComingFromEdit(boolean isComingFromEdit) {
         _isComingFromEdit = isComingFromEdit;
     }

     /**
      * Set if the patterns should be displayed
      * @param value True if the patterns should be displayed
      */
     public void setShowPatterns(boolean value) {
    	 // This only matters for PATTERN properties. When it is false, they are shown as an
    	 // enumerated list instead of a pattern list.
    	 _showPatterns = value;
     }
     
     /**
     * Get if the patterns should be displayed
      */
     public boolean isShowPatterns() {
    	 return _showPatterns;
     }

     
     
     /**
      * Get a vector of selected VVs
      */
     public Vector getSelectedVVs() {
         // The model's own Vector is returned, so callers change the selection in place. Its
         // elements are cast to String when the page is built.
         return _selectedVVs;
     }
     
     
     /**
      * Set to display the description for Existing and Qualified vvs
      * @param value
      */
     public void setShowDescriptionForExistingAndQualifiedVVs(boolean value) {
    	 // This only takes effect for ENUM properties. It is ORed with the configuration flag of
    	 // the same meaning.
    	 _showDescriptionForExistingAndQualifiedVVs = value;
     }
     
     
     /**
      * Get if description will be displayed for Existing & Qualified Values
      */
     public  boolean isShowDescriptionForExistingAndQualifiedVVs() {
    	 return _showDescriptionForExistingAndQualifiedVVs;
     }
     

     
     /**
      * A null direction leaves the sortdironvalue attribute off SortCondition. Otherwise the
      * string is written unchanged.
      */
     public String getSortDirOnValue() {
         return _sortDirOnValue;
     }
     
     
     public void setSortDirOnValue(String sortDirOnValue) {
         _sortDirOnValue = sortDirOnValue;
     }
     

     
     /**
      * A null direction leaves the sortdirondesc attribute off SortCondition. Otherwise the string
      * is written unchanged.
      */
     public String getSortDirOnDesc() {
         return _sortDirOnDesc;
     }
     
     
     public void setSortDirOnDesc(String sortDirOnDesc) {
         _sortDirOnDesc = sortDirOnDesc;
     }
         
}
