package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDPatternVV;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRangeVV;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Vector;

//=============================================================================
/**
 * This class is the event handler for <code>ValidValuesComponent </code>.
 * It handles the model relevant events of 
 * <code>ValidValuesComponent </code>, for example search, next, previous,
 * count, jump to page, filtering and sorting, in
 * <code>handleEvent</code>.
 * 
 */
public class ValidValuesEventHandler extends ExcaliburEventHandler {

    // ==========================================================
    // Constructors
    // ==========================================================

	/**
	 * The constructor for the ValidValuesEventHandler. The default constructor
	 * is disabled.
	 */
    public ValidValuesEventHandler( ExcaliburComponent handler ) {
        super( handler );
    }

	/**
	 * This method is called before the event handler for the specific event is
	 * called.
	 */
    public void beforeHandleEvent(
        String eventName,
        String currentStateId,
        PageRequest request,
        ValidValuesModel model )
        throws ExcaliburException { }

	/**
	 * This method is called after the event handler for the specific event is called.
	 */
    public ValidValuesModel afterHandleEvent(
        String eventName,
        String currentStateId,
        PageRequest request,
        ValidValuesModel model,
        boolean isToBeRedirected )
        throws ExcaliburException { return model; }


    public ExcaliburComponentModel handleEvent(
        String eventName,
        String currentStateId,
        PageRequest request) throws ExcaliburException {
        try {
	    // Only handle events targetted for this component
	    if (!eventTargetedForThisComponent(request)) {
            // Events for other components return the session model untouched, selections included.
            // This is null if no model is stored.
            return (ValidValuesModel) request.getSessionAttribute("VALID_VALUES_MODEL");
	    }

        // The model must already be in the session under VALID_VALUES_MODEL; a missing one fails
        // at its first use below.
        ValidValuesModel model =
                (ValidValuesModel)request.getSessionAttribute("VALID_VALUES_MODEL");

        // Selections are rebuilt from the request on every event except noop, so an event posted
        // without SELECTED_VVS leaves nothing selected. The model's vector is cleared and refilled
        // in place rather than replaced.
        if (!eventName.equals("noop"))
        {
            // check for selections
            Vector selectedVVs = model.getSelectedVVs();
            selectedVVs.clear();
            String selectedVal = null;
            String selectedVals[] =
                ExcaliburUtil.getParameterValues( request, _handler, "SELECTED_VVS" );
            if( selectedVals != null )
            {

                for (int i=0; i<selectedVals.length; i++)
                {
                       selectedVal = selectedVals[i];
                       selectedVVs.addElement(selectedVal);
                 }
            }
        }

	    // Event names not listed here fall through and return the model with only its selections
	    // updated.
	    if (eventName.equals("noop")) {
	      // Handle no operation event
          model = handleNoop(model);
	    }
        else if (eventName.equals("search")) {
	      // Handle search event
          model = handleSearch(request, model);
        }   
        else if (eventName.equals("next")) {
		  // Handle next event
		  model = handleNext( model);
	    }
        else if (eventName.equals("prev")) {
		  // Handle previous event
		  model = handlePrevious( model );
          }
        else if ( eventName.equals("count") || eventName.equals("countpages")) {
          // Handle event to find total number of records
          model = doCount( model);
        }
        else if (eventName.equals("jumptopage")) {
          // Handle event for navigating to a specific page number
          model = doJumpToPage(model, request );
        }
        else if ( eventName.equals("showpatterns") ) {
          // Handle event to display list box with pattern values
          model.setShowPatterns(true);
        }
        else if ( eventName.equals("showvalues") ) {
          // Handle event to display list box with values
          model.setShowPatterns(false);
        }
        else if ( eventName.equals("showdescription") ) {
          // Handle event to display a description column along list box values
            model.setShowDescriptionForExistingAndQualifiedVVs(true);
            // The flag is set before handleSearch because handleSearch reads it when building the
            // existing or qualified query. The description column only changes once the query is
            // rebuilt.
            model = handleSearch( request, model );
        }
        else if ( eventName.equals("hidedescription") ) {
          // Handle event to hide description column along list box values
            model.setShowDescriptionForExistingAndQualifiedVVs(false);
            model = handleSearch( request, model );
        }
        else if ( eventName.equals("clearfilteronvalue") ) {
          // Handle event to remove col filtering from value column
          model = doClearFilterOnValue( request, model );
        }
        else if ( eventName.equals("clearfilterondescription") ) {
          // Handle event to remove col filtering from description column
          model = doClearFilterOnDescription( request, model );
        }
        else if ( eventName.equals("ascsort") ||
                  eventName.equals("dscsort") ||
                  eventName.equals("nosort") ) {
          // Handle sort events on either description or value column
          model = doSort( request, model, eventName );
        }

        return model;
      }
	  catch (Exception e) {
	    // Every exception, including an ExcaliburException thrown by a handler, is wrapped again
	    // with the "eXcalibur: " prefix.
	    throw new ExcaliburException(
            e,
            "eXcalibur: " + e.getMessage());
	  }
    }

