/*
 * Builds the XML that the bulk update screen renders from the model's item set. toXML writes a
 * Properties element for the item set's form, holding one XDProperty element for each displayable,
 * non-key, non-system property; it then adds session info, any alerts and locale info, and finally
 * resets the model's alert. Pointer properties are written recursively: addPointer opens an
 * element and nests one element for each pointed primary key, recursing again when a key is itself
 * a pointer. Every value is read from row 0 of the item set, so the first item supplies the values
 * shown for the whole update. Plain properties also carry their unit list, a short list of
 * prefilled valid values and a flag saying whether a valid-values link is offered.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
* The data used by the bulk update component to populate the XML
* document.
* 
*/

public class BulkUpdateXMLData extends ExcaliburXMLData
{
	/**
	 * Element names written into the XML; T_PROPERTY is used for both pointer and plain property
	 * elements.
	 */
	public static final String T_PROPERTIES = "Properties";
	public static final String T_UOMS = "XDUoms";
	public static final String T_UOM = "XDUom";

	public static final String T_PROPERTY = "XDProperty";

	public static final String VVS = "ValidValues";
	public static final String VV = "ValidValue";

	/**
	 * _xditemSet is fetched from the model once, at construction, and every later read in this
	 * class uses that reference.
	 */
	private XMLData _data =  null;
	private XDItemSet _xditemSet = null;
	private BulkUpdateModel _model = null;
	private String _stateId = null;
	private String _handlerName = null;

	/**
	 * Its flags decide which columns are skipped and whether a valid-values link is offered.
	 */
	protected BulkUpdateConfigData _configData = null;

	/**
	 * Create a new component data source instance.
	 */

	public BulkUpdateXMLData(XMLData data, BulkUpdateModel model, String stateId, BulkUpdateComponent handler, 
								PageRequest request) throws Exception
	{
		super(handler,request);
		_handlerName = handler.getComponentName();
		// The cast requires the handler's config data source to be a BulkUpdateConfigData,
		// otherwise construction fails with ClassCastException.
		_configData = (BulkUpdateConfigData)handler.getConfigDataSource();
		_stateId = stateId;
		_model = model;
		_data = data;
		_xditemSet = model.getXDItemSet();
	}

	/**
	 * Produce the actual XML document.
	 */

	public void toXML(XMLData data) throws Exception
	{
		// Properties and locale info go to _data, the XMLData given to the constructor, while
		// session info goes to the data argument.
		addProperties(_data,_xditemSet);
		SessionInfo sessionInfo = new SessionInfo(_stateId,_model.getCancelURL());
		addSessionInfo(data,sessionInfo);

		Vector alerts = _model.getAlerts();
		Vector exceptions = _model.getExceptions();
		boolean isError = _model.getHasError();
		// Alerts are added to the request only when at least one exists; the exceptions and the
		// error flag travel with them.
		if (alerts != null && alerts.size() > 0)
		{
			UIHelper.addAlert(_request,alerts,exceptions,isError);
		}
		UIHelper.addLocaleInfo(_data,((XDBaseConnection)_model.getXDConnection()).getXDLocaleInfo());
		// resetAlert is called only after the alerts have been copied into the request.
		_model.resetAlert();
	}

	void addProperties(XMLData data, XDItemSet itemSet) throws Exception
	{
		XDForm form = itemSet.getXDForm();
		Hashtable attributes = getFormAttributes(form);
		data.addStartTag(T_PROPERTIES,attributes);

		XDFormProperty[] columns = form.getXDFormProperties();
		for (int i=0; i<columns.length; i++)
		{
			XDFormProperty column = columns[i];
			boolean isNested = false;
			// A column is skipped if it is hidden, a pointed pseudo primary key, a primary key,
			// system or derived externally, or if the config honours editability and the column is
			// not editable. Every column is cast to XDProperty, so each form property must also be
			// one. isNested stays false here, so top-level pointers get no isnested attribute.
			if (
				column.isHidden() || ((XDProperty)column).isHiddenFromDisplay() 
				|| column.isPointedPseudoPrimaryKey()
				|| ((XDProperty)column).isPrimaryKey()
				|| ((XDProperty)column).isSystem()
				|| ((XDProperty)column).isDerivedExternally()
				|| (_configData.useIsEditable() && ! column.isEditable()) )
				continue;
			else if (((XDProperty)column).isPointer())	
				addPointer(data,column,itemSet,isNested);
			else
				addProperty(data,column,itemSet);
		}
			
		data.addEndTag(T_PROPERTIES);
	}

