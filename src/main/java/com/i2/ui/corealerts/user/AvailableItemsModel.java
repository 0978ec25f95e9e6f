package com.i2.ui.corealerts.user;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDContextSearchTypeENC;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.ui.excalibur.ResultsModel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Results model whose search form is the item set's own form. Search criteria are stored by
 * property identification string and later copied onto that form's helper properties.
 */
public class AvailableItemsModel extends ResultsModel
{
	public AvailableItemsModel(XDConnection con, XDItemSet itemSet, String state, String page) throws XDException
	{
		// setSearchForm must run after super, because it reads the helper form's properties;
		// construction fails with XDException if the form or helper form is missing.
		super(con, itemSet, state, page);
		
		XDForm xdForm = itemSet.getXDForm();
		setSearchForm(xdForm);
	}
	
	public void refreshItemSet(Vector items, SubscriptionConfigurationModel submodel) throws Exception
	{
		XDForm frm = getXDItemSet().getXDForm();
		// Cleared first so an empty search string leaves no object ID restriction from an earlier
		// call.
		frm.clearObjectIDProperty();
		
		String searchString = "";
		// Item-level expressions list the expression item IDs joined by "|". With no items,
		// expression IDs X and Y give "X|Y".
		if(submodel.getAXExpressionItem().isItemLevel() == true)
		{
			Vector expitems = submodel.getExpressionItems();
			for(int i = 0; i < expitems.size(); i++)
			{
				XDObject expobj = (XDObject)expitems.elementAt(i);
				if(items.size() > 0)
				{
					boolean selected = false;
					for(int j = 0; j < items.size(); j++)
					{
						XDObject subobj = (XDObject)items.elementAt(j);
						if( expobj.getObjectID().equals(subobj.getObjectID()) )
						{
							selected = true;
						}
					}
					if( !selected )
					{
						searchString += expobj.getObjectID() + "|";
					}
				}
				else
				{
					searchString += expobj.getObjectID() + "|";
				}
			}
			// Drops the trailing separator. lastIndexOf is -1 only when nothing was appended.
			int index = searchString.lastIndexOf("|");
			if(index != -1)
			{
				searchString = searchString.substring(0, index);
			}
		}
		else
		{
			// Otherwise every item ID is negated and joined by "&": items A and B give "!A&!B"; no
			// items give "".
			for(int i = 0; i < items.size(); i++)
			{
				XDObject obj = (XDObject)items.elementAt(i);
				searchString += "!" + obj.getObjectID() + "&";
			}
			int index = searchString.lastIndexOf("&");
			if(index != -1)
			{
				searchString = searchString.substring(0, index);
			}
		}

		// An empty string is never set, so the property stays cleared.
		if(searchString.equals("") == false)
		{
			frm.setObjectIDProperty(searchString);
		}
		
		// Runs the query on every call, whether or not an object ID restriction was set.
		this.executeQuery();
	}

	/**
	 * Set the search patterns.
	 * 
	 * @param searchPatterns - 	PatternDescriptors of search patterns.
     */
	public void setSearchPatterns(XDPatternDescriptor[] searchPatterns)
	{
		_searchPatterns = searchPatterns;
	}

	public XDPatternDescriptor[] getSearchPatterns()
	{
		return _searchPatterns;
	}

	/**
	 * Set the search form. The searchable properties are taken from the helper form
	 * of the given form.
	 *
	 * @param xdForm - XDForm object with populated XDFormProperty objects.
     *
	 * @throws XDException - If underlying data structures for search form are null, it will throw
	 * an exception.
     */
	public void setSearchForm(XDForm xdForm) throws XDException
	{
		if ( xdForm == null )
			throw new XDException("SearchForm constructor - xdForm is null");
			
		XDForm hForm = xdForm.getHelperXDForm();
		if (hForm == null )
			throw new XDException("SearchForm constructor - helper form is null");
			
		// Expanded helper properties. setSearchCriteria iterates them and assumes this array is
		// not null.
		_props = hForm.getExpandedXDFormProperties(true);
		if ( _props == null )
			throw new XDException("SearchForm constructor - properties is null");
	}
	
    /**
     * Add search criteria based on the key (which should be the XDFormProperty identification string).
     */
    public void addParametricSearchValue(String keyName, String keyValue, String uom, XDSortDirectionENC sortDirection) throws XDException 
    {
    	SearchCriteria srchCrit = new SearchCriteria(keyValue, uom, sortDirection);
    	// One criterion per key; a later call with the same key replaces the earlier one.
    	// Hashtable rejects a null key with NullPointerException.
    	_parametricValues.put(keyName, srchCrit);
    }
    
	public XDLocaleInfo getLocaleInfo() throws XDException
	{
				return ((XDBaseConnection) getXDConnection()).getXDLocaleInfo();
		
	}
		