    public boolean handlRedirectEvents(
        String eventName,
        String currentStateId,
        PageRequest request) throws Exception {
	    // Both paths return false, so this component never asks for a redirect.
	    if (!eventTargetedForThisComponent(request)) {
		    return false;
	    }
        return false;
    }
       

    public ExcaliburComponentModel doInitModel(
        String currentStateId,
        PageRequest request) throws Exception {
        // Always returns null.
        return null;
    }
    /**
     * This method runs the initial valid values query for the
     * property of the model.
     */
    public ValidValuesModel handleNoop(ValidValuesModel model)
        throws ExcaliburException, Exception {
        try {
          boolean sortUnique = true;
            ValidValuesConfigData configData =
                 ((ValidValuesComponent)_handler).getConfigDataSource();
            // Get the batch size from the config data
            int batchSize = configData.batchSize();
            model.setBatchSize( batchSize );

            // -20 marks "no query run yet". Only a row count from executeQuery replaces it, so the
            // paging checks below can tell an executed query from one that never ran.
            int numrowsreturned = -20;
            XDFormProperty prop = (XDFormProperty)model.getXDProperty();
            XDEnumeratedVVSet enumset = null;
            String startQueryType = configData.getStartType();
            // Pick the default sort unique setting from the start type
            // and the valid value type
            if( startQueryType.equals("valid")
                && (((XDProperty)prop).getValidValueType() 
                        == XDVVTypeENC.ENUM ) )
            {
              sortUnique = configData.isSortUniqueForValidByDefault();
            }
            else
            {
              sortUnique = configData.isSortUniqueForExistingAndQualifiedByDefault();
            } // End if

            model.setSortUnique(sortUnique);
            boolean showdescForExistingAndQualifiedValues = false;
            // Descriptions for existing and qualified values are asked for only on ENUM
            // properties, so the pattern and other branches below always pass false here.
            if(    (((XDProperty)prop).getValidValueType() == XDVVTypeENC.ENUM )
                && ( configData.isShowDiscriptionForExistingAndQualifiedValues()
                     || model.isShowDescriptionForExistingAndQualifiedVVs() ))
            {
                showdescForExistingAndQualifiedValues = true;

            } // End if
            // For ENUM properties, any start type other than "qualified" runs a VALID query, which
            // always asks for descriptions.
            if( ((XDProperty)prop).getValidValueType() == XDVVTypeENC.ENUM )
            {
                // Get the Enumerated Set of value(s)
                if( startQueryType.equals("qualified") )
                {
                enumset = ((XDProperty)prop).getEnumeratedValidValues(
                                 XDVVQueryTypeENC.QUALIFIED,
                                 showdescForExistingAndQualifiedValues, // descriptions
                                 false ); 
                }
                else
                {
                    enumset = ((XDProperty)prop).getEnumeratedValidValues(
                                   XDVVQueryTypeENC.VALID,
                                   true, // descriptions on
                                   false );

                }
            ((XDItemSet)enumset).setBatchSize( model.getBatchSize() );
              // set Sort Unique
             ((XDItemSet)enumset).getXDForm().setUnique(sortUnique);
            //Execute the Item Set
            numrowsreturned = ((XDItemSet)enumset).executeQuery();
            // If an initial UOM is specified the set an explicit uom for the
            // property
            if( model.getCurrentXDUom() != null )
            {
                ((XDItemSet)enumset).setColumnXDUOM(
                        enumset.getValueXDFormProperty(),model.getCurrentXDUom() );
            }

            // If the first batch is less than full we know the
            // count and that there is only one page.
            model.setRelativeStartingIndex(0);
            // A short first batch proves the whole result fits on one page. With a batch size of
            // 20, 7 rows gives count 7 and 1 page. Exactly 20 rows leaves both at -1, since more
            // rows may follow. Zero rows gives count 0 and 1 page.
            if( (numrowsreturned != -20) &&
                (numrowsreturned < model.getBatchSize() ) )
            {
                // Then we have one page or less
                model.setCount(numrowsreturned);
                model.setPageCount(1);
            }
            else
            {
                // otherwise the number of pages is not known yet
                // 
                // Just set them to -1 and they will be calculated when needed
                model.setCount(-1);
                // -1 is the "not yet known" value that doJumpToPage tests for before it calls
                // doCount.
                model.setPageCount(-1);

            }
            // Page 0 stands for an empty result; any rows put the user on page 1.
            if( numrowsreturned > 0 )
            {
                model.setCurrentPageNumber(1);
            }
            else
            {
                model.setCurrentPageNumber(0);
            }
            model.setXDEnumeratedVVSet(enumset);
            }
            else if(((XDProperty)prop).getValidValueType()== XDVVTypeENC.RANGE )
            { 
              XDVVQueryTypeENC vvType = XDVVQueryTypeENC.VALID;
              // Get the range set of value(s)
               XDRangeVV range =
                ((XDProperty)prop).getRangeValidValues(vvType);
             // If an initial UOM is specified the set an explicit uom for the property
             if( model.getCurrentXDUom() != null )
             {
                   range.setXDUOM(model.getCurrentXDUom());
             }
             model.setXDRangeVV(range);
            }
            else if(((XDProperty)prop).getValidValueType()== XDVVTypeENC.PATTERN )
            { 
            // Get the Enumerated Set of value(s)
                if( startQueryType.equals("qualified") )
                {
                enumset = ((XDProperty)prop).getEnumeratedValidValues(
                                 XDVVQueryTypeENC.QUALIFIED,
                                 showdescForExistingAndQualifiedValues, // descriptions
                                 false ); 
                }
                else
                {
                    enumset = ((XDProperty)prop).getEnumeratedValidValues(
                                   XDVVQueryTypeENC.EXISTING,
                                   showdescForExistingAndQualifiedValues, // descriptions
                                   false );

                }
            ((XDItemSet)enumset).setBatchSize( model.getBatchSize() );
              // set Sort Unique
             ((XDItemSet)enumset).getXDForm().setUnique(sortUnique);
            //Execute the Item Set
            numrowsreturned = ((XDItemSet)enumset).executeQuery();
            // If an initial UOM is specified the set an explicit uom for the
            // property
            if( model.getCurrentXDUom() != null )
            {
                ((XDItemSet)enumset).setColumnXDUOM(
                        enumset.getValueXDFormProperty(),model.getCurrentXDUom() );
            }
            if( (numrowsreturned != -20) &&
                (numrowsreturned < model.getBatchSize() ) )
            {
                // Then we have one page or less
                model.setCount(numrowsreturned);
                model.setPageCount(1);
            }
            else
            {
                // otherwise the number of pages is not known yet
                // 
                // Just set them to -1 and they will be calculated when needed
                model.setCount(-1);
                model.setPageCount(-1);

            }
            if( numrowsreturned > 0 )
            {
                model.setCurrentPageNumber(1);
            }
            else
            {
                model.setCurrentPageNumber(0);
            }
            model.setXDEnumeratedVVSet(enumset);

            XDPatternVV [] pvvs = ((XDProperty)prop).getPatternValidValues();
            model.setPatternVVs(pvvs);
            }
            else {
                // Get the Enumerated Set of value(s)
                if( startQueryType.equals("qualified") )
                {
                enumset = ((XDProperty)prop).getEnumeratedValidValues(
                                 XDVVQueryTypeENC.QUALIFIED,
                                 showdescForExistingAndQualifiedValues, // descriptions
                                 false ); 
                }
                else
                {
                    enumset = ((XDProperty)prop).getEnumeratedValidValues(
                                   XDVVQueryTypeENC.EXISTING,
                                   showdescForExistingAndQualifiedValues, // descriptions
                                   false );

                }
            ((XDItemSet)enumset).setBatchSize( model.getBatchSize() );
              // set Sort Unique
             ((XDItemSet)enumset).getXDForm().setUnique(sortUnique);
            //Execute the Item Set
            numrowsreturned = ((XDItemSet)enumset).executeQuery();
            // If an initial UOM is specified the set an explicit uom for the
            // property
            if( model.getCurrentXDUom() != null )
            {
                ((XDItemSet)enumset).setColumnXDUOM(
                        enumset.getValueXDFormProperty(),model.getCurrentXDUom() );
            }
            if( (numrowsreturned != -20) &&
                (numrowsreturned < model.getBatchSize() ) )
            {
                // Then we have one page or less
                model.setCount(numrowsreturned);
                model.setPageCount(1);
            }
            else
            {
                // otherwise the number of pages is not known yet
                // 
                // Just set them to -1 and they will be calculated when needed
                model.setCount(-1);
                model.setPageCount(-1);

            }
            if( numrowsreturned > 0 )
            {
                model.setCurrentPageNumber(1);
            }
            else
            {
                model.setCurrentPageNumber(0);
            }
            model.setXDEnumeratedVVSet(enumset);
            }
            return model;

          }
          catch ( XDException e ) {
            // The trace is printed before the message is localised to the model's locale and
            // wrapped.
            e.printStackTrace();
            throw new ExcaliburException(
                e,
                "eXcalibur: " + e.getLocalizedMessage(model.getLocale()));
          }
    }