	private Hashtable getFormAttributes(XDForm form) throws Exception
	{
		Hashtable attributes = new Hashtable();
		attributes.put("clsname",form.getBaseXDClass().getDBName());
		attributes.put("clslabel",form.getBaseXDClass().getLabel());
		attributes.put("formLabel",form.getLabel());
		attributes.put("itemcount",String.valueOf(_model.getItemCount()));
		return attributes;
	}

	private Hashtable getPropertyAttributes(XDFormProperty column) throws Exception
	{
		String parentLabel = null;
		String label = column.getLabel();
		XDDataTypeENC type = ((XDProperty)column).getDisplayType(); 
		XDUOM displayXDUom = ((XDProperty)column).getDisplayXDUOM();
		String displayUom = null;
		if (displayXDUom != null)
			displayUom = displayXDUom.getLabel();


		Hashtable attributes = new Hashtable();
		attributes.put("label",label);
		attributes.put("alias",column.getUniqueIdentificationString());
		attributes.put("dbname",((XDProperty)column).getDBName());
		if (displayUom != null) 
			attributes.put("displayUom",displayUom);
		// isRequired combines the property's own flag with the form's mandatory flag:
		// required=false and mandatory=true gives "true".
		attributes.put("isRequired",(((XDProperty)column).isRequired() || column.isMandatory())+"");
		attributes.put("isRecommended",((XDProperty)column).isRecommended()+"");
		attributes.put("displayType",type.toString()+"");
		attributes.put("isMandatory",column.isMandatory()+"");
		// Only pointed pseudo primary keys are marked non-editable; any other column reaching this
		// point is reported as editable.
		if (column.isPointedPseudoPrimaryKey())
			attributes.put("isEditable","false");
		else
			attributes.put("isEditable","true");
		// For a pointed primary key, the null mark is read from its top pointer property, so every
		// key under one pointer reports the same mark.
		XDProperty propToCheck = column;
		if (((XDProperty)column).isPointedPrimaryKey())
			propToCheck = ((XDProperty)column).getTopPointerXDProperty();
		if (_model.isPropMarkedForNull(propToCheck))
			attributes.put("markedfornull","true");
		else
			attributes.put("markedfornull","false");
		boolean isMarkedForModify = false;
		String value = _xditemSet.getStringValue(0,column);
		// markedformodify can only become true for columns not under a pointer. It is true when
		// row 0 holds a non-empty value, or, for an empty pointer, when the event handler finds
		// primary key values on item 0.
		if (! ((XDProperty)column).isUnderPointer())
		{
			if ( !(value == null || value.equals("")) )
				isMarkedForModify = true;
			else
			{
				if (((XDProperty)column).isPointer())
				{
					BulkUpdateEventHandler eventHandler = (BulkUpdateEventHandler)((BulkUpdateComponent)_handler).getEventHandler();
					boolean hasValues = eventHandler.hasPrimaryKeyValues(column,_xditemSet.getXDItem(0));
					if (hasValues)
						isMarkedForModify = true;
				}
			}
		}
		attributes.put("markedformodify",isMarkedForModify+"");
		attributes.put("isPrefilled",((XDProperty)column).isPrefilled()+"");
		// This attribute comes from isPointedPrimaryKey, while the markedformodify check above
		// uses isUnderPointer.
		attributes.put("isUnderPointer",((XDProperty)column).isPointedPrimaryKey()+"");
		attributes.put("isPointer",((XDProperty)column).isPointer()+"");
		attributes.put("description",UIHelper.getLiteralStringValue(((XDProperty)column).getDescription())+"");
		attributes.put("suggestedVisibleRows",((XDProperty)column).getSuggestedVisibleRows()+"");
		// topPointerAlias lets a nested key name the top-level pointer element it belongs to.
		if (((XDProperty)column).isPointedPrimaryKey())
		{
			XDFormProperty parent = (XDFormProperty)((XDProperty)column).getTopPointerXDProperty();
			attributes.put("topPointerAlias",parent.getUniqueIdentificationString()
);
		}
		// Pointer columns also describe the class they point at.
		if (((XDProperty)column).isPointer())
		{
			XDClass pointedClass = ((XDProperty)column).getPointedAtXDClass();
			attributes.put("pointedClass",pointedClass.getLabel());
			attributes.put("pointedClassDBName",pointedClass.getDBName());
			attributes.put("isPointingToBottomClass",pointedClass.isBottomClass()+"");
		}
		return attributes;
	}

