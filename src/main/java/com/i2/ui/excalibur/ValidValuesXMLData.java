/*
 * Writes the XML for a valid-values selection page from a ValidValuesModel into the XMLData given
 * at construction. toXML first writes the valid values, in a form chosen by the property's valid
 * value type: an enumerated list with paging, a range with minimum and maximum, or a list of
 * patterns. It then writes the destination element, the sort-condition element and the session
 * info. The enumerated form uses hasPrevious and hasNext for its paging flags, pads each batch to
 * a fixed number of rows and lists the already-selected values in their own block. Before toXML
 * runs, the model must already hold the item set, range or pattern array that matches the
 * property's type, because each branch reads it without a null check.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDPatternVV;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRangeVV;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

public class ValidValuesXMLData extends ExcaliburXMLData {
    
    /**
     * Element names written into the document; the page that reads this XML looks for them, so
     * renaming one changes the output format.
     */
    public static final String T_EVV = "EVV";
    public static final String T_PVV = "PVV";
    public static final String T_RVV = "RVV";
    public static final String T_QUERYTYPE = "QUERYTYPE";
    public static final String T_VVDATA = "VVDATA";
    public static final String T_DESTINATION = "Destination";
    public static final String T_SORTCONDITION = "SortCondition";
    
    
    /**
     * Target document that every add method of toXML appends to.
     */
    private XMLData _data = null;
    
    private ValidValuesModel _model = null;
    
    private String _stateId = null;
    
    private String _handlerName = null;
    
    /**
     * Supplies the remove-selected-values option that addEnum uses to filter the available list.
     */
    private ValidValuesConfigData _configData = null;
    
    /**
     * Initialize a XMLData object with the appropriate information
     * @param data The base XMLData object
     * @param configData The valid values configuration data
     * @param model The valid values model
     * @param stateId The data state ID
     * @param handler The specialized handler for this XMLData
     * @param request The request to translate
     * @throws XDException thrown if a problem preventing access to the DOM
     * occurs.
     */
    public ValidValuesXMLData(XMLData data, ValidValuesConfigData configData, ValidValuesModel model, String stateId, ValidValuesComponent handler, PageRequest request) throws XDException {
        // addEnum later reads the inherited _handler and casts it back to ValidValuesComponent,
        // which matches the type of the handler accepted here.
        super(handler, request);
        
        // Only the component name is kept from the handler.
        _handlerName = handler.getComponentName();
        _stateId = stateId;
        _model = model;
        _data = data;
        
        _configData = configData;
    }

    /**
    * Write the valid values, the destination, the sort conditions and the
    * session information into the XML document.
    * @throws Exception If a problem preventing access to the DOM occurs.
    */
    public void toXML() throws Exception {
        
        // The calls below append sibling elements in the order they are made, so the valid values
        // always come before Destination, SortCondition and the session info.
        addValidValues(_data, _model);
        
        addDestAttibutes(_data, _model);
        
        addSortConditions(_data, _model);
        
        // The session info carries only the data state ID; its second argument is passed as null.
        SessionInfo sessionInfo = new SessionInfo(_stateId, null);
        addSessionInfo(_data, sessionInfo);
        
    }
    
    
    /**
     * Add the destination
     * @param xmlData The XMLData document
     * @param model The model
     */
    public void addDestAttibutes(XMLData xmlData, ValidValuesModel model) 
    throws ExcaliburException 
    {
        try {
            
            // Each attribute is added only when its model value is non-null, so a model with
            // neither value yields a bare Destination element.
            Hashtable atts = new Hashtable();
            
            if ( model.getDestForm() != null ) {
                atts.put("destForm", model.getDestForm());
            }
            
            if ( model.getSelectedFieldName() != null ) {
                atts.put("destField", model.getSelectedFieldName());
            }
            
            
            xmlData.addStartTag(T_DESTINATION, atts);
            xmlData.addEndTag(T_DESTINATION);

        }
        catch(Exception e) {
            // Any failure, including a runtime one from the document, reaches the caller as an
            // ExcaliburException that wraps the cause.
            throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
        }

    }
    
    
    /**
     * Writes an empty SortCondition element whose attributes carry the model's sort directions,
     * which default to "ascending" on the value and "nosort" on the description.
     */
    public void addSortConditions(XMLData xmlData, ValidValuesModel model) 
    throws ExcaliburException 
    {
        try {
            
            Hashtable atts = new Hashtable();
            
            String sortDirVal =  model.getSortDirOnValue();
            if ( sortDirVal != null ) {
                atts.put("sortdironvalue", sortDirVal);
            }
            
            String sortDirDesc =  model.getSortDirOnDesc();
            if ( sortDirDesc != null ) {
                atts.put("sortdirondesc", sortDirDesc);
            }
            
            
            xmlData.addStartTag(T_SORTCONDITION, atts);
            xmlData.addEndTag(T_SORTCONDITION);

        }
        catch(Exception e) {
            throw new ExcaliburException(e, "eXcalibur:" + e.getMessage());
        }

    }
      
    
    
    /**
     * Add the valid values according to the valid value type of the property
     * @param xmlData The XMLData document
     * @param model The model
     * @throws Exception
     */
    public void addValidValues(XMLData xmlData, ValidValuesModel model) 
    throws Exception {
        try {
            
              // The cast requires the model's property to be an XDFormProperty; a
              // ClassCastException is not caught below and propagates unchanged.
              XDFormProperty prop = (XDFormProperty)model.getXDProperty();
              
              // ENUM and RANGE have their own writers. PATTERN uses the pattern writer only when
              // the model asks to show patterns, and otherwise falls back to the enumerated list.
              // Any other type also falls back to the enumerated list.
              if (  ((XDProperty)prop).getValidValueType() == XDVVTypeENC.ENUM )
              {
                  addEnum(xmlData, model);
              }
              else if (  ((XDProperty)prop).getValidValueType() == XDVVTypeENC.RANGE )
              {
                  addRange(xmlData, model);
              }
              else if (  ((XDProperty)prop).getValidValueType() == XDVVTypeENC.PATTERN ) {
                  if(model.isShowPatterns())
                	  addPattern(xmlData, model);
                  else
                	  addEnum(xmlData, model);
              }
              else {
                  addEnum(xmlData, model);
              }
            
        }
        catch(XDException e) {
            // Only XDException is wrapped here, with its message localized for the locale of the
            // model held in the field rather than the parameter; other exceptions pass through as
            // thrown.
            throw new ExcaliburException(e, "eXcalibur: " + e.getLocalizedMessage(_model.getLocale()));
        }
    }
        
            
    
    
    /**
     * Add the enumerated valid values
     * @param xmlData The XMLData document
     * @param model The model
     * @throws Exception
     */
    public void addEnum(XMLData xmlData, ValidValuesModel model) 
    throws Exception {
        
        // Writes the EVV element: paging and display attributes first, then the query-type
        // choices, one VVDATA per row of the batch, empty VVDATA padding and finally the
        // SelectedVVs block.
        XDFormProperty prop = (XDFormProperty)model.getXDProperty();
        
        //Get the enum VV
        XDEnumeratedVVSet enumset = model.getXDEnumeratedVVSet();
        
        String value = null;
        String label = null;
        String desc = null;
        
        // Descriptions are forced on only for ENUM properties, when either the component config or
        // the model requests them for Existing and Qualified queries.
        ValidValuesConfigData configData = ((ValidValuesComponent)_handler).getConfigDataSource();
        boolean showdescForExistingAndQualifiedValues = false;
        if ( ((XDProperty)prop).getValidValueType() == XDVVTypeENC.ENUM
                && ( configData.isShowDiscriptionForExistingAndQualifiedValues() || model.isShowDescriptionForExistingAndQualifiedVVs() ) ) {
            showdescForExistingAndQualifiedValues = true;
        }            
        

        Hashtable attributes = new Hashtable();
        
		// This entry is replaced further down by the model's sortUnique flag, since Hashtable.put
		// keeps only the last value for a key.
		attributes.put("sortunique", "true");
        
        if ( model.getSearchPattern() != null ) {
            attributes.put("searchpattern", model.getSearchPattern()); 
        }
        

        if ( model.getSearchDesc() != null ) {
            attributes.put("searchdescription", model.getSearchDesc()); 
        }
        
        boolean showPreviousPage = false;
        attributes.put("propertyLabel", prop.getLabel());
        attributes.put("propertytype", ((XDProperty)prop).getDisplayType().toString());
        if ( model.isComingFromEdit())
            attributes.put("comingfromedit", "true");
        else
            attributes.put("comingfromedit", "false");      
                
        // Booleans are turned into the strings "true" or "false" by concatenation with an empty
        // string.
        attributes.put("hasprevious", hasPrevious(model) + "");
        attributes.put("hasnext",  hasNext(model) + "");
        
        attributes.put("sortunique", model.isSortUnique() + "");
        attributes.put("currentpagenumber", model.getCurrentPageNumber() + "");
        attributes.put("totalpages", model.getPageCount() + "");
               
        //Get the no. of rows returned by xdserver
        int rowSize = ((XDItemSet)enumset).getNumberOfRows();
        // When the total count is known and the rows returned exceed it, the item set's total is
        // used instead as the row count for the display range.
        if ( model.getCount() != ValidValuesModel.COUNT_NOT_AVAILABLE && rowSize > model.getCount() ) {
             rowSize = ((XDItemSet)enumset).getTotalItemCount();
        }
        
        // The display range is 1-based. Example: relative start 20 and 10 rows give startindex 21
        // and endindex 30. With 0 rows the end falls one below the start, for example 21 and 20.
        int displaystartindex = model.getRelativeStartingIndex() + 1;
        int displayendindex = displaystartindex + rowSize - 1;

        attributes.put("startindex", displaystartindex + "");
        attributes.put("endindex", displayendindex + "");
        attributes.put("numberOfItems", ((XDItemSet)enumset).getTotalItemCount() + "");
        
        
        // querytypeisvalid is true only when the item set was queried for Valid values.
        if  ( enumset.getVVQueryType() == XDVVQueryTypeENC.VALID ) 
            attributes.put("querytypeisvalid", "true" ); 
        else
            attributes.put("querytypeisvalid", "false" ); 
                          
        if (  ((XDProperty)prop).getValidValueType() == XDVVTypeENC.ENUM ) 
            attributes.put("validvaluetypeisenum", "true" ); 
        else
            attributes.put("validvaluetypeisenum", "false" );
        
        // Descriptions are shown for Valid queries, or for Existing and Qualified ones when the
        // flag above is set; the same test controls the desc attribute on each row.
        if  ( enumset.getVVQueryType() == XDVVQueryTypeENC.VALID || showdescForExistingAndQualifiedValues ) 
            attributes.put("showDescription", "true" ); 
        else
            attributes.put("showDescription", "false" );
        
        // hasPatterns is only ever set to "true"; for other types the attribute is absent rather
        // than "false".
        if ( ((XDProperty)prop).getValidValueType() == XDVVTypeENC.PATTERN ) {
            attributes.put("hasPatterns", "true");
        }
        
        
        xmlData.addStartTag(T_EVV, attributes);      
        
        addEnumQueryType(xmlData, model);
               
        // For each valid value   
        int batchsize = ((XDItemSet)enumset).getBatchSize();
        // Rows written are the smaller of the item set's batch size and its row count. Example:
        // batch size 10 with 7 rows writes 7 rows.
        int size = batchsize;
        int numrows = ((XDItemSet)enumset).getNumberOfRows();
        
        if ( numrows < batchsize ) {
            size = numrows;
        }
        
        Vector selectedVVs = model.getSelectedVVs();
        
        // When this option is set, values already in the selected vector are left out of the
        // available list.
        boolean isRemoveSelectedValuesFromAvailableList = _configData.isRemoveSelectedValuesFromAvailableList();
          
        for(int i=0; i < size; i++) {
            
            // The attribute table is reused for every row, so it is cleared first to drop the
            // previous row's entries.
            attributes.clear();
            value = enumset.getValue(i);
            if ( value == null) {
                // A null value is written as "@", and that "@" is also what is checked against the
                // selected values.
                value = "@";
            }
            String sz = null;
            
            if ( !selectedVVs.contains(value) || !isRemoveSelectedValuesFromAvailableList ) {
                
                attributes.put("value", value);
                
                label = value;
                // Labels over 49 characters are cut to 44 characters plus "...", so a 60-character
                // value becomes a 47-character label.
                int valuelength = label.length();
                 // Cannot display PVV/EVV series greater than 49 characters.
                if (valuelength > 49) {
                    String substr = label.substring(0,44);
                    label = substr + "...";
                }
                attributes.put("label", label);
                
                // Only row 0 is marked selected; if that row is filtered out as already selected,
                // no row carries the mark.
                if ( i == 0  ) {
                    attributes.put("selected", "true");
                }

                if ( enumset.getVVQueryType() == XDVVQueryTypeENC.VALID || showdescForExistingAndQualifiedValues) {
                    //Get the descriptions
                    desc = enumset.getVVDescription(i);
                    // A missing description is written as an empty string so the attribute is
                    // always present when descriptions are shown.
                    if ( desc  == null) desc = "";
                    attributes.put("desc", desc);
                }

                
                xmlData.addStartTag(T_VVDATA, attributes);      
                xmlData.addEndTag(T_VVDATA);
            
            }
        }
        
        // Pad the batch with empty entries
        int diff = batchsize - size;
        // Padding counts from the rows read, not the rows written, so filtered rows are not
        // replaced. Example: batch size 10 and 7 rows with 2 filtered gives 5 rows plus 3 empty
        // entries.
        for (int j=0; j< diff; j++) {
            xmlData.addStartTag(T_VVDATA);      
            xmlData.addEndTag(T_VVDATA);
        }
      
        xmlData.addStartTag("SelectedVVs");
              
        int numSelectedVVs = selectedVVs.size();
        String selectedvv = null;
        for (int i = 0; i < numSelectedVVs; i++) {
            attributes.clear();
            // The cast requires every element of the selected vector to be a String.
            selectedvv = (String)selectedVVs.elementAt(i);
            attributes.put("value", selectedvv);
            
            label = selectedvv;
            int valuelength = label.length();
             // Cannot display PVV/EVV series greater than 49 characters.
            if (valuelength > 49) {
                // Here labels over 49 characters are cut to 46 characters plus "...", giving 49
                // characters, unlike the 44 used for the available list.
                String substr = label.substring(0,46);
                label = substr + "...";
            }
            attributes.put("label", label);
            
            xmlData.addStartTag("SelectedVV", attributes);      
            xmlData.addEndTag("SelectedVV");
        }
        xmlData.addEndTag("SelectedVVs");
        
        
        xmlData.addEndTag(T_EVV);
        
    }

    /**
     * Determine if "< Previous" should be enabled.
     * @return boolean if previous should be enabled.
     * @throws XDException
     */
    public boolean hasPrevious(ValidValuesModel model) 
     throws XDException {
     
        // Previous is enabled once the relative start has moved past the first batch. Example:
        // with batch size 10, a start of 10 or more enables it, and 0 through 9 do not.
        boolean hasPrevious = false;            
        int relStartIndex = model.getRelativeStartingIndex();
        int  batchSize =     model.getBatchSize();
        if (relStartIndex >= batchSize) {
            hasPrevious = true;
        }
          
     return hasPrevious;
    }
 
    
    /**
     * Determine if "Next >" should be enabled.
     * @return boolean if "Next >" should be enabled.
     * @throws XDException
     */
    public boolean hasNext(ValidValuesModel model) 
     throws  XDException {
     
        boolean hasNext = false;
        
        int relStartIndex = model.getRelativeStartingIndex();
        int count =  model.getCount();
        int   batchSize =  model.getBatchSize();
        // The model's batch size and the item set's row count are compared here, while the row
        // loop in addEnum uses the item set's own batch size.
        int rowSize = ((XDItemSet)model.getXDEnumeratedVVSet()).getNumberOfRows();
                
        // With an unknown total, a full batch suggests more rows may follow. Example: 10 rows with
        // batch size 10 enables Next.
        if (ValidValuesModel.COUNT_NOT_AVAILABLE == count) {
            if (rowSize >= batchSize) {
                hasNext = true;
            }
        } else if ((relStartIndex + rowSize) < count) {
            hasNext = true;
        }
         
     return hasNext;
    }
    
    
    
    
    /**
     * Add the range valid values
     * @param xmlData The XMLData document
     * @param model The model
     * @throws XDException
     */
    public void addRange(XMLData xmlData, ValidValuesModel model) 
    throws XDException, ExcaliburException {
          
        XDFormProperty prop = (XDFormProperty)model.getXDProperty();
        XDRangeVV range = model.getXDRangeVV();
        // Writes the RVV element: the property label, the three query-type choices, then one
        // VVDATA holding the minimum and maximum when both bounds exist.
        XDVVQueryTypeENC vvType = range.getVVQueryType();
        
        // Add the RangeVV
        Hashtable ht = new Hashtable();
        ht.put("propertyLabel", prop.getLabel());
        xmlData.addStartTag(T_RVV, ht);
        
        // Add the query types
        addRangeQueryType(xmlData, model );

        Hashtable attributes = new Hashtable();
        
        String minVal = range.getMinimumStringValue();
        String maxVal = range.getMaximumStringValue();

        // For a Valid query both bounds are required. The RVV start tag and the query types are
        // already written when this throws.
        if( vvType  == XDVVQueryTypeENC.VALID && (minVal == null || maxVal == null))
                throw new ExcaliburException("No Values Found");
        
        // For Existing or Qualified queries a missing bound just leaves out the VVDATA row.
        if (minVal != null && maxVal != null) {
            attributes.put("minimum",minVal);
            attributes.put("maximum",maxVal);
            xmlData.addStartTag(T_VVDATA, attributes);
            xmlData.addEndTag(T_VVDATA);
        }
        
        xmlData.addEndTag(T_RVV);

    }
    
    /**
     * Add the pattern valid values
     * @param xmlData The XMLData document
     * @param model The model
     * @throws XDException
     */
    public void addPattern(XMLData xmlData, ValidValuesModel model) 
    throws XDException {
        
        XDPatternVV[] pvvs = model.getPatternVVs();
        int numPvvs = 0;
        
        // With a null pattern array nothing is written, not even an empty PVV element.
        if ( pvvs != null ) {
            numPvvs = pvvs.length;
            
            Hashtable ht = new Hashtable();
            // numPvvs records how many Pattern children follow.
            ht.put("numPvvs", numPvvs + "");
            
            xmlData.addStartTag(T_PVV, ht);
            
            XDPatternVV pvv = null;
            String value = null;
            String desc = null;
            
            for(int i=0; i < numPvvs; i++) {
                pvv = pvvs[i];
                value = pvv.getValue();
                desc = pvv.getComment();
                // The same table is cleared and reused for each Pattern element's attributes.
                ht.clear();
                
                // Null pattern values and comments are written as empty strings, so both
                // attributes are always present.
                if ( value != null ) {
                    ht.put("value", value);
                }
                else {
                    ht.put("value", "");
                }

                if ( desc != null ) {
                    ht.put("desc", desc);
                }
                else {
                    ht.put("desc", "");
                }
                
                xmlData.addStartTag("Pattern", ht);            
                xmlData.addEndTag("Pattern");            
                
            }
            
            
            xmlData.addEndTag(T_PVV);
        }
                
    }
    
    
    
    /**
     * Add the query type to the page
     * @param xmlData The XMLData document
     * @param value The value to display for this query type
     * @param isSelected True if the query type is selected
     */
    public void addQueryType(XMLData xmlData, String value, boolean isSelected) 
    {
        // Writes an empty QUERYTYPE element; the selected attribute is present only for the chosen
        // type and is never written as "false".
        Hashtable attributes = new Hashtable();
        
        attributes.put("value", value);
        
        if( isSelected ) {
            attributes.put("selected", "true");
        }
        
        xmlData.addStartTag(T_QUERYTYPE, attributes);
        xmlData.addEndTag(T_QUERYTYPE);
    }
   
    
    /**
     * Add the query type attribute for enum data
     * @param xmlData
     * @param model
     * @throws XDException
     */
    public void addEnumQueryType(XMLData xmlData, ValidValuesModel model) 
        throws XDException {
        
        XDFormProperty prop = (XDFormProperty)model.getXDProperty();
        XDEnumeratedVVSet enumset = model.getXDEnumeratedVVSet();
        XDVVQueryTypeENC vvType = enumset.getVVQueryType();
        
        Hashtable ht = new Hashtable();
        
        // The Valid choice is offered only for ENUM properties. A pattern property that falls back
        // to the enumerated list gets only E and Q.
        if ( ((XDProperty)prop).getValidValueType() == XDVVTypeENC.ENUM ) {
            if ( vvType == XDVVQueryTypeENC.VALID ) {
                addQueryType(xmlData, "V", true);
            }
            else {
                addQueryType(xmlData, "V", false);
            }
        }
        
        
        // At most one of the choices is marked selected, the one matching the item set's query
        // type.
        if ( vvType == XDVVQueryTypeENC.EXISTING ) {
            addQueryType(xmlData, "E", true);
        }
        else {
            addQueryType(xmlData, "E", false);
        }
        
        if ( vvType == XDVVQueryTypeENC.QUALIFIED ) {
            addQueryType(xmlData, "Q", true);
        }
        else {
            addQueryType(xmlData, "Q", false);
        }
            
    }


    /**
     * Add the query type attribute for range data
     * @param xmlData
     * @param model
     * @throws XDException
     */
    public void addRangeQueryType(XMLData xmlData, ValidValuesModel model) 
        throws XDException {
        
        XDFormProperty prop = (XDFormProperty)model.getXDProperty();
        XDRangeVV range = model.getXDRangeVV();
        // Range data always offers all three choices, V, E and Q, and marks the one matching the
        // range's query type.
        XDVVQueryTypeENC vvType = range.getVVQueryType();
        
        if ( vvType == XDVVQueryTypeENC.VALID ) {
            addQueryType(xmlData, "V", true);
        }
        else {
            addQueryType(xmlData, "V", false);
        }
        
        
        if ( vvType == XDVVQueryTypeENC.EXISTING ) {
            addQueryType(xmlData, "E", true);
        }
        else {
            addQueryType(xmlData, "E", false);
        }
        
        if ( vvType == XDVVQueryTypeENC.QUALIFIED ) {
            addQueryType(xmlData, "Q", true);
        }
        else {
            addQueryType(xmlData, "Q", false);
        }
            
    }

}