      public ValidValuesModel handleSearch(PageRequest request,
                                           ValidValuesModel model)
                                           throws Exception {
      try
      {
        // Get the current xdformproperty
        // If the property is range property then doing query for range 
        XDFormProperty prop = (XDFormProperty)model.getXDProperty();
       //Get the config data
        ValidValuesConfigData configData =
            ((ValidValuesComponent)_handler).getConfigDataSource();

        // Check the view for whether or not we're showing descriptions
        boolean showdescForExistingAndQualifiedValues = false;
        if(    (((XDProperty)prop).getValidValueType() == XDVVTypeENC.ENUM )
                && ( configData.isShowDiscriptionForExistingAndQualifiedValues()
                     || model.isShowDescriptionForExistingAndQualifiedVVs() ))
        {
                showdescForExistingAndQualifiedValues = true;
        } // End if

    // if the property is range type do search by range property search.
    if(((XDProperty)prop).getValidValueType()== XDVVTypeENC.RANGE )
    {
       // get the query type parameter value, it can be one of
       // "V" (valid), "E" (existing) or "Q" (qualified)
       XDVVQueryTypeENC vvType = null;
       
       String type =
            ExcaliburUtil.getParameter( request, _handler, "VALID_VALUE_QUERY_TYPE" );
      
       // The type parameter must be present. "V", "E" and "Q" select the query; any other string
       // leaves vvType null when it is passed on.
       if ( type.equals( "V" ) )
         vvType = XDVVQueryTypeENC.VALID;
       else if ( type.equals( "E" ) )
         vvType = XDVVQueryTypeENC.EXISTING;
       else if ( type.equals( "Q" ) )
         vvType = XDVVQueryTypeENC.QUALIFIED;

      // Get the range set of value(s)
       XDRangeVV range =
        ((XDProperty)prop).getRangeValidValues(vvType);

     // If an initial UOM is specified the set an explicit uom for the property
     if( model.getCurrentXDUom() != null )
     {
           range.setXDUOM(model.getCurrentXDUom());
     }
     model.setXDRangeVV(range);
     // A new range replaces the previous one, so the earlier selected value is dropped.
     model.setSelectedValue(null);

    } // if End if
    else
    {
        // The set already in the model is reused unless the request names a query type "V", "E" or
        // "Q". Filters and sort order set on it earlier carry over into this search.
        XDEnumeratedVVSet enumset = model.getXDEnumeratedVVSet();

        // Only presence counts: any SORT_UNIQUE value, even an empty one, turns unique sorting on,
        // and its absence turns it off.
        String sortUnique =
         ExcaliburUtil.getParameter( request, _handler, "SORT_UNIQUE" );

       String type =
       ExcaliburUtil.getParameter( request, _handler, "VALID_VALUE_QUERY_TYPE" );
       String searchValue =
       ExcaliburUtil.getParameter( request, _handler, "SEARCH_VALUE" );
       String searchDesc =
       ExcaliburUtil.getParameter( request, _handler, "SEARCH_DESC" );

       int currentPageNumber = 0;

    // check if user has selected any valid value type
    if ( type != null )
    {
       if ( type.equals( "V" ) )
       {
         // Get the Enumerated Set of value(s)
         enumset = ((XDProperty)prop).getEnumeratedValidValues(
                                   XDVVQueryTypeENC.VALID,
                                   true, // descriptions on
                                   false
                                 );
       }
       else if ( type.equals( "E" ) )
       {
         enumset = ((XDProperty)prop).getEnumeratedValidValues(
                                   XDVVQueryTypeENC.EXISTING,
                                   showdescForExistingAndQualifiedValues, // descriptions
                                   false );

       }
       else if ( type.equals( "Q" ) )
       {
         enumset = ((XDProperty)prop).getEnumeratedValidValues(
                                   XDVVQueryTypeENC.QUALIFIED,
                                   showdescForExistingAndQualifiedValues, // descriptions
                                   false ); 
       }
    }

    if( sortUnique == null )
    {
       ((XDItemSet)enumset).getXDForm().setUnique(false);
       model.setSortUnique(false);
    }
    else
     {
        // set Sort Unique
         ((XDItemSet)enumset).getXDForm().setUnique(true);
         model.setSortUnique(true);

      }

     XDFormProperty valueProp = enumset.getValueXDFormProperty();
      XDFormProperty descriptionProp = enumset.getVVDescriptionXDFormProperty();
        // A blank or whitespace-only search value clears the value filter; a non-blank value is
        // applied untrimmed.
        if ( (searchValue != null) && !(searchValue.trim().equals("")) )
        {
          // reset the SearchValue with new search string
          valueProp.clearValue();
          valueProp.setStringValue(searchValue);
          model.setSearchPattern(searchValue);

       }
       else
       {
         // clear searchpattern if there is any
         if ( valueProp.getStringValue() != null ) {
            valueProp.clearValue();
         }
          model.setSearchPattern(null);
       }
       // Search for description
          if ( (descriptionProp != null) && (searchDesc != null) && !(searchDesc.trim().equals("")) ) {
          // reset the search description with new search string
          descriptionProp.clearValue();
          descriptionProp.setStringValue(searchDesc);
          model.setSearchDesc(searchDesc);
         }
         else
         {
           // The description property can be null here, in which case the model's search
           // description is left as it was.
           if ( descriptionProp != null )
           {
             // clear searchpattern if there is any
             if ( descriptionProp.getStringValue() != null )
             {
                descriptionProp.clearValue();
             }
              model.setSearchDesc(null);
            }
         } // End if

        ((XDItemSet)enumset).setBatchSize( model.getBatchSize() );
        int numrowsreturned = -20;

          //Execute the Item Set
          numrowsreturned = ((XDItemSet)enumset).executeQuery();
          // If an initial UOM is specified the set an explicit uom for the
          // property
        if( model.getCurrentXDUom() != null )
        {
          ((XDItemSet)enumset).setColumnXDUOM(
                enumset.getValueXDFormProperty(),model.getCurrentXDUom() );
        }
          // A fresh query always starts at the first item.
          model.setRelativeStartingIndex(0);
          if( (numrowsreturned != -20) &&
            (numrowsreturned < model.getBatchSize() ) )
          {
                // Then we have one page or less
                model.setCount(numrowsreturned);
                model.setPageCount(1);
          }
          else
          {
            // otherwise the number of pages is not known yet
            // 
            // Just set them to -1 and they will be calculated when needed
            model.setCount(-1);
            model.setPageCount(-1);
         }
         if( numrowsreturned > 0 )
         {
            model.setCurrentPageNumber(1);
         }
         else
         {
            model.setCurrentPageNumber(0);
         }
         model.setXDEnumeratedVVSet(enumset);
        } // Else end if
       }
          catch ( XDException e ) {
            throw new ExcaliburException(
            e,
            "eXcalibur: " + e.getLocalizedMessage(model.getLocale()));
          }
          return model;
      }