	void addPointer(XMLData data, XDFormProperty column, XDItemSet itemSet, boolean isNested) throws Exception
	{
		Hashtable attributes = getPropertyAttributes(column);
		String value = itemSet.getStringValue(0,column);
		// A missing value is written as an empty string, so the value attribute is always present.
		if (value == null) 
			value = "";
		attributes.put("value",value);
		// isnested is written only when true, so its absence means a top-level pointer.
		if (isNested)
			attributes.put("isnested",isNested+"");

		XDProperty[] pkeys = ((XDProperty)column).getPointedPrimaryKeys(); 
		data.addStartTag(T_PROPERTY,attributes);
	
		// expand to display all primary key properties
		if (pkeys != null && pkeys.length > 0)
		{
			// Each pointed primary key is written inside this pointer's element. A key that is
			// itself a pointer recurses with isNested true, so the element depth follows the chain
			// of pointers.
			for (int i=0; i<pkeys.length; i++)
			{
				XDFormProperty pkey = (XDFormProperty)pkeys[i];	
				if (((XDProperty)pkey).isPointer()) 
				{
					isNested = true;
					addPointer(data,pkey,itemSet,isNested);
				}
				else
					addProperty(data,pkey,itemSet);
			}
		}	
		data.addEndTag(T_PROPERTY);
	}

	void addProperty(XMLData data, XDFormProperty column, XDItemSet itemSet) throws Exception
	{
		String value = itemSet.getStringValue(0,column);
		Hashtable attributes = getPropertyAttributes(column);

    XDUOM currentDisplayUom = null; 
		if (value != null)
		{

			XDUOM displayUom = ((XDProperty)column).getDisplayXDUOM();
			currentDisplayUom = _model.getDisplayUOM(column);
			// When the model's chosen display unit differs by label from the property's default
			// display unit, the value goes through displayUom.convertValue before being written.
			// Units are compared only by label.
			if (displayUom != null && currentDisplayUom != null && 
          !displayUom.getLabel().equals(currentDisplayUom.getLabel()) )
      {
				value = displayUom.convertValue(currentDisplayUom,value);
      }
			attributes.put("value",value);
		}
		else
			attributes.put("value","");
		String helpUrl = ((XDProperty)column).getHelpURL();
		// An absent help URL becomes an empty string; a present one is URL-encoded.
		if (helpUrl == null) helpUrl =""; else helpUrl = UIHelper.encodeURL(helpUrl);
		attributes.put("helpUrl",helpUrl);
		attributes.put("hasValidValues",isValidValuesAvailable(column)+"");	
		data.addStartTag(T_PROPERTY,attributes);
		// Units, then any prefilled values, are nested inside this property's element.
		addUOMs(data,column);
		if (((XDProperty)column).isPrefilled())
			addPrefilledValues(data,column);
		data.addEndTag(T_PROPERTY);
	}

