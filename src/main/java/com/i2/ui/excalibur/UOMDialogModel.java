package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;

import java.util.Hashtable;

/**
* Implement a model specific to the functionality provided by
* the component. This model extends {@link ExcaliburComponentModel}
* and adds the property whose units of measure are shown, its
* display UOM, the available UOMs and the selected value converted
* into each of them.
* 
* The model also adds some string fields to be used for rendering
* parts of the page:
* <ul>
* <li> invoker component - The name of the excalibur component that invokes the UOMDialog
* <li> destination form name - The name of the form that contains the text field where the value in the text field should be saved
* <li> selected text field name - The name of the text field selected by the user from the Excalibur Form
* <li> selected text field value - The value of the text field selected by the user from the Excalibur Form
* <li> selected uom field name - The name of the uom selection widget selected by the user from the Excalibur Form
* </ul>
*/
public class UOMDialogModel extends ExcaliburComponentModel {
	/** The property whose units of measure are shown */
	private XDFormProperty _prop = null;
	
    private String _destFormId = null;  
    
    private String _invokerPage = null;
    private String _invokerComponent = null;

    private String _selectedTextFieldName = null;
    private String _selectedTextFieldValue = null;
    private String _selectedUomFieldName = null;
	
	/** The Display uom for the property */
	private XDUOM _displayUOM = null;
	/** An array of uoms associated with the property */
	private XDUOM[] _uoms = null;
	/**
	 * Maps each UOM name to the entered value converted from the display UOM. When that conversion
	 * threw, the value is "HASERROR" instead.
	 */
	private Hashtable _convertedValues = new Hashtable();
	
	/**
	 * Becomes true as soon as any one conversion fails. Nothing in setUOMs sets it back to false.
	 */
	private boolean _hasError = false;
	
	public UOMDialogModel(XDConnection conn, 
	                    String curStateId, 
	                    String page, 
	                    XDFormProperty prop, 
	                    String invokerPage,
	                    String invokerComponent,
	                    String destFormId,
	                    String selectedTextFieldName,
	                    String selectedTextFieldValue,
	                    String selectedUomFieldName){
	    super(conn, curStateId, page);
	    setXDProperty(prop);
	    setDestinationFormId(destFormId);
	    setInvokerPage(invokerPage);
	    setInvokerComponent(invokerComponent);
	    setSelectedTextFieldName(selectedTextFieldName);
	    setSelectedTextFieldValue(selectedTextFieldValue);
	    setSelectedUomFieldName(selectedUomFieldName);
	}

	/**
	 * Loads the display UOM, the UOM list and the converted values. The property must be an
	 * XDProperty. If it has no display UOM, _uoms stays null, so getXDUOMs calls this again on
	 * every use. Values are converted only when a non-empty text value was supplied.
	 */
	public void setUOMs() throws Exception {
		_displayUOM = ((XDProperty)_prop).getDisplayXDUOM();
		if(_displayUOM != null){
		    _uoms = ((XDProperty)_prop).getXDUOMs();
		    if(_selectedTextFieldValue != null && !(_selectedTextFieldValue.equals(""))){
				int numUoms = _uoms.length;
				XDUOM uom = null;
				for(int i = 0; i < numUoms; i++){
					uom = _uoms[i];
					String convertedValue = "";
					try
					{
						convertedValue = _displayUOM.convertValue(uom,_selectedTextFieldValue);
					}
					catch (Exception e)
					{
						// One failed unit is marked and the loop continues, so the other units
						// still get their values.
						convertedValue = "HASERROR";
						setHasErrorInConversion(true);
					}
					
					_convertedValues.put(uom.getName(),convertedValue);
				}
		    }
		}
	}
	
	/**
	 * Lazy load. Until this is first called, getDisplayUOM returns null and the converted values
	 * map is empty.
	 */
	public XDUOM[] getXDUOMs() throws Exception {
		if(_uoms == null)
			setUOMs();
		return _uoms;
	}
	
	public XDUOM getDisplayUOM(){
		return _displayUOM;
	}
	
	public Hashtable getConvertedValues(){
		return _convertedValues;
	}
	
	
	public void setXDProperty(XDFormProperty prop){
		_prop = prop;
	}
	
	public XDFormProperty getXDProperty(){
		return _prop;
	}

    public void setDestinationFormId(String destFormId) {
        _destFormId = destFormId;
    }
    
    public String getDestinationFormId() {
        return _destFormId;       
    }

    // Support return to invoking page
    public void setInvokerPage(String invokerPage) {
        _invokerPage = invokerPage;
    }
    
    public String getInvokerPage() {
        return _invokerPage;
    }
    
    public void setInvokerComponent(String invokerComponent) {
        _invokerComponent = invokerComponent;
    }
    
    public String getInvokerComponent() {
        return _invokerComponent;
    }
    
    public void setSelectedTextFieldName(String selectedTextFieldName) {
        _selectedTextFieldName = selectedTextFieldName;
    }
    
    public String getSelectedTextFieldName() {
        return _selectedTextFieldName;
    }
    
    public void setSelectedTextFieldValue(String selectedTextFieldValue) {
        _selectedTextFieldValue = selectedTextFieldValue;
    }
    
    public String getSelectedTextFieldValue() {
        return _selectedTextFieldValue;
    }
    
    public void setSelectedUomFieldName(String selectedUomFieldName) {
        _selectedUomFieldName = selectedUomFieldName;
    }
    
    public String getSelectedUomFieldName() {
        return _selectedUomFieldName;
    }
    
    public void setHasErrorInConversion(boolean hasError){
    	_hasError = hasError;
    }
    
    public boolean hasErrorInConversion(){
    	return _hasError;
    }
}