   /**
   * This method removes the filter on the value column and
   * executes the item set again.
   *
   * @param request        The current page request
   * @param model          Contains the current <code>XDItemSet</code>
   * @return the updated model
   * @exception Exception
   */
    public ValidValuesModel doClearFilterOnValue(PageRequest request,
                                                 ValidValuesModel model )
    throws Exception
    {
            XDFormProperty prop = (XDFormProperty)model.getXDProperty();
            XDEnumeratedVVSet enumset = model.getXDEnumeratedVVSet();

             XDFormProperty valueProp = enumset.getValueXDFormProperty();

             // Only the value filter and search pattern are reset. The count, page count, page
             // number and starting index are left as they were, and the query runs again.
             valueProp.clearValue();
             model.setSearchPattern(null);
             ((XDItemSet)enumset).executeQuery();

            model.setXDEnumeratedVVSet(enumset);

            return model;
    }

  /**
   * This method removes the filter on the description column and
   * executes the item set again.
   *
   * @param request        The current page request
   * @param model          Contains the current <code>XDItemSet</code>
   * @return the updated model
   * @exception Exception
   */
    public ValidValuesModel doClearFilterOnDescription(PageRequest request,
                                                       ValidValuesModel model )
    throws Exception
    {
            XDFormProperty prop = (XDFormProperty)model.getXDProperty();
             XDEnumeratedVVSet enumset = model.getXDEnumeratedVVSet();
            XDFormProperty descriptionProp = enumset.getVVDescriptionXDFormProperty();

             // The set must have a description property. As with the value filter, the paging
             // fields in the model are left unchanged.
             descriptionProp.clearValue();
            model.setSearchDesc(null);
             ((XDItemSet)enumset).executeQuery();

           model.setXDEnumeratedVVSet(enumset);

            return model;
    }

