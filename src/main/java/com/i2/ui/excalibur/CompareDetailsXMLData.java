/*
 * Builds the XML for a compare-details window from a CompareDetailsModel. toXML writes one empty
 * CompareWindowDetails header element carrying the window settings, then one Item element per
 * model item. iterateProperties walks each item's form properties and hands visible ones to
 * addNormalProperty or addPointerProperty; the pointer method recurses through primary keys, so
 * nested keys come out as nested Property elements with a growing depth. The counter field, shared
 * by these calls, numbers the normal properties of each item.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.srm.api.remotesearch.client.RXItem;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

public class CompareDetailsXMLData extends ExcaliburXMLData {
	public static final String T_RX_CONFIG_ENTRIES = "RXConfigEntries";
	public static final String T_RX_CONFIG_ENTRY = "RXConfigEntry";

	public static final String ITEM = "Item";
    public static final String PROPERTY = "Property";
	public static final String POINTER = "pointer";
	public static final String DEPTH = "depth";
	public static final String YES = "yes";
	public static final String NO = "no";	
	public static final String NAME = "Name";
	public static final String VALUE = "Value";
	public static final String UOM = "Uom";
	public static final String ID = "id";
	public static final String OBJECTID = "objectid"; 
	public static final String SELECTED = "selected";
	
	/**
	 * Sequence number for the id attribute of normal properties; toXML resets it to 1 for every
	 * item, and only addNormalProperty advances it.
	 */
	int counter = 1; 

		
    protected XMLData 							 _data;
    protected CompareDetailsModel    			 _model;
    protected CompareDetailsConfig               _configData;
    protected String    						 _stateId;
    
 
    public CompareDetailsXMLData(
        XMLData data,
        CompareDetailsConfig configData,
        CompareDetailsModel model,
        String stateId,
        CompareDetailsComponent handler,
        PageRequest request) {
        super(handler, request);
        _data = data;
        _model = model;
        _configData = configData;
        _stateId = stateId;
    }
    
    
    public void toXML() throws XDException, Exception {
	    
		Output.write(" in CompareDetail toXML",2);
		Vector items = _model.getItems();
		String objectid = _model.getObjectId();
		// Attributes of the CompareWindowDetails header element, filled from the model's state.
		Hashtable atts = new Hashtable();
		
		// set true or false
		if (objectid == null)
			atts.put("selectedItem", "no");
		else
			atts.put("selectedItem", "yes");

		// The mode attribute is written only when the model has a mode; otherwise it is left out
		// entirely.
		if( _model.getMode()!= null)
		{
			atts.put("mode", _model.getMode());
		}
		
		if (items != null) {
			// Adding extra one column for displaying property names
			int numColsToDisplay = items.size() + 1;
			// One extra column holds the property names, so three items give numColsToDisplay "4"
			// and numItemsToDisplay "3".
			atts.put("numColsToDisplay", numColsToDisplay + "");
			atts.put("numItemsToDisplay", items.size() + "");
		}
		atts.put("isCompareCancelled", _model.isCompareCancelled() + "");
		// The header is opened and closed at once, so it carries only attributes and the Item
		// elements follow it as siblings.
		_data.addStartTag("CompareWindowDetails", atts);
		_data.addEndTag("CompareWindowDetails");
			
		
		XDItem item;
        for( int i = 0; i < items.size(); i++){
        	// Restarting at 1 gives the first normal property of every item the id "id1", so items
        	// on the same form yield matching ids in the same order.
        	counter = 1;
        	item = (XDItem) items.elementAt(i);
			XDForm xdform = null;
			xdform = item.getXDForm();
			XDFormProperty[] formproperties = xdform.getXDFormProperties();	
			Hashtable ht = new Hashtable();
			ht.put("objectid",((XDObject)item).getObjectID());	
			// When no item is selected, objectid is null, equals returns false and no item gets
			// the selected attribute.
			if(((XDObject)item).getObjectID().equals(objectid))		
			{
				ht.put("selected","yes");
			}
				
			_data.addStartTag(ITEM, ht);
			iterateProperties(_data, item,formproperties);	
			_data.addEndTag(ITEM);
        }
    }


	protected void iterateProperties(
		XMLData data,
		XDItem item,
		XDFormProperty[] properties)
		throws XDException, Exception {
		for (int i = 0; i < properties.length; i++) {
			// Properties hidden in either way are skipped, together with any keys nested under a
			// hidden pointer.
			if (!((XDProperty) properties[i]).isHidden() && !((XDProperty) properties[i]).isHiddenFromDisplay()) {
				if (!((XDProperty) properties[i]).isPointer())
					addNormalProperty(data, item, properties[i], 0);
				else if (((XDProperty) properties[i]).isPointer())
					addPointerProperty(data, item, properties[i], 0);
			}
		}

		// Items from a remote search connection also get a RXConfigEntries block naming their
		// connection's config label.
		if (item instanceof RXItem) addRXItemInfo(data, (RXItem) item);
	}

	protected void addNormalProperty(
		XMLData data,
		XDItem item,
		XDFormProperty property,
		int depth)
		throws XDException, Exception {
		Hashtable ht = new Hashtable();
		ht.put(POINTER, NO);
		// Top-level properties carry no depth attribute; nested keys carry their nesting level,
		// starting at 1.
		if (depth != 0) {
			ht.put(DEPTH, new Integer(depth).toString());
		}

		ht.put(ID, "id" + counter);
		if (((XDProperty) property).isURL())
			ht.put("isUrl", "yes");
		else
			ht.put("isUrl", "no");

		if (((XDProperty) property).isPicture())
			ht.put("isPicture", "yes");
		else
			ht.put("isPicture", "no");
		int suggestedVisibleRows = ((XDProperty) property).getSuggestedVisibleRows();
		String value = null;
		XDDataTypeENC displayType = ((XDProperty) property).getDisplayType();
			// Float and integer display types use the item's formatted value; every other type
			// uses the raw string value.
			if (displayType == XDDataTypeENC.FLOAT || displayType == XDDataTypeENC.INTEGER){
				value = item.getFormattedValue(property);
			}else{
				value = item.getStringValue(property);
			}
			// A missing value becomes an empty string, so the checks below and the written Value
			// element never see null.
			if(value==null)
				value = "";

		if (((XDProperty)property).isPicture()) {
						// Picture values are passed through UIHelper.parse together with the
						// current request before being written.
						value = UIHelper.parse(_request, value);
					}
		// Multi-line output is flagged only when the property suggests more than one visible row
		// and there is text to show.
		if (suggestedVisibleRows > 1 && !value.equals(""))
			ht.put("multiLineText", "true");
		else
			ht.put("multiLineText", "false");
		
		
		data.addStartTag(PROPERTY, ht);

		data.addString(NAME, property.getLabel());
		if (suggestedVisibleRows > 1 && !value.equals(""))
			//we cannot use addXMLString here, for we are doing entity encoding in escapeString function
			data.addxmlString(VALUE, escapeNewLineCharacter(value));
		else
			data.addString(VALUE, value);
		
		// A Uom element is written only when the property has a display unit of measure.
		String uom = getPropertyUOM(property);
		
		if (uom != null)
			data.addString(UOM, uom);

		data.addEndTag(PROPERTY);
		// Pointer properties never advance the counter, so a pointer between two normal properties
		// leaves their ids consecutive.
		counter++;
	}

	/**
	 * Escapes &, < and > first, then turns each '\r' into <BR/>. Reversing the order would turn
	 * the tag itself into &lt;BR/&gt;. '\n' is kept, so "a\r\nb" becomes "a<BR/>\nb".
	 */
	public String escapeNewLineCharacter(String source)
	  {
		source = escapeString(source);
		StringBuffer sBuf = new StringBuffer();
		int len = source.length();
		for(int i=0; i<len; i++)
		{
			if(source.charAt(i) == '\r')
				sBuf.append("<BR/>");
			else
				sBuf.append(source.charAt(i));
		}
		return sBuf.toString();
	  }
	
	/**
	 * Only these three characters are replaced and quotes pass through, e.g. "a<b&c" becomes
	 * "a&lt;b&amp;c".
	 */
	public String escapeString(String source)
	  {
		StringBuffer sBuf = new StringBuffer();
		for(int i=0; i<source.length(); i++)
		{
		  if(source.charAt(i) == '>')
				sBuf.append("&gt;");
		  else if(source.charAt(i) == '<')
				sBuf.append("&lt;");
		  else if(source.charAt(i) == '&')
				sBuf.append("&amp;");
		  else
				sBuf.append(source.charAt(i));
		}
		return sBuf.toString();
	  }
	
	protected void addPointerProperty(
		XMLData data,
		XDItem item,
		XDFormProperty pointer,
		int depth)
		throws XDException, Exception {

		Hashtable ht = new Hashtable();
		ht.put(POINTER, YES);
		if (depth != 0)
			ht.put(DEPTH, new Integer(depth).toString());

		data.addStartTag(PROPERTY, ht);
		data.addString(NAME, pointer.getLabel());

		// The pointer's own value is not written; the primary keys of the target stand in for it.
		XDProperty[] pointerpks = ((XDProperty) pointer).getPrimaryKeys();

		// Raising depth before the loop means a pointer at depth 0 writes its keys at depth 1, and
		// a pointer key nested below it writes its own keys at depth 2.
		depth++;
		for (int i = 0; i < pointerpks.length; i++) {
			XDFormProperty property = (XDFormProperty) pointerpks[i];

			if (!((XDProperty) property).isHidden() && !((XDProperty) property).isHiddenFromDisplay()) {
				// Top pointer property is the parent of the current property
				XDFormProperty parent =
					(XDFormProperty) ((XDProperty) property).getTopPointerXDProperty();

				// A key is written only when it has no top pointer property or that top pointer is
				// visible; a key that is itself a pointer recurses into this method.
				if (parent == null
					|| (!((XDProperty) parent).isHidden()
						&& !((XDProperty) parent).isHiddenFromDisplay()))
					if (((XDProperty) property).isPointer())
						addPointerProperty(data, item, property, depth);
					else
						addNormalProperty(data, item, property, depth);
			}
		}
		data.addEndTag(PROPERTY);

	}
	
	/**
	*Method returns UOM of the property
	* @param property
	* @return uom
	*/
	private String getPropertyUOM(XDFormProperty property)
			throws XDException {
		String temp = null;
				// Returns null when the property has no display unit, which makes the caller skip
				// the Uom element.
				if((((XDProperty) property).getDisplayXDUOM()) !=null)
					temp = ((XDProperty) property).getDisplayXDUOM().getLabel();
		return temp;
	}
	
	/**
	 * Method to add RXItem information like RXLabel
	 * @param data
	 * @param item
	 * @throws XDException
	 */
	protected void addRXItemInfo(XMLData data, RXItem item) throws XDException {
		data.addStartTag(T_RX_CONFIG_ENTRIES); {
			Hashtable attributes = new Hashtable();

			attributes.put("rxLabel", item.getRXConnection().getConfigLabel());
			data.addStartTag(T_RX_CONFIG_ENTRY, attributes);
			data.addEndTag(T_RX_CONFIG_ENTRY);
		}
		data.addEndTag(T_RX_CONFIG_ENTRIES);
	}
}
