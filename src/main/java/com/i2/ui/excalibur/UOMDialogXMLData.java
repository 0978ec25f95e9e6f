/*
 * Renders the UOM dialog model as XML: a Uoms element with one Uom child per unit of measure,
 * followed by an empty PageAttributes element that describes the property and the page it came
 * from. The units are written first because fetching them through getXDUOMs fills in the model's
 * display unit and converted values, which both parts read.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

public class UOMDialogXMLData extends ExcaliburXMLData {

	public final static String UOMS = "Uoms";
	public final static String UOM = "Uom";
	public final static String PAGE_ATTTR = "PageAttributes";
	
    private XMLData _data = null;
    private UOMDialogModel _model = null;
    private String _stateId = null;
    private UOMDialogConfigData _configData = null;
	
	public UOMDialogXMLData(XMLData data, UOMDialogConfigData configData, UOMDialogModel model, String stateId,
						    UOMDialogComponent handler, PageRequest request) throws XDException {
		 super(handler, request);
		_stateId = stateId;
		_model = model;
		_data = data;
		_configData = configData;
	}
	
	public void toXML(XMLData data) throws Exception {
		// This must run before addPageAttributes: until the model loads its units, its display UOM
		// is still null and the displayUOM attribute would be left out.
		addPropertyUOMs(data);
		addPageAttributes(data);
	}
	
	public void addPageAttributes(XMLData data) throws Exception{
		XDFormProperty prop = (XDFormProperty)_model.getXDProperty();
		
		if(prop != null){
		
			Hashtable ht = new Hashtable();
			ht.put("propertylabel", prop.getLabel());
			ht.put("propertyDBName",((XDProperty)prop).getDBName());
			ht.put("propertyAlias", prop.getUniqueIdentificationString());
			if(_model.getDisplayUOM() != null)
				ht.put("displayUOM", _model.getDisplayUOM().getName());
		    
		    // Optional values are added only when non-null, because Hashtable rejects null values
		    // with a NullPointerException.
		    if(_model.getDestinationFormId() != null)
                ht.put("destFormId", _model.getDestinationFormId());
		    if (_model.getInvokerComponent() != null)
		        ht.put("invokerComponent", _model.getInvokerComponent());
		    if (_model.getSelectedTextFieldName() != null)
		        ht.put("selectedTextFieldName", _model.getSelectedTextFieldName());
		    if (_model.getSelectedUomFieldName() != null)
		        ht.put("selectedUomFieldName", _model.getSelectedUomFieldName());
			if (_model.getState() != null)
			    ht.put("state", _model.getState());
		    if (_model.getInvokerPage() != null)
		        ht.put("invokerPage", _model.getInvokerPage());
		    
			data.addStartTag(PAGE_ATTTR, ht);
			data.addEndTag(PAGE_ATTTR);
		}
		
	}
	
	public void addPropertyUOMs(XMLData data) throws Exception{		
		XDUOM[] uoms = _model.getXDUOMs();	
		
		Hashtable ht = new Hashtable();		
		// hasError is written as the text "true" or "false", and it is true when any conversion in
		// the model threw.
		ht.put("hasError", _model.hasErrorInConversion() + "");		
		
    	// The units stay null when the property has no display UOM, and then no Uoms element is
    	// written at all.
    	if(uoms != null){
    		data.addStartTag(UOMS,ht);          
    		int numUoms = uoms.length;
    		                          
    		String name = null;
    		String label = null;
    		String desc = null;
    		XDUOM uom = null;   
    		String convertedVal = null;
    		for (int i = 0; i < numUoms; i++) {
    			uom = uoms[i];
    			ht = new Hashtable();
    			
    			name = uom.getName();
    			// A missing name, label or description becomes an empty string, since Hashtable
    			// refuses null values.
    			if(name == null)
    				name = "";
    			ht.put("name", name);
    			label = uom.getLabel();
    			if(label == null)
    				label = "";
    			ht.put("label", label);
    			desc = uom.getDescription();
    			if(desc == null)
    				desc = "";
    			ht.put("desc", desc);	    
    			
    			// Converted values exist only when the selected text field held a non-empty value,
    			// and a unit whose conversion failed shows "HASERROR" here.
    			convertedVal = (String)_model.getConvertedValues().get(name);
    			if(convertedVal != null)
    				ht.put("convertedVal", convertedVal);
    			
       			data.addStartTag(UOM, ht);
       			data.addEndTag(UOM);
    			     
    		}
    		data.addEndTag(UOMS);
    	}
    		
    }
}