  /**
   * This method sorts the item set on the value or description
   * column and executes it again.
   *
   * @param request        The current page request
   * @param model          Contains the current <code>XDItemSet</code>
   * @param event          One of "ascsort", "dscsort" or "nosort"
   * @return the updated model
   * @exception Exception
   */
    public ValidValuesModel doSort(PageRequest request,
                                   ValidValuesModel model, String event )
    throws Exception
    {
      String sortCondition = ExcaliburUtil.getParameter(request, _handler, "SORTCONDITION");
      XDSortDirectionENC sortDir = XDSortDirectionENC.ASCENDING;
      XDEnumeratedVVSet enumset = model.getXDEnumeratedVVSet();
      XDFormProperty prop = (XDFormProperty)model.getXDProperty();
      XDFormProperty valProp = enumset.getValueXDFormProperty();
      XDFormProperty descProp = enumset.getVVDescriptionXDFormProperty();
      
      // SORTCONDITION must be present. Only "value" and "description" do anything; any other value
      // returns the model without running the query again.
      if( sortCondition.equals("value") )
      {
        // clearSort drops every sort on the form, so sorting one column also removes a sort on the
        // other. Only this column's direction is recorded in the model.
        if( event.equals("ascsort") )
        {
          // remove older sorts on included properties
          ((XDItemSet)enumset).getXDForm().clearSort();
          // Set sort on value property of xdform in ascending order
          valProp.setSort(1,sortDir);
          model.setSortDirOnValue("ascending");
        }
        if( event.equals("dscsort") )
        {
          // remove older sorts on included properties
          sortDir = XDSortDirectionENC.DESCENDING;
          ((XDItemSet)enumset).getXDForm().clearSort();
          // Set sort on value property of xdform
          valProp.setSort(1,sortDir);
          model.setSortDirOnValue("descending");
        }
        // "nosort" only clears the sorts before the query runs again.
        if( event.equals("nosort") )
        {
          // remove older sorts on included properties
          sortDir = null;
          ((XDItemSet)enumset).getXDForm().clearSort();
          model.setSortDirOnValue("nosort");

        }
        // execute the xditemset for new sort
        ((XDItemSet)enumset).executeQuery();
        //set the xditemset back to model
        model.setXDEnumeratedVVSet(enumset);
      }
      if( sortCondition.equals("description") )
      {
        // The set must have a description property for a description sort.
        if( event.equals("ascsort") )
        {
          // remove older sorts on included properties
          ((XDItemSet)enumset).getXDForm().clearSort();
          // Set sort on description property of xdform in ascending order
          descProp.setSort(1,sortDir);
          model.setSortDirOnDesc("ascending");

        }
        if( event.equals("dscsort") )
        {
          // remove older sorts on included properties
          sortDir = XDSortDirectionENC.DESCENDING;
          ((XDItemSet)enumset).getXDForm().clearSort();
          // Set sort on description property of xdform
          descProp.setSort(1,sortDir);
          model.setSortDirOnDesc("descending");

        }
        if( event.equals("nosort") )
        {
          // remove older sorts on included properties
          sortDir = null;
          ((XDItemSet)enumset).getXDForm().clearSort();
          model.setSortDirOnDesc("nosort");

        }
        // execute the xditemset for new sort
        ((XDItemSet)enumset).executeQuery();
        //set the xditemset back to model
        model.setXDEnumeratedVVSet(enumset);
      }
      return model;         
    }
/**
   * This method gets the total number of items in the item set
   * and calculates the number of pages.
   *
   * @param model          Contains the current <code>XDItemSet</code>
   * @return the updated model
   * @exception Exception
   */
    protected ValidValuesModel doCount( ValidValuesModel model )
    throws Exception
    {
            XDEnumeratedVVSet enumset = model.getXDEnumeratedVVSet();
            int totalcount = ((XDItemSet)enumset).getTotalItemCount();
            model.setCount( totalcount );

            int batchsize = model.getBatchSize();
            // Pages are rounded up: 45 items with a batch size of 20 gives 2 full pages plus 5
            // left over, so 3 pages. A batch size of 0 throws ArithmeticException.
            int numpages = totalcount / batchsize;
            int remainder = totalcount % batchsize;
            if ( remainder > 0 )
                numpages++;
            model.setPageCount( numpages );
            return model;
    }

