package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the OWC result list as XML: first a header Row of column labels, then one Row per item,
 * each holding one Cell per displayed property.
 */
public class OWCXMLData extends ExcaliburXMLData {

	
	public static final String T_OWC = "OWC";
	public static final String T_Row = "Row";
	public static final String T_Cell = "Cell";
	
	/**
	 * 
	 * Constructor.
	 * 
	 */
	public OWCXMLData(XMLData data, OWCConfigData configData, OWCModel model, String stateid, OWCComponent handler, PageRequest request) throws XDException {
		super((ExcaliburComponent)handler, request);
		_handlerName = handler.getComponentName();
		_stateId = stateid;
		_model = model;
		_data = data;
		_configData = configData;
	}

	/**
	 * 
	*   Add the header row and the data rows of the result list to an XMLData object.
	*   @param data the XMLData that receives the list of records.
	 */
	public void toXML(XMLData data) throws Exception {
		// The header must come first and use the same property list as the data rows, so that each
		// Cell position matches a column.
		addHeaderRow(data);
		addDataRows(data);
	}

	public void addHeaderRow(XMLData data) throws XDException {
		// One attribute table is reused for every tag. It is cleared before each fill so that no
		// attribute from the previous tag leaks into the next.
		_attrs.clear();
		_attrs.put("header","true");
		data.addStartTag(T_Row, _attrs);
		ResultsModel resultsModel = _model.getResultsModel();
		XDItemSet xdItemSet = resultsModel.getXDItemSet();
		Vector selectedProp = resultsModel.getDisplayedProperties(xdItemSet);
		int numCols = selectedProp.size();
		for (int col = 0; col < numCols; col++){	
			// Every displayed property must be both an XDFormProperty and an XDProperty, or these
			// casts throw ClassCastException.
			XDFormProperty column = (XDFormProperty)selectedProp.elementAt(col);	
			String propVal = null;
			if (((XDProperty)column).isPointedPrimaryKey()) {
				// The label is the pointer property's label, then "->", then the column label, for
				// example "A->B".
				propVal =  ((XDProperty)column).getPointerXDProperty().getLabel() + "->"  + column.getLabel();
			} else {
				propVal = column.getLabel();
			}	
			_attrs.clear();
			_attrs.put("value", propVal);
			_attrs.put("displaytype",(((XDProperty)column).getDisplayType()).toString());	
			data.addStartTag(T_Cell, _attrs);
			data.addEndTag(T_Cell);
		}
		data.addEndTag(T_Row);
	}
	
	/**
	 * Add provided list data to the XMLData object.
	*   @param data the XMLData that receives the list of records.
	 */
	public void addDataRows(XMLData data) throws XDException {
		ResultsModel resultsModel = _model.getResultsModel();
		XDItemSet xdItemSet = resultsModel.getXDItemSet();
		Vector selectedProp = resultsModel.getDisplayedProperties(xdItemSet);
		// Rows run from 0 to getNumberOfRows() - 1. An empty item set produces only the header
		// row.
		for (int i = 0; i < xdItemSet.getNumberOfRows(); i++) {
			addDataRow(data, xdItemSet.getXDItem(i), selectedProp);
		}
	}
	public void addDataRow(XMLData data, XDItem item,Vector selectedProps) throws XDException{
		data.addStartTag(T_Row);
		for (int col=0; col<selectedProps.size(); col++){
             		XDFormProperty column = (XDFormProperty)selectedProps.elementAt(col);
			String propVal = item.getStringValue(column);
			// Hashtable rejects null values, so a missing value becomes an empty string and every
			// Cell still carries a value attribute.
			if (propVal == null) {
				propVal = "";
			}
			_attrs.clear();
			_attrs.put("value", propVal);
			_attrs.put("displaytype",(((XDProperty)column).getDisplayType()).toString());
			data.addStartTag(T_Cell, _attrs);
			data.addEndTag(T_Cell);
		}
		data.addEndTag(T_Row);
	}


	
	/**
	*  Instance of the XMLData class used for putting tags into the xml.
	*/
	protected XMLData _data = null;
	/**
	*  Point to the OWC model.
	*/
	protected OWCModel _model = null;
	/**
	   * The stateid of the Model associated with this Component and XMLData.
	 */
	protected String _stateId = null;
	/**
	* Name of the Component associated with this XMLData.
	*/
	protected String _handlerName = null;
	protected OWCConfigData _configData = null;	
	private Hashtable _attrs = new Hashtable();
}