	void addPrefilledValues(XMLData data, XDFormProperty column) throws Exception
	{
		XDVVTypeENC vvType = ((XDProperty)column).getValidValueType(); 
		// Only ENUM and RANGE valid-value types get a prefilled list; any other type returns
		// without writing anything.
		if (!vvType.equals(XDVVTypeENC.ENUM) && !vvType.equals(XDVVTypeENC.RANGE))
		return;	
		
		XDEnumeratedVVSet xdItemSet = ((XDProperty)column).getEnumeratedValidValues(XDVVQueryTypeENC.VALID, true, true);
		xdItemSet.setBatchSize(10);
		xdItemSet.executeQuery();
		
		// If the query reports more than 10 rows, no list is written at all, so a prefilled list
		// holds between 0 and 10 values.
		if (xdItemSet.getNumberOfRows() > 10)
		return;
		
		data.addStartTag(VVS);
		for (int j=0; j<xdItemSet.getNumberOfRows(); j++)
		{
			XDItem xdItem = xdItemSet.getXDItem(j);
			// Each value comes from column 0 of its item and is written as an empty VV element
			// carrying a value attribute.
			String value = xdItem.getStringValue(0);
			Hashtable attributes = new Hashtable();
			attributes.put("value",value);
			data.addStartTag(VV,attributes);
			data.addEndTag(VV);
		}
		data.addEndTag(VVS);
	}

	void addUOMs(XMLData data, XDFormProperty column) throws Exception
	{
		XDUOM[] uoms = ((XDProperty)column).getXDUOMs();
		// A property with no units gets no XDUoms element.
		if (uoms.length == 0)
			return;
		data.addStartTag(T_UOMS);

		// The model's chosen unit takes precedence over the property's default display unit.
		XDUOM displayUOM = _model.getDisplayUOM(column);
		if (displayUOM == null)
			displayUOM = ((XDProperty)column).getDisplayXDUOM();

		for (int i=0; i<uoms.length; i++)
		{
			addUOM(data,uoms[i],displayUOM);
		}
		data.addEndTag(T_UOMS);
	}

	void addUOM(XMLData data, XDUOM uom, XDUOM displayUOM) throws Exception
	{
    Hashtable attributes = new Hashtable();
		attributes.put("label",uom.getLabel());
		// Only the unit whose label matches the display unit gets selected="Yes". displayUOM must
		// be non-null here, or getLabel throws.
		if (uom.getLabel().equals(displayUOM.getLabel()))
			attributes.put("selected","Yes");

		data.addStartTag(T_UOM,attributes);
		data.addEndTag(T_UOM);
	}

	/**
	 * True only if the base class of the item set's form grants create permission.
	 */
	private boolean hasCreatePermissions() throws Exception
	{
		boolean hasCreatePermissions = false;
		XDClass cls = _xditemSet.getXDForm().getBaseXDClass();
		if (cls.hasCreatePermissions())
			hasCreatePermissions = true;
		else
			hasCreatePermissions = false;
		return hasCreatePermissions;
	}

	/**
	 * True only if the base class of the item set's form grants update permission.
	 */
	private boolean hasUpdatePermissions() throws Exception
	{
		boolean hasUpdatePermissions = false;
		XDClass cls = _xditemSet.getXDForm().getBaseXDClass();
		if (cls.hasUpdatePermissions())
			hasUpdatePermissions = true;
		else
			hasUpdatePermissions = false;
		return hasUpdatePermissions;
	}

	/**
	 * True only if the base class of the item set's form grants delete permission.
	 */
	private boolean hasDeletePermissions() throws Exception
	{
		boolean hasDeletePermissions = false;
		XDClass cls = _xditemSet.getXDForm().getBaseXDClass();
		if (cls.hasDeletePermissions())
			hasDeletePermissions = true;
		else
			hasDeletePermissions = false;
		return hasDeletePermissions;
	}

	protected boolean isValidValuesAvailable(XDFormProperty prop) throws XDException
	{
		// The link is offered only when the config enables it. If the config limits it to
		// properties with valid values, a property whose valid-value type is NONE also gets false.
		if (!_configData.isShowVVLink())
			return false;

		if (_configData.isShowVVLinkForValidOnly())
		{
			XDVVTypeENC vvType = ((XDProperty)prop).getValidValueType();
			if (vvType.equals(XDVVTypeENC.NONE))
			return false;
		}
		return true;
	}
}