    /**
     * This method retrieves the next batch of records from
     * the item set.
     *
     * @param model          Contains the current <code>XDItemSet</code>
     * @return the updated model
     * @exception ExcaliburException
     */
      public ValidValuesModel handleNext(
          ValidValuesModel model)
          throws ExcaliburException {
		      int numItemReturned = 0;
		      try
          {
                  XDEnumeratedVVSet enumset = model.getXDEnumeratedVVSet();
                 int startIndex = model.getRelativeStartingIndex();
                 numItemReturned = ((XDItemSet)enumset).getNextPage();
                 startIndex = ((XDItemSet)enumset).getRelativeStartingItemIndex();
                // Zero rows from getNextPage means the end was reached. The total is then the
                // starting index of the current page plus its rows: starting index 40 with 5 rows
                // gives 45 items, and 3 pages at 20 per page. The page number is not advanced in
                // this case.
                if( numItemReturned == 0 )
                {
                     // We've seen the end of the items so we know
                     // how many there are -- lets calculate the pages
                    int currentNumRows = ((XDItemSet)enumset).getNumberOfRows();
                    int totalcount = startIndex + currentNumRows;
                    model.setCount( totalcount );

                    int batchsize = model.getBatchSize();
                    int numpages = totalcount / batchsize;
                    int remainder = totalcount % batchsize;
                    if ( remainder > 0 )
                       numpages++;
                    model.setPageCount( numpages );
                  }
                  else
                   {
                     // normal case, move to the next page
                 model.setCurrentPageNumber ( model.getCurrentPageNumber()+ 1 );
               }
               model.setRelativeStartingIndex( startIndex );
                 return model;
          }

          catch ( XDException e ) {
            throw new ExcaliburException(
            e,
            "eXcalibur: " + e.getLocalizedMessage(model.getLocale()));
          }
    }

    
 /**
   * This method retrieves the previous batch of records from
   * the item set.
   *
   * @param model          Contains the current <code>XDItemSet</code>
   * @return the updated model
   * @exception ExcaliburException
   */
    public ValidValuesModel handlePrevious(
                   ValidValuesModel model)
                   throws ExcaliburException {
		try {
              XDEnumeratedVVSet enumset = model.getXDEnumeratedVVSet();
               int startIndex = model.getRelativeStartingIndex();
                 ((XDItemSet)enumset).getPreviousPage();
                 startIndex = ((XDItemSet)enumset).getRelativeStartingItemIndex();
               model.setRelativeStartingIndex( startIndex );

                int currentPageNumber = model.getCurrentPageNumber() - 1;
                // The page number is kept from going below 0.
                if ( currentPageNumber < 0 )
                    currentPageNumber = 0;
                model.setCurrentPageNumber( currentPageNumber );

                return model;
          }

          catch ( XDException e ) {
            throw new ExcaliburException(
            e,
            "eXcalibur: " + e.getLocalizedMessage(model.getLocale()));
          }
    }