	/**
	 * Returns the search criteria stored for the given key.
	 * 
	 * @exception XDException Thrown if the key name is null.
	 */
	public SearchCriteria getParametricPropertyValues(String keyName) throws XDException 
	{ 
        if ( keyName == null ) 
			throw new XDException("SearchParams::getParametricSearchValue - key name provided is null");
        
		// Returns null when no criterion was stored for this key.
		return (SearchCriteria) _parametricValues.get(keyName);
	}
	
    /**
     * Copies each stored criterion onto the matching helper property. Properties without a stored
     * criterion are left as they are.
     */
    public void setSearchCriteria() throws XDException, Exception {

    	XDContextSearchTypeENC[] option = new XDContextSearchTypeENC[1];
    	option[0] = XDContextSearchTypeENC.BASIC;
    	String propAlias = null;
    	XDFormProperty mainFormProp = null;
    	
    	for(int i=0; i<_props.length;i++)
    	{

    		SearchCriteria spValue = getParametricPropertyValues(
    				_props[i].getUniqueIdentificationString());
    		
    		if (spValue != null) {
    			
    			if (spValue._value != null)
    			{
    				XDValue xdVal = null;

    				// An empty value keeps any existing value and only sets the query UOM when the
    				// UOM name matches one of the property's UOMs; otherwise the value is cleared.
    				if(spValue._value.equals(""))
    				{
    					if( spValue.getXDUOM(_props[i]) != null)
    					{
    						//set the Query UOM for this property
    						_props[i].setQueryXDUOM(spValue.getXDUOM(_props[i]),true);
    					}
    					else
    					{
    						_props[i].clearValue();
    					}
    				}
    				else if (spValue._value.equals("@")) // behind the scenes null
    				{
    					// "@" stands for a null value.
    					xdVal = new XDValue();
    					xdVal.setNull();
    					
    					// DATE and TIMESTAMP properties get the raw string instead of the null value
    					if( ((XDProperty)_props[i]).getDisplayType() == XDDataTypeENC.DATE ||
    							((XDProperty)_props[i]).getDisplayType() == XDDataTypeENC.TIMESTAMP)
    						_props[i].setStringValue(spValue._value);
    					else
    						_props[i].setXDValue(xdVal);
    					
    				}
    				else
    				{
    					XDUOM currentUom = _props[i].getXDValue().getXDUOM();
    					if(currentUom == null)
    					{
    						currentUom = ((XDProperty)_props[i]).getDisplayXDUOM();
    					}

    					// Date and timestamp properties take the string with its UOM. Other types
    					// are wrapped in an XDValue.
    					if( ((XDProperty)_props[i]).getDisplayType() == XDDataTypeENC.DATE ||
    							((XDProperty)_props[i]).getDisplayType() == XDDataTypeENC.TIMESTAMP)
    					{
    						_props[i].setStringValue(
    								spValue._value,
    								spValue.getXDUOM(_props[i]));
    					}
    					else
    					{
    						xdVal = 
    							new XDValue(spValue._value,
    									spValue.getXDUOM(_props[i]));
    						_props[i].setXDValue(xdVal);
    					}
    				}
    			}
    			// A sort direction is applied independently of whether a value was given.
    			if (spValue._sortDirection != null )
    			{
    				_props[i].setSort(1,spValue._sortDirection);
    			}
    		}
    	}
    }
	
    // Holds the value, UOM name and sort direction of one search criterion.
    class SearchCriteria  {
    	public String _value = null;
    	public String _xdUOM = null;
    	public XDSortDirectionENC _sortDirection;
    	
		public SearchCriteria (String value, String xdUOM, XDSortDirectionENC sortDirection) throws XDException {
			_value = value;
			_xdUOM = xdUOM;
			_sortDirection = sortDirection;
		}
		
		public XDUOM getXDUOM(XDFormProperty property) throws XDException {
			XDUOM xdUOM[] = ((XDProperty)property).getXDUOMs();
			// Null when the property has no UOMs, no UOM name was given, or no UOM has that name.
			// The first name match wins.
			if (xdUOM == null || _xdUOM == null) return null;
			
			for (int i = 0; i < xdUOM.length;i++ ) {
				if (_xdUOM.equals(xdUOM[i].getName())) {
					return xdUOM[i];
				}
			}
			return null;
    	}
    	
    }
	
	/**
	 * Holds the expanded XDFormProperty objects of the helper form of the search form.
	 */
	protected XDFormProperty[] _props = null;

	private String _subscriptionForm = null;

	private boolean _refreshModel = false;
	
	/**
	 * Holds all of the different search patterns.
	 */
	private XDPatternDescriptor[] _searchPatterns = null;
	
	
	/**
    * Hashtable of property identification strings to SearchCriteria
    */
   protected Hashtable _parametricValues = new Hashtable();  
}
