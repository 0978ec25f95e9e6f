/*
 * Turns an edit model into the XML that drives an edit page. toXML first writes the item's visible
 * properties: pointers become nested property elements for their primary keys, and plain
 * properties carry their units and short lists of valid values. It then writes optional form and
 * pattern choices, one related-info entry per edit model, and mode and permission flags, followed
 * by session info, alerts and locale. The constructor keeps the model, its item set and the
 * handler's EditConfigData, and every later step reads these shared fields. Everything except
 * session info is written to the XMLData given to the constructor.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDManager;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UIPropertyManager;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class EditXMLData extends ExcaliburXMLData {

	/**
	 * Element names written into the XML; the *S names wrap a list of the matching singular
	 * elements.
	 */
	public static final String T_ITEM = "XDItem";

	public static final String T_UOMS = "XDUoms";

	public static final String T_UOM = "XDUom";

	public static final String T_PROPERTY = "XDProperty";

	public static final String VVS = "ValidValues";

	public static final String VV = "ValidValue";

	public static final String FORMTYPES = "FormTypes";

	public static final String FORMTYPE = "FormType";

	public static final String PATTERNS = "EditPatterns";

	public static final String PATTERN = "EditPattern";

	/**
	 * Element names for the page-level flags that toXML writes, each holding the string "true" or
	 * "false".
	 */
	public static final String IS_MODIFY = "IsModify";

	public static final String IS_MOVE = "IsMove";

	public static final String IS_PUSHPIN = "IsPushPin";

	public static final String DISABLE_PUSHPIN = "IsPushPinDisabled";

	public static final String IS_COMING_FROM_ITEM_SELECTOR = "IsComingFromItemSelector";

	public static final String IS_ANY_EDITMODEL_MODIFIED = "IsAnyEditModelModified";

	public static final String HAS_CREATE_PERMISSIONS = "hasCreatePermissions";
	public static final String HAS_UPDATE_PERMISSIONS = "hasUpdatePermissions";
	public static final String HAS_DELETE_PERMISSIONS = "hasDeletePermissions";
	
	public static final String T_RELATEDINFOS = "RelatedInfos";

	public static final String T_RELATEDINFO = "RelatedInfo";

	/**
	 * Target for all output except session info, which toXML writes to its own argument.
	 */
	private XMLData _data = null;

	/**
	 * Taken from the model once, at construction; addItem reads row 0 of it for every value.
	 */
	private XDItemSet _xditemSet = null;

	private EditModel _model = null;

	private String _stateId = null;

	private String _handlerName = null;

	/**
	 * The handler's config source cast to EditConfigData, so the handler must supply that type or
	 * construction fails with a ClassCastException.
	 */
	protected EditConfigData _configData = null;

	public EditXMLData(XMLData data, EditModel model, String stateId,
	        EditComponent handler, PageRequest request) throws Exception {
		super(handler, request);
		this._handlerName = handler.getComponentName();
		this._configData = (EditConfigData) handler.getConfigDataSource();
		this._stateId = stateId;
		this._model = model;
		this._data = data;
		this._xditemSet = model.getXDItemSet();
	}

	/**
	 * Builds the whole document in a fixed order: item, optional choices, related infos, flags,
	 * session info, alerts, locale. Form and pattern choices are written inline only when configs
	 * are shown but not as a separate page, and patterns are written only inside that branch.
	 */
	public void toXML(XMLData data) throws Exception {
		addItem(_data, _xditemSet);

		if (_configData.isShowConfigs() && !_configData.isShowConfigsAsPage()) {
			createViewSeletion(_data, _model);
			if (_configData.isShowPatterns())
				createPattern(_data, _model);
		}

		addRelatedInfos(_data, _model);
		
		// set is modify
		String tempStr = "false";
		tempStr = (_model.isModify()) ? "true" : "false";
		_data.addString(IS_MODIFY, tempStr);
		
		tempStr = (_model.isMove()) ? "true" : "false";
		_data.addString(IS_MOVE, tempStr);

		// set is pushpin
		tempStr = (_model.isPushpin()) ? "true" : "false";
		_data.addString(IS_PUSHPIN, tempStr);

		// set disable pushpin
		tempStr = (_model.isDisablePushPin()) ? "true" : "false";
		_data.addString(DISABLE_PUSHPIN, tempStr);

		//	set is any model modified
		tempStr = (isAnyEditModelModified())? "true" : "false";
		_data.addString(IS_ANY_EDITMODEL_MODIFIED, tempStr);

		// Check permissions on Item level
		// set hasCreatePermissions
		// set hasUpdatePermissions
		// set hasDeletePermissions
		
		String createPermission = null;
		String updatePermission = null;
		String deletePermission = null;
		
		// When permission checks are off, all three flags are written as "true", so the page
		// allows every action.
		if(_configData.checkPermissions())
		{
		   createPermission = (hasCreatePermissions())? "true" : "false";
		   _data.addString(HAS_CREATE_PERMISSIONS, createPermission);
		   
		   updatePermission = (hasUpdatePermissions())? "true" : "false";
		   _data.addString(HAS_UPDATE_PERMISSIONS, updatePermission);

		   deletePermission = (hasDeletePermissions())? "true" : "false";
		   _data.addString(HAS_DELETE_PERMISSIONS, deletePermission);
		}
		else
		{
		   _data.addString(HAS_CREATE_PERMISSIONS, "true");
		   _data.addString(HAS_UPDATE_PERMISSIONS, "true");
		   _data.addString(HAS_DELETE_PERMISSIONS, "true");
		}
		
		// set  is coming from item selector
		if (_model.isComingFromItemSelector()) {
			// The flag is written only while it is set and is then cleared on the model, so it
			// appears on this render alone.
			_data.addString(IS_COMING_FROM_ITEM_SELECTOR,
			        _model.isComingFromItemSelector() + "");
			_model.setIsComingFromItemSelector(false);
		}

		SessionInfo sessionInfo = new SessionInfo(_stateId, _model
		        .getCancelURL());
		// Session info goes to the method argument, not to _data, which is where every other
		// element is written.
		addSessionInfo(data, sessionInfo);

		Vector alerts = _model.getAlerts();
		Vector exceptions = _model.getExceptions();
		boolean isError = _model.getHasError();
		
		// Alerts are added only when at least one exists; the exceptions and the error flag are
		// passed along with them.
		if (alerts != null && alerts.size() > 0)
			UIHelper.addAlert(_request, alerts, exceptions, isError);

		UIHelper.addLocaleInfo(_data, ((XDBaseConnection) _model
		        .getXDConnection()).getXDLocaleInfo());
	}

	/**
	 * Writes one XDItem element whose children are the form's displayable columns, each output as
	 * a pointer or a plain property. Subordinate properties are included only when the config asks
	 * for them.
	 */
	void addItem(XMLData data, XDItemSet itemSet)
			throws Exception {
		XDForm form = itemSet.getXDForm();

		Hashtable attributes = getItemAttributes(form, itemSet);
		data.addStartTag(T_ITEM, attributes);
		// add the editable record
		XDFormProperty[] columns = null;
		EditConfigData configData = (EditConfigData) ((EditComponent) this._handler)
		        .getConfigDataSource();
		if (configData.isShowSubordinates())
			columns = (XDFormProperty[]) form.getXDFormProperties(true);
		else
			columns = (XDFormProperty[]) form.getXDFormProperties();
		for (int i = 0; i < columns.length; i++) {
			XDFormProperty column = (XDFormProperty) columns[i];
			// A column is skipped when hidden in either way. A system column is also dropped when
			// its label is "Template Key" or "Related Template", while non-system columns pass
			// whatever their label.
			if (!column.isHidden() && !column.isHiddenFromDisplay()) {
				// Skip the system template key properties
				if (!column.isSystem()
				        || (!column.getLabel().equals("Template Key") && !column
				                .getLabel().equals("Related Template"))) {
					boolean isNested = false;
					if (column.isPointer())
						addPointer(data, column, itemSet, isNested);
					else
						addProperty(data, column, itemSet);
				} // if
			} // if
		} // for
		data.addEndTag(T_ITEM);
	}

	/** Reads the XDAPI config file and collects the labels of its entries.
	 * @return Vector containing the labels of the configured databases.
	 * @throws Exception
	 */
	private Vector getLabels() throws Exception {
		XDConfigEntry[] entries = null;
		XDConfigEntry config = null;
		ResourceBundle rb = UIPropertyManager.getProperties();

		String xdApiFileName = rb.getString("XDAPI.ConfigFile");
		File myFile = new File(xdApiFileName);
		Vector labels = new Vector();
		entries = XDManager.readConfig(myFile);
		System.out.println("Available databases:");
		for (int i = 0; i < entries.length; i++) {
			labels.addElement(entries[i].getLabel());
		}

		return labels;
	}

	/**
	 * Builds the attributes of the XDItem element: class names, root flag, form label and optional
	 * pattern and system-field markers. When row 0 of the item set has an object and that object
	 * has an ID, the ID is added as obj_id.
	 */
	private Hashtable getItemAttributes(XDForm form, XDItemSet itemSet)
			throws Exception {
		Hashtable attributes = new Hashtable();
		attributes.put("clsname", form.getBaseXDClass().getDBName());
		attributes.put("clslabel", form.getBaseXDClass().getLabel());
		if (_model.isRootEditModel())
			attributes.put("isRoot", "true");
		else
			attributes.put("isRoot", "false");

		attributes.put("formLabel", form.getLabel());

		if (form.getLastAppliedPattern() != null)
			attributes.put("lastappliedPattern", form.getLastAppliedPattern());

		if (_model.getShowSystemFields())
			attributes.put("showSystemFields", "true");

		boolean hasTwoLevelNestedPointers = false;
		
		XDFormProperty[] columns = null;
		EditConfigData configData = (EditConfigData) ((EditComponent) this._handler)
		        .getConfigDataSource();
		if (configData.isShowSubordinates())
			columns = (XDFormProperty[]) form.getXDFormProperties(true);
		else
			columns = (XDFormProperty[]) form.getXDFormProperties();
		for (int i = 0; i < columns.length; i++) {
			XDFormProperty column = (XDFormProperty) columns[i];
			if (!column.isHidden() && !column.isHiddenFromDisplay()) {
				if (column.isPointer()) {
				}
			}
		}

		XDObject obj = itemSet.getXDObject(0);
		if (obj != null) {
			String objId = obj.getObjectID();
			if (objId != null)
				attributes.put("obj_id", objId);
		}
		
		return attributes;
	}

	/**
	 * Builds the attribute table shared by pointers and plain properties. Booleans are stored as
	 * "true" or "false" strings. isRequired is true when the column is either required or
	 * mandatory.
	 */
	private Hashtable getPropertyAttributes(XDFormProperty column)
			throws Exception {

		XDLocaleInfo localeInfo = ((XDBaseConnection) _model
		        .getXDConnection()).getXDLocaleInfo();
		localeInfo.getBooleanWord(true);
		localeInfo.getBooleanWord(false);

		String parentLabel = null;
		String label = column.getCustomLabel();
		XDDataTypeENC type = column.getDisplayType();
		XDUOM displayXDUom = column.getDisplayXDUOM();

		String displayUom = null;
		if (displayXDUom != null)
			displayUom = displayXDUom.getLabel();
		
		boolean isDerivedExternally = column.isDerivedExternally();

		// A column under a pointer named "User Group Name", whose parent pointer is "Item Owner
		// Group", reports isDerivedExternally as false. This only changes the local variable that
		// feeds the isDerivedExternally attribute; the isEditable checks below read the column
		// directly.
		if (column.isUnderPointer()) {
			XDProperty parentPtr = column.getPointerXDProperty();
			parentLabel = parentPtr.getLabel();
			if (parentLabel != null && label.equals("User Group Name")
			        && parentLabel.equals("Item Owner Group")) {
				isDerivedExternally = false;
			}
		}
		Hashtable attributes = new Hashtable();
		attributes.put("label", label);
		attributes.put("alias", column.getUniqueIdentificationString());
		attributes.put("dbname", column.getDBName());
		if (displayUom != null)
			attributes.put("displayUom", displayUom);
		attributes.put("isSystem", column.isSystem()+"");
		attributes.put("isRequired", (column.isRequired() || column.isMandatory())+"");
		attributes.put("isRecommended", column.isRecommended()+"");
		attributes.put("displayType", type.toString()+"");
		attributes.put("isMandatory", column.isMandatory()+"");

		// isEditable is decided in layers. The base rule depends on useIsEditable; after that, a
		// pointed pseudo primary key, or a pointer whose item is already being edited, forces
		// "false". For example, an editable column that is not derived externally starts as
		// "true", and if its top pointer is in the edited pointers it ends as "false".
		if (_configData.useIsEditable()) {
			if (column.isEditable()
			        && !column.isDerivedExternally()) {
				attributes.put("isEditable", "true");
			} else {
				attributes.put("isEditable", "false");
			}
		} else {
			if (column.isDerivedExternally())
				attributes.put("isEditable", "false");
			else
				attributes.put("isEditable", "true");
		}

		if (column.isPointedPseudoPrimaryKey()) {
			attributes.put("isEditable", "false");
		}

		if (column.isPointer()) {
			if (isPointedItemAvailable(column)) {
				attributes.put("ispointeditemavailable", "true");
				attributes.put("isEditable", "false");
			}
		}

		// For a column nested under pointers, availability is checked on the topmost pointer, so
		// every key under an edited pointer is locked.
		if (column.isUnderPointer()) {
			XDFormProperty parent = (XDFormProperty) column
			        .getTopPointerXDProperty();
			if (isPointedItemAvailable(parent)) {
				attributes.put("ispointeditemavailable", "true");
				attributes.put("isEditable", "false");
			}
		}
		
		// Non-empty only for mandatory pointers; see getMandatoryAliases.
		String mandatoryAliases = getMandatoryAliases(column);

		attributes.put("isDerivedExternally", isDerivedExternally
		                + "");
		attributes.put("isPrefilled", column.isPrefilled() + "");
		attributes.put("isPrimaryKey", column.isPrimaryKey() + "");
		attributes.put("isUnderPointer", column.isUnderPointer() + "");
		attributes.put("isPointer", column.isPointer() + "");
		attributes.put("mandatoryAliases", mandatoryAliases);
		
		attributes.put("description", UIHelper
		        .getLiteralStringValue(column.getDescription())
		        + "");
		attributes.put("suggestedVisibleRows", column.getSuggestedVisibleRows() + "");

		if (column.isUnderPointer()) {
			XDFormProperty parent = (XDFormProperty) column
			        .getTopPointerXDProperty();
			attributes
			        .put("topPointerAlias", parent.getUniqueIdentificationString());
		}

		// Pointer columns also name their target class, so the page can tell whether the target
		// has no subclasses.
		if (column.isPointer()) {
			XDClass pointedClass = column.getPointedAtXDClass();
			attributes.put("pointedClass", pointedClass.getLabel());
			attributes.put("pointedClassDBName", pointedClass.getDBName());
			attributes.put("isPointingToBottomClass", pointedClass.isBottomClass() + "");
		}
		
		return attributes;
	}

	/**
	 * Writes a pointer as an XDProperty element with its primary keys as child properties,
	 * recursing for keys that are themselves pointers. A missing value is written as "0". The
	 * pointer type is "regular" when it has keys and "nopkeys" otherwise.
	 */
	void addPointer(XMLData data, XDFormProperty column, XDItemSet itemSet,
			boolean isNested) throws Exception {
		Hashtable attributes = getPropertyAttributes(column);

		String value = itemSet.getStringValue(0, column);
		if (value == null)
			value = "0";
		attributes.put("value", value);
		if (isNested)
			attributes.put("isnested", isNested + "");

		// The pointer type depends on whether the pointer has primary keys
		XDProperty[] pkeys = column.getPrimaryKeys();
		if (pkeys != null && pkeys.length > 0)
			attributes.put("pointertype", "regular");
		else
			attributes.put("pointertype", "nopkeys");

		data.addStartTag(T_PROPERTY, attributes);

		// Get all prikeys and add it as subordinate
		if (pkeys != null && pkeys.length > 0) {
			for (int i = 0; i < pkeys.length; i++) {
				XDFormProperty pkey = (XDFormProperty) pkeys[i];
				// Once a key is a pointer, isNested stays true for the rest of this loop, so each
				// later pointer key is also marked nested.
				if (pkey.isPointer()) {
					// Nested for primary key objects
					isNested = true;
					addPointer(data, pkey, itemSet, isNested);
				} else
					addProperty(data, pkey, itemSet);
			}
		}
		data.addEndTag(T_PROPERTY);
	}

	/**
	 * Writes a plain property with its value, help link, valid-values marker, units and, when
	 * prefilled, its short valid-value list. When the value is null, no value attribute is written
	 * at all, unlike addPointer, which writes "0".
	 */
	void addProperty(XMLData data, XDFormProperty column, XDItemSet itemSet)
			throws Exception {

		Hashtable attributes = getPropertyAttributes(column);
		String value = itemSet.getStringValue(0, column);
		XDUOM currentDisplayUom = null;
		if (value != null) {
			XDUOM displayUom = column.getDisplayXDUOM();
			currentDisplayUom = this._model.getDisplayUOM(column);
			// Conversion happens only when both units exist and their labels differ. For example,
			// if the column's display unit and the model's current unit have different labels,
			// convertValue is called on the column's unit with the model's unit and the raw value.
			if (displayUom != null && currentDisplayUom != null
			        && !displayUom.getLabel()
			                .equals(currentDisplayUom.getLabel())) {
				value = displayUom.convertValue(currentDisplayUom, value);
			}// if
			attributes.put("value", value);
		} // if

		String helpUrl = column.getHelpURL();
		if (helpUrl == null)
			helpUrl = "";
		else
			helpUrl = UIHelper.encodeURL(helpUrl);
		// A missing help URL is written as an empty string so the attribute is always present;
		// otherwise it is URL-encoded.
		attributes.put("helpUrl", helpUrl);
		  
		attributes.put("hasValidValues", isValidValuesAvailable(column) + "");

		// add property
		data.addStartTag(T_PROPERTY, attributes);
		
		//add UOMs
		addUOMs(data, column);
		
		// Add valid values if property is prefilled
		if(column.isPrefilled())
			addPrefilledValues(data, column);
		
		// end property
		data.addEndTag(T_PROPERTY);
	}
	
	/**
	 * Lists valid values inline only for ENUM or RANGE types, and only when the query reports at
	 * most 10 rows. With 12 rows nothing is written; with 3 rows a ValidValues element holds 3
	 * ValidValue children, each taking column 0 of its row.
	 */
	void addPrefilledValues(XMLData data, XDFormProperty column) throws Exception {
		XDVVTypeENC vvType = column
        .getValidValueType();
		
		if(vvType.equals(XDVVTypeENC.ENUM) || vvType.equals(XDVVTypeENC.RANGE)) {
			
			XDEnumeratedVVSet xdItemSet = (XDEnumeratedVVSet) column
	                .getEnumeratedValidValues(XDVVQueryTypeENC.VALID,
	                        true, true);
	        xdItemSet.setBatchSize(10);
	        xdItemSet.executeQuery();
	
	        if(xdItemSet.getNumberOfRows() > 10)
	        	return;
	        
	        data.addStartTag(VVS);
	        
			XDItem xdItem = null;
			for(int j=0; j<xdItemSet.getNumberOfRows(); j++)
			{
				xdItem = xdItemSet.getXDItem(j);
				String value = xdItem.getStringValue(0);
				Hashtable attributes = new Hashtable();
	            attributes.put("value", value);	            
				data.addStartTag(VV, attributes);
				data.addEndTag(VV);
			}
			data.addEndTag(VVS);
		}		
	}

	/**
	 * Writes nothing when the column has no units. Otherwise each unit is listed, and the model's
	 * chosen unit is preferred over the column's own display unit for marking the selection.
	 */
	void addUOMs(XMLData data, XDFormProperty column) throws Exception {
		
		XDUOM[] uoms = column.getXDUOMs();
		if(uoms.length == 0)
			return;
		
		data.addStartTag(T_UOMS);
		
		XDUOM displayUOM = this._model.getDisplayUOM(column);
		if (displayUOM == null)
			displayUOM = column.getDisplayXDUOM();
		
		for(int i = 0; i < uoms.length; i ++) {
			addUOM(data, uoms[i], displayUOM);
		}
		
		data.addEndTag(T_UOMS);
	}
	
	/**
	 * Marks a unit as selected by comparing labels; only a match adds the attribute, and other
	 * units carry no selected attribute at all.
	 */
	void addUOM(XMLData data, XDUOM uom, XDUOM displayUOM) 
	throws Exception {
		
		Hashtable attributes = new Hashtable();
		attributes.put("label", uom.getLabel());
		if(uom.getLabel().equals(displayUOM.getLabel()))
            attributes.put("selected", "Yes");
        
		data.addStartTag(T_UOM, attributes);
		data.addEndTag(T_UOM);
	}

	/**
	 * Lists the model's distinct form descriptors as FormType choices, returning early when the
	 * model has none. Compound forms are listed only when the config allows them. A choice is
	 * selected when its label equals the current form name.
	 */
	protected void createViewSeletion(XMLData data, EditModel model)
			throws XDException {
		Vector currentViewTypes;
		currentViewTypes = model.getUniqueXDFormDescriptors();

		if (currentViewTypes == null)
			return;

		String browseViewName = model.getCurrentXDFormName();
		int numViewTypes = currentViewTypes.size();
		data.addStartTag(FORMTYPES);

		for (int v = 0; v < numViewTypes; v++) {
			XDFormDescriptor formds = (XDFormDescriptor) currentViewTypes
			        .elementAt(v);
			if (_configData.isShowCompoundConfigs()
			        || !formds.isCompound()) {
				Hashtable ht = new Hashtable();
				ht.put("label", formds.getLabel());
				ht.put("name", formds.getName());
				if (formds.getLabel().equals(browseViewName))
					ht.put("selected", "Yes");
				else
					ht.put("selected", "No");
				data.addStartTag(FORMTYPE, ht);
				data.addEndTag(FORMTYPE);
			}
		}

		data.addEndTag(FORMTYPES);
	}

	/**
	 * Writes a fixed "None" pattern first, then one entry per pattern descriptor of the current
	 * form. An entry is selected when its label equals the model's current pattern; a null current
	 * pattern leaves every descriptor entry unselected. Nothing is written when the form returns a
	 * null descriptor array.
	 */
	protected void createPattern(XMLData data, EditModel model)
			throws XDException {
		XDForm xdForm = model.getXDItemSet().getXDForm();
		XDPatternDescriptor[] patternDescArray = null;
		patternDescArray = xdForm.getXDPatternDescriptors();

		if (patternDescArray == null)
			return;
		data.addStartTag(PATTERNS);
		String patterNone = "None";
		Hashtable ht = new Hashtable();
		ht.put("patternName", patterNone);
		ht.put("patternLabel", patterNone);

		data.addStartTag(PATTERN, ht);
		data.addEndTag(PATTERN);
		String currentPattern = model.getCurrentPattern();
		int numPatterns = patternDescArray.length;
		for (int v = 0; v < numPatterns; v++) {
			// The same table is reused for each entry, so it is cleared to drop the previous
			// entry's keys, including "selected".
			ht.clear();
			String patternName = patternDescArray[v].getName();
			String patternLabel = patternDescArray[v].getLabel();
			ht.put("patternName", patternName);
			ht.put("patternLabel", patternLabel);
			if (currentPattern != null && currentPattern.equals(patternLabel))
				ht.put("selected", "Yes");
			else
				ht.put("selected", "No");
			data.addStartTag(PATTERN, ht);
			data.addEndTag(PATTERN);
		}
		data.addEndTag(PATTERNS);
	}

	/**
	 * Writes one RelatedInfo per model returned by getAllEditModels, in that order. With debug
	 * output on, the elapsed time is logged at level 5.
	 */
	protected void addRelatedInfos(XMLData data, EditModel editModel)
			throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(_request, "Start EditXMLData->addRelatedInfos()",
			        5);
		long starttime = System.currentTimeMillis();

		data.addStartTag(T_RELATEDINFOS);
		Vector allEditModels = editModel.getAllEditModels();
		for (int i = 0; i < allEditModels.size(); i++) {
			EditModel curEditModels = (EditModel) allEditModels.elementAt(i);
			addRelatedInfo(data, curEditModels);
		}
		data.addEndTag(T_RELATEDINFOS);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(_request,
			        "End EditXMLData->addRelatedInfos(): Total Time: " + diff
			                + " milliseconds", 5);
	}

	/**
	 * Each entry carries the model's state and root flag. Its label is the form's custom tab label
	 * when one exists, and the base class label otherwise.
	 */
	protected void addRelatedInfo(XMLData data, EditModel editModel)
			throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(_request, "Start EditXMLData->addRelatedInfo()",
			        5);
		long starttime = System.currentTimeMillis();
		Hashtable attributes = new Hashtable();
		attributes.put("state", editModel.getState());
		if (editModel.isRootEditModel())
			attributes.put("isroot", "true");
		else
			attributes.put("isroot", "false");

		XDForm xdForm = editModel.getXDItemSet().getXDForm();
		String displayLabel = xdForm.getBaseXDClass().getLabel();
		if (xdForm.getCustomTabLabel() != null)
			displayLabel = xdForm.getCustomTabLabel();
		attributes.put("label", displayLabel);
		data.addStartTag(T_RELATEDINFO, attributes);
		data.addEndTag(T_RELATEDINFO);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(_request,
			        "End EditXMLData->addRelatedInfo(): Total Time: " + diff
			                + " milliseconds", 5);
	}

	/**
	 * True when any edited pointer of the model has the same object ID as the given property; the
	 * loop returns at the first match and is linear in the number of edited pointers.
	 */
	protected boolean isPointedItemAvailable(XDFormProperty prop)
			throws Exception {
		Hashtable editedPointers = this._model.getEditedPointers();
		Enumeration enumeration = editedPointers.elements();
		while (enumeration.hasMoreElements()) {
			XDProperty editedPointer = (XDProperty) enumeration.nextElement();
			if (editedPointer.getObjectID().equals(prop.getObjectID())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True as soon as one model among all edit models reports a change; an empty list gives false.
	 */
	private boolean isAnyEditModelModified() throws Exception {
		Vector allModels = this._model.getAllEditModels();
		for (int i = 0; i < (allModels.size()); i++) {
			EditModel child = (EditModel) allModels.elementAt(i);
			if (child.isModified())
				return true;
		}//for
		return false;
	}//isAnyEditModelModified
	
	/** 
	 * This method checks if the user has permissions to create the edit model.
	 * 
	 */
	private boolean hasCreatePermissions() throws Exception
	{
		boolean hasCreatePermissions = false;
		Vector allModels = this._model.getAllEditModels();
		for (int i = 0; i < (allModels.size()); i++) {
			EditModel child = (EditModel) allModels.elementAt(i);
			XDClass cls = child.getXDItemSet().getXDForm().getBaseXDClass();
			
	        if (cls.hasCreatePermissions())
				hasCreatePermissions = true;
			else
				return false;
		}//for
		return hasCreatePermissions;
	}//hasCreatePermissions
	
	/** 
	 * This method checks if the user has permissions to update the edit model
	 * 
	 */
	private boolean hasUpdatePermissions() throws Exception
	{
		boolean hasUpdatePermissions = false;
		Vector allModels = this._model.getAllEditModels();
		for (int i = 0; i < (allModels.size()); i++) {
			EditModel child = (EditModel) allModels.elementAt(i);
			XDClass cls = child.getXDItemSet().getXDForm().getBaseXDClass();
			
	        if (cls.hasUpdatePermissions())
				hasUpdatePermissions = true;
			else
				return false;
		}//for
		return hasUpdatePermissions;
	}//hasUpdatePermissions

	/** 
	 * This method checks if the user has permissions to delete the edit model
	 * 
	 */
	private boolean hasDeletePermissions() throws Exception
	{
		boolean hasDeletePermissions = false;
		Vector allModels = this._model.getAllEditModels();
		for (int i = 0; i < (allModels.size()); i++) {
			EditModel child = (EditModel) allModels.elementAt(i);
			XDClass cls = child.getXDItemSet().getXDForm().getBaseXDClass();
			
	        if (cls.hasDeletePermissions())
				hasDeletePermissions = true;
			else
				return false;
		}//for
		return hasDeletePermissions;
	}//hasDeletePermissions

	
	
	/**
	 * The link is off entirely unless the config enables it. In valid-only mode, columns whose
	 * valid-value type is NONE get no link; in every other case the link is shown.
	 */
	protected boolean isValidValuesAvailable(XDFormProperty prop) throws XDException {
		if (!this._configData.isShowVVLink())
			return false;
		else if (this._configData.isShowVVLinkForValidOnly()) {
			XDVVTypeENC vvType = prop.getValidValueType();
			if (vvType.equals(XDVVTypeENC.NONE))
				return false;
		}//else if
		
		return true;
	}
	
	/**
	 * Returns the aliases of the keys that must be filled for a mandatory pointer, each followed
	 * by "|", for example "a|b|". Keys that are themselves pointers are expanded one level into
	 * their own non-pointer keys, and deeper pointers are dropped. Any other column gives an empty
	 * string.
	 */
	public String getMandatoryAliases(XDFormProperty prop) throws XDException {
		String mandatoryAliases = "";
		if(prop.isPointer() && prop.isMandatory()) {
			XDProperty[] ppks = prop.getPointedPrimaryKeys();
			for(int j=0; j < ppks.length; j++) {

				// Nested pointer: collect the keys of the pointed primary keys
				XDFormProperty ppk = (XDFormProperty) ppks[j];
				if(ppk.isPointer()) {
					XDProperty[] ppks2 = ppk.getPointedPrimaryKeys();
					for(int k=0; k < ppks2.length; k++) {
						XDFormProperty ppk2 = (XDFormProperty) ppks2[k];
						
						// Exclude the pointer properties
						if(!ppk2.isPointer()) {
							mandatoryAliases += ppk2.getUniqueIdentificationString() + "|";
						}
					}
				} else {
					String alias = ppk.getUniqueIdentificationString();
					mandatoryAliases += alias + "|";
				}
			}
		}
		return mandatoryAliases;
	}
}