 /**
   * This method retrieves the batch of records for the requested
   * page number from the item set.
   *
   * @param model          Contains the current <code>XDItemSet</code>
   * @param request        The current page request
   * @return the updated model
   * @exception Exception
   */
    public ValidValuesModel doJumpToPage( ValidValuesModel model, PageRequest request )
    throws Exception
    {
            // Get the item set from the model
            XDEnumeratedVVSet enumset = model.getXDEnumeratedVVSet();
            int startIndex = model.getRelativeStartingIndex();
            // get the total number of pages
            int batchsize = model.getBatchSize();
            int totpages = model.getPageCount();
            // -1 means the page count has not been worked out yet; doCount fills in both count and
            // page count.
            if(totpages == -1)
            {
                // If the total pagecount is not set (not previously calculated)
                // then calculate it
                doCount(model);
            }
            totpages = model.getPageCount();
            int index = 0;
            int destPageNumber = 0;
            // Get the destination page number from the request
            String destPage =
                ExcaliburUtil.getParameter( request, _handler, "DESTINATION_PAGE_NUMBER" );
            // A missing, empty or non-numeric page number becomes page 1.
            if ( destPage != null )
            {
                try
                {
                    destPageNumber = Integer.parseInt( destPage );
                }
                catch ( NumberFormatException e )
                {
                    destPageNumber = 1;
                }
            }

            // Fix the requested page number to valid pages
            if ( destPageNumber < 1 )
               destPageNumber = 1;
            else if ( destPageNumber > totpages )
                destPageNumber = Math.max( totpages, 1 );

            // Convert the requested page number into an index value
            index = (destPageNumber - 1) * batchsize;

            ((XDItemSet)enumset).getPageStartingAtItem(index);
            // Page 3 with a batch size of 20 asks for item index 40. The starting index the set
            // reports afterwards is what gets stored.
            startIndex = ((XDItemSet)enumset).getRelativeStartingItemIndex();
            model.setRelativeStartingIndex(startIndex);
            model.setCurrentPageNumber( destPageNumber );
            return model;
    }

}
