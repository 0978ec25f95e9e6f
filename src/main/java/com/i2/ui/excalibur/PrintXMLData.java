package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/** This class prepares the XMLData for passing to the print Template. 
 *  It also handles the properties for multiple items.
 */
public class PrintXMLData extends ExcaliburXMLData {

	public static final String ITEM			= "Item";
	public static final String PROPERTY		= "Property";
	public static final String POINTER		= "pointer";
	public static final String DEPTH		= "depth";
	public static final String YES			= "yes";
	public static final String NO			= "no";
	public static final String NAME			= "Name";
	public static final String VALUE		= "Value";
	public static final String UOM			= "Uom";
	public static final String ID			= "id";
	public static final String OBJECTID		= "objectid";
	public static final String SELECTED		= "selected";

	int counter = 1;		// for multiple form properties
	int displaylength = 0;	// This is for determining the maximum length of the label
	private XMLData _data = null;
	private PrintModel _model = null;
	private String _stateId = null;
	private PrintConfigData _configData = null;

    /** Creates a new instance of PrintXMLData.
     * @param data XMLData instance for writing out the data
     * @param configData ConfigData instance
     * @param model PrintModel instance containing all the required data
     * @param stateId Current HttpState instance Id
     * @param handler PrintComponent that handled the request
     * @param request Incoming PageRequest<br>
     */
    public PrintXMLData(XMLData data, PrintConfigData configData, PrintModel model, String stateId, PrintComponent handler, PageRequest request)
        throws XDException
    {
        super(handler, request);
        _stateId = stateId;
        _model = model;
		_data = data;
		_configData = configData;
    }

    /** This function generates the XML data required for the Print Template.
     * @param data XMLData helper instance
     * @throws Exception When generation fails.
     */
    public void toXML (XMLData data) throws Exception
    {
		// Each selected item becomes one Item element; a null list writes nothing.
		Vector selecteditems = _model.getSelectedItems();
		XDItem item = null;
		if (selecteditems != null)	{
			for (int i=0; i<selecteditems.size(); i++)	{
				// Property ids restart at id1 for every item, so they are unique only within one
				// Item.
				counter = 1;	// We need to reset the id for multiple items 
				item = (XDItem)selecteditems.elementAt(i);
				XDForm xdform = null;
				xdform = item.getXDForm();
				XDFormProperty[] formproperties = xdform.getXDFormProperties();
				Hashtable ht = new Hashtable();
				// Hashtable rejects null values, so a missing object id is written as an empty
				// attribute.
				if (((XDObject)item).getObjectID() != null) {
					ht.put (OBJECTID, ((XDObject)item).getObjectID());
				}
				else {
					ht.put (OBJECTID, "");
				}
				data.addStartTag (ITEM, ht);

				iterateProperties (data, item, formproperties);

				// To determine the character length
				// The base character length is 7
				// The maximum length required for the label column
				data.addStartTag ("DisplayLengthForLabelColumn");
				data.addString (7*displaylength + "");
				data.addEndTag ("DisplayLengthForLabelColumn");

				data.addEndTag (ITEM);
			}
		}
    }
    
    /**
     * Writes the top-level properties of one item at depth 0, skipping hidden ones and, unless the
     * model asks to show them, system ones. Every property must be an XDProperty or the casts
     * fail.
     */
    public void iterateProperties (XMLData data, XDItem item, XDFormProperty[] properties) throws XDException, Exception
    {
		for (int i=0; i<properties.length; i++)	{

			if ((((XDProperty)properties[i]).isHidden())
			||  (((XDProperty)properties[i]).isHiddenFromDisplay())
			||  (!_model.isShowSystemProperties() && (((XDProperty)properties[i]).isSystem())))
			{
				// Hidden properties, and system properties unless they are to be shown, do not get displayed
			}
			else
			{
				if (!(((XDProperty)properties[i]).isPointer())) {
					addNormalProperty (data, item, properties[i], 0);
				} 
				else if (((XDProperty)properties[i]).isPointer()) {
					addPointerProperty (data, item, properties[i], 0);
				}
			}
		}
    }

    /**
     * Writes one non-pointer property. Depth 0 omits the depth attribute. Each call uses and then
     * advances counter, so ids run id1, id2... in output order, nested keys included.
     */
    public void addNormalProperty (XMLData data, XDItem item, XDFormProperty property, int depth) throws XDException, Exception
    {
		Hashtable ht = new Hashtable();
		ht.put (POINTER, NO);
		if (depth != 0) {
			ht.put (DEPTH, new Integer (depth).toString());
		}
		ht.put (ID, ID + counter);

		if (((XDProperty)property).isURL()) {
			ht.put ("isUrl", YES);
		} else {
			ht.put ("isUrl", NO);
		}

		if (((XDProperty)property).isPicture()) {
			ht.put ("isPicture", YES);
		} else {
			ht.put ("isPicture", NO);
		}
		
		int suggestedVisibleRows = ((XDProperty)property).getSuggestedVisibleRows();
		String value = null;
		XDDataTypeENC displayType = ((XDProperty)property).getDisplayType();
		// Only FLOAT and INTEGER display types use the formatted value.
		if ((displayType == XDDataTypeENC.FLOAT) || (displayType == XDDataTypeENC.INTEGER)) {
			value = item.getFormattedValue(property);
		} else {
			value = item.getStringValue(property);
		}

		if (value == null) {
			value = "";
		}
		
		// Runs after the null check, so UIHelper.parse gets "" rather than null.
		if (((XDProperty)property).isPicture()) {
			value = UIHelper.parse (_request, value);
		}

		// Keep this condition identical to the one below: the multiLineText flag must match
		// whether the value is written plainly or with line breaks.
		if ((suggestedVisibleRows <= 1) || (value.equals("")))	{
			ht.put ("multiLineText", "false");
		} else {
			ht.put ("multiLineText", "true");
		}
		
		data.addStartTag (PROPERTY, ht);
		
		String proplabel = property.getLabel();
		data.addString (NAME, proplabel);
		
		if ((suggestedVisibleRows <= 1) || (value.equals("")))	{
			data.addString (VALUE, value);
		} else {
			// Replace newline(\r) with <BR/>
			data.addxmlString (VALUE, escapeNewLineCharacter(value));
		}
		
		String uom = getPropertyUOM (property);
		if (uom != null) {
			data.addString (UOM, uom);
		}
		
		data.addEndTag(PROPERTY);
		counter++;
		// To get the maximum length of the label
		if (proplabel.length() > (displaylength))	{
			displaylength = proplabel.length();
		}
	}
		
	// Replaces newline(\r) in text with <BR/> and also escapes <, > and & while printing properties.
	public String escapeNewLineCharacter (String source)
	{
		source = escapeString(source);
		StringBuffer sBuf = new StringBuffer();
		int len = source.length();
		for (int i = 0; i < len; i++) {
			if (source.charAt(i)== '\r') {
				sBuf.append("<BR/>");
			} else {
		    	sBuf.append(source.charAt(i));
			}
		}
		return sBuf.toString();	
	}
	
	public String escapeString(String source)
	{
		StringBuffer sBuf = new StringBuffer();
		for(int i = 0; i < source.length(); i++) {
			if (source.charAt(i)== '>') {
				sBuf.append("&gt;");
			} else if(source.charAt(i)== '<') {
		    	sBuf.append("&lt;");
			} else if(source.charAt(i)== '&') {
		    	sBuf.append("&amp;");
			} else {
		    	sBuf.append(source.charAt(i));
			}
		}
		return sBuf.toString();
    }

    /**
     * Writes a pointer and, nested inside it, its visible primary keys one level deeper, recursing
     * for keys that are pointers. For example, a key of a pointer inside a pointer gets depth "2".
     * Pointers carry no id and do not advance counter.
     */
    public void addPointerProperty (XMLData data, XDItem item, XDFormProperty pointer, int depth) throws XDException, Exception	{
		Hashtable ht = new Hashtable();
		ht.put (POINTER, YES);
		if (depth != 0) {
			ht.put (DEPTH, new Integer (depth).toString());
		}
		data.addStartTag (PROPERTY, ht);
		String proplabel = pointer.getLabel();
		data.addString (NAME, proplabel);
					
		// get the primary keys of the pointer
		XDProperty[] pointerpks = ((XDProperty)pointer).getPrimaryKeys();
		depth = depth + 1;
		for (int i=0; i<pointerpks.length; i++)	{
			XDFormProperty property = (XDFormProperty)pointerpks[i];
			
			if (!((XDProperty)property).isHidden() && !(((XDProperty)property).isHiddenFromDisplay())) 
			{
				XDFormProperty parent = (XDFormProperty)((XDProperty)property).getTopPointerXDProperty ();
				// If the current property, or any of its parent pointers is hidden, we shouldn't be displaying it
				if ((parent == null) || (!((XDProperty)parent).isHidden() && !(((XDProperty)parent).isHiddenFromDisplay()))) 
				{
					if (((XDProperty)property).isPointer()) {
						addPointerProperty (data, item, property, depth);
					} 
					else {
						addNormalProperty (data, item, property, depth);
					}
				}
			}
		}
				
		data.addEndTag (PROPERTY);
		// The pointer's own label is measured only after its nested keys are written.
		if (proplabel.length() > (displaylength))	{
			displaylength = proplabel.length();
		}
    }

    /**
     * Returns null when there is no display unit, and the caller then omits the Uom element.
     */
    public String getPropertyUOM (XDFormProperty property) throws XDException {
        String temp = null;
        if (((XDProperty)property).getDisplayXDUOM () != null) {
            temp = ((XDProperty)property).getDisplayXDUOM().getLabel();
        }
        return temp;
    }

}
