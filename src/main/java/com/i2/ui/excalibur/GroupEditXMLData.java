/*
 * Builds the XML tree for a group edit page, where several items are shown together as a grid. The
 * grid is transposed: each visible form property becomes a Row element, and inside it there is one
 * XDProperty element per item. toXML drives the whole output in a fixed order: the grid first,
 * then the optional view and pattern lists, page flags and permission flags, a Header with per-row
 * status, session info, alerts and locale info. getPropertyAttributes supplies the property
 * metadata shared by addProperty and addPointer, and pointer properties recurse into their primary
 * keys. The content comes from the GroupEditModel and GroupEditConfigData captured at
 * construction, and toXML also clears the model's alert and error-row state as it consumes them.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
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
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class GroupEditXMLData extends ExcaliburXMLData
{
  /**
   * Element and attribute names used in the generated XML. T_ITEM ("Row") wraps one property's
   * values across all items rather than one item's values.
   */
  public static final String T_ITEM = "Row";
  public static final String T_ITEMS = "Rows";
  public static final String T_UOMS = "XDUoms";
  public static final String T_UOM = "XDUom";
  public static final String T_PROPERTY = "XDProperty";
  public static final String VVS = "ValidValues";
  public static final String VV = "ValidValue";
  public static final String FORMTYPES = "FormTypes";
  public static final String FORMTYPE = "FormType";
  public static final String PATTERNS = "EditPatterns";
  public static final String PATTERN = "EditPattern";
  public static final String HEADER = "Header";
  public static final String IS_PUSHPIN = "IsPushPin";
  public static final String DISABLE_PUSHPIN = "IsPushPinDisabled";
  public static final String T_RELATEDINFOS = "RelatedInfos";
  public static final String T_RELATEDINFO = "RelatedInfo";
	/**
	 * Target tree for everything toXML writes, except session info, which goes to toXML's own
	 * argument.
	 */
	private XMLData _data =null;
	/**
	 * Item set read from the model once, at construction; the rows and the form for the grid and
	 * the header come from it.
	 */
	private XDItemSet _xditemSet =null;
	private GroupEditModel _model =null;
	private String _stateId = null;
	private String _handlerName = null;
  /**
   * Display options that decide which optional sections and flags are written. The cast in the
   * constructor throws ClassCastException if the handler's config source is another type.
   */
  protected GroupEditConfigData _configData = null;

  public GroupEditXMLData(XMLData data, GroupEditModel model, String stateId, GroupEditComponent handler, PageRequest request) throws Exception
  {
		super(handler, request);
		_handlerName = handler.getComponentName();    
		_configData = (GroupEditConfigData) handler.getConfigDataSource();
		_stateId = stateId;
		_model = model;
		_data = data;
		_xditemSet = model.getXDItemSet();
  }

	public void toXML(XMLData data) throws Exception
	{
		XDForm form = _xditemSet.getXDForm();

			// The grid is written before any other section, so it comes first in the tree.
			addItem(_data, _xditemSet, form);
      //if property is true, return the list of item form versions
		  if (_configData.isShowConfigs() && !_configData.isShowConfigsAsPage())
		  {
		    // The view list is written only when configurations are shown inline rather than as a
		    // separate page. Patterns sit inside that check, so isShowPatterns alone adds nothing.
		    createViewSeletion(_data, _model);
        if (_configData.isShowPatterns())
        {
          createPattern(_data, _model);
        }
		  }
    // Each model flag becomes the literal string "true" or "false".
    String pushPinStr = _model.isPushpin()? "true": "false";
    _data.addString(IS_PUSHPIN, pushPinStr);
    String pushPinDisable = _model.isDisablePushPin()? "true": "false";
    _data.addString(DISABLE_PUSHPIN, pushPinDisable);
    String formModified = _model.isFormModified()? "true": "false";
    _data.addString("isFormModified", formModified);
    XDClass cls = _model.getXDItemSet().getXDForm().getBaseXDClass();

    // When permission checks are off, all three flags are written as "true" regardless of the
    // class.
    if(_configData.checkPermissions())
    {
		  _data.addString("hasCreatePermissions", cls.hasCreatePermissions()+"");
		  _data.addString("hasUpdatePermissions", cls.hasUpdatePermissions()+"");
		  _data.addString("hasDeletePermissions", cls.hasDeletePermissions()+"");
    }
    else
    {
      _data.addString("hasCreatePermissions", "true");
      _data.addString("hasUpdatePermissions", "true");
      _data.addString("hasDeletePermissions", "true");
    }

    addRowInfo(_data, form, _xditemSet);

    // Session info goes to the data argument, not to _data.
    SessionInfo sessionInfo = new SessionInfo(_stateId, _model.getCancelURL());
		addSessionInfo(data, sessionInfo);

		// The alert state is captured in locals before resetAlert is called on the model. An alert
		// is added to the request only when the alerts vector is non-empty.
		Vector alerts = _model.getAlerts();
		Vector exceptions = _model.getExceptions();
		boolean isError = _model.getHasError();

		_model.resetAlert();
		if(alerts!= null && alerts.size() > 0)
		{
  		UIHelper.addAlert(_request, alerts, exceptions, isError);
    }

		UIHelper.addLocaleInfo(_data, ((XDBaseConnection)_model.getXDConnection()).getXDLocaleInfo());
	}

	/**
	 * Writes a Header element carrying class-level attributes, then one empty RowHeader per item.
	 * Each RowHeader combines getRowAttributes with the model's edit operation, edit status,
	 * delete mark, item mark and notes and attachments flags.
	 */
	void addRowInfo(XMLData data, XDForm form, XDItemSet itemSet) throws Exception
	{
		Hashtable attributes = getRowsAttributes(form, itemSet);

		data.addStartTag(HEADER, attributes);
		int rows = itemSet.getNumberOfRows();

		for(int i = 0; i < rows; ++i)
		{
			attributes = getRowAttributes(itemSet, i);
			XDEditOperationENC editOperation = _model.getEditOperation(itemSet.getXDItem(i));
			boolean edited = _model.getEditStatus(itemSet.getXDItem(i));
			boolean markedForDelete = _model.getMarkedForDelete(itemSet.getXDItem(i));
			boolean markItem = _model.isItemMarked(itemSet.getXDItem(i));
			boolean hasNotes = false;
			boolean hasAttachments = false;
			// Notes and attachments are looked up only for items that already have an object ID.
			// Items without one keep both flags at false.
			if(((XDObject)itemSet.getXDItem(i)).getObjectID() != null)
			{
			   hasNotes = _model.hasNotes(itemSet.getXDItem(i));
			   hasAttachments = _model.hasAttachments(itemSet.getXDItem(i));
			}

			Integer index = new Integer(i);

			// The editoperation attribute is left out entirely when the model has no operation for
			// the item.
			if(editOperation!= null)
				attributes.put("editoperation", editOperation.toString());

			attributes.put("edited", edited+"");
			attributes.put("markedfordelete", markedForDelete+"");
			attributes.put("isitemmarked", markItem+"");
			attributes.put("hasNotes", hasNotes+"");
			attributes.put("hasAttachments", hasAttachments+"");

			data.addStartTag("RowHeader", attributes);
			data.addEndTag("RowHeader");
		}

		data.addEndTag(HEADER);
		// getRowAttributes has read the error row index for every row above. Clearing it
		// afterwards means the forced error marker appears in one rendering only.
		_model.setErrorRowIndex(null);
	}


	/**
	 * Writes the transposed grid. Subordinate properties are included when configured, and each
	 * visible column produces a Row holding one entry per item. With 3 items and a plain column,
	 * the labels flag is on only for item 0 and the UOMs flag is on only for item 2.
	 */
	void addItem(XMLData data, XDItemSet itemSet, XDForm form) throws Exception
	{
		int rows = itemSet.getNumberOfRows();
		int columnCount = 0;

		XDFormProperty[] columns =  null;
    GroupEditConfigData configData = (GroupEditConfigData) ((GroupEditComponent) _handler).getConfigDataSource();
    if (configData.isShowSubordinates())
    {
      columns = form.getXDFormProperties(true);// include subordinate property
    }
    else
    {
      columns = form.getXDFormProperties();
    }
		data.addStartTag(T_ITEMS);

		for( int i = 0; i < columns.length; ++i)
		{
			// Skips properties that are hidden or hidden from display, and system properties whose
			// label is exactly "Template Key" or "Related Template".
			XDFormProperty column = (XDFormProperty) columns[i];
      //Some hidden properties are not hidden from this api
      if (((XDProperty)column).isHidden() ||
          ((XDProperty)column).isHiddenFromDisplay() ||
          (((XDProperty)column).isSystem() && (column.getLabel().equals("Template Key") || column.getLabel().equals("Related Template"))))
      {
        continue;
      }
      // Always false at this level; nesting is set only inside addPointer's recursion into pointer
      // keys.
      boolean isNested = false;
			data.addStartTag(T_ITEM);
      boolean showLabels = true;
      boolean showUOMs = false;
			for(int j = 0; j < rows; ++j)
			{
			   XDItem item = itemSet.getXDItem(j);
         // Once set on the last item, showUOMs stays true, but no later item exists in this
         // column.
         if (j==(rows-1))
         {
           showUOMs = true; //put out uoms on the last item
         }
         if (((XDProperty)column).isPointer())
        {
          //put out the first row twice.
          for (int k =0; k<2; k++)
          {
            // For the first item, a pointer column is written twice: once with labels and once
            // without. Every later item takes only the k==1 branch. With 3 items this yields 4
            // XDProperty elements: row 0 labelled, row 0 unlabelled, row 1 and row 2.
            if (k==0 && showLabels)
            {
              addPointer(data, column, item, j, isNested, showLabels, showUOMs, i);
            }
            else if (k==1)
            {
              showLabels = false;
              addPointer(data, column, item, j, isNested, showLabels, showUOMs, i);
            }
          }
        }
			  else
        {
          // The last argument is i, the position in the full columns array, skipped properties
          // included. It reaches the XML as columnCount.
          addProperty(data, column, item, j, showLabels, showUOMs, i);
        }
        showLabels = false;
			}
			data.addEndTag(T_ITEM);
		}
		data.addEndTag(T_ITEMS);
	}


	private Vector getLabels() throws Exception
	{
    ResourceBundle rb = UIPropertyManager.getProperties();
    String xdApiFileName = rb.getString("XDAPI.ConfigFile");

		File myFile = new File(xdApiFileName);
		Vector labels = new Vector();

		XDConfigEntry config = null;
		XDConfigEntry[] entries = null;

		entries = XDManager.readConfig(myFile);

		for(int i =0; i < entries.length; ++i)
		{
			labels.addElement(entries[i].getLabel());
		}

		return labels;
	}
	/**
	 * Builds the Header attributes: the base class's DB name and label, optional display flags, a
	 * column count and whether the query class is a bottom class.
	 */
	private Hashtable getRowsAttributes(XDForm form, XDItemSet itemSet) throws Exception
	{
		Hashtable attributes = new Hashtable();
		attributes.put("clsname", form.getBaseXDClass().getDBName());
		attributes.put("clslabel", form.getBaseXDClass().getLabel());

    // These two flags are added only when true; when false they are left out rather than written
    // as "false".
    if (_model.getShowSystemFields())
    {
      attributes.put("showSystemFields", "true");
    }
    if (_model.getShowNotesAndAttachments())
    {
      attributes.put("showNotesAndAttachments", "true");
    }

    boolean hasTwoLevelNestedPointers = false;
    XDFormProperty[] columns =  null;
    GroupEditConfigData configData = (GroupEditConfigData) ((GroupEditComponent) _handler).getConfigDataSource();
    if (configData.isShowSubordinates())
    {
      columns = form.getXDFormProperties(true);// include subordinate property
    }
    else
    {
      columns = form.getXDFormProperties();
    }

    for( int i = 0; i < columns.length; ++i)
    {
      XDFormProperty column = (XDFormProperty) columns[i];
      if (!((XDProperty)column).isHidden() && !((XDProperty)column).isHiddenFromDisplay()
          && ((XDProperty)column).isPointer())
      {
      }
    }

		// ColumnCount is the item count plus 2; for example, 4 items give "6".
		attributes.put("ColumnCount", (itemSet.getNumberOfRows()+2)+"");
    // Uses the form's query class here, unlike the base class used for the names above.
    attributes.put("isbottomclass", form.getQueryXDClass().isBottomClass()+"");

		return attributes;
	}

	/**
	 * Builds one RowHeader's attributes. An exception status of FAILED takes precedence, giving
	 * iserror and the exception's message. Otherwise a row alert gives iserror or isalert,
	 * depending on getHasRowError, along with the alert text. Finally, a stored error row equal to
	 * this index forces iserror regardless.
	 */
	private Hashtable getRowAttributes(XDItemSet itemSet, int index) throws Exception
	{
		Hashtable attributes = new Hashtable();
		XDObject obj = itemSet.getXDObject(index);
		if(obj != null)
		{
			String objId = obj.getObjectID();
			// obj_id is written only when both the object and its ID exist; index is always
			// written.
			if(objId != null)
        attributes.put("obj_id", objId);
		}

		attributes.put("index", index+"");

		String strErrorRow = _model.getErrorRowIndex();
		XDEditStatusENC editStatus = itemSet.getEditStatus(index);
    String rowAlert = _model.getRowAlert(index+"");
		if(editStatus == XDEditStatusENC.FAILED)
		{
			attributes.put("iserror", "true");
			XDException ex = itemSet.getEditXDException(index);
		  // The message is localized to the locale of the model's connection.
		  String errMsg = ex.getLocalizedMessage(((XDBaseConnection)_model.getXDConnection()).getXDLocaleInfo().getLocale());
			attributes.put("errmsg", errMsg);

		}
    else if(rowAlert != null)
    {
      boolean iserror = _model.getHasRowError(index+"");
      if(iserror)
        attributes.put("iserror", "true");
      else
        attributes.put("isalert", "true");
			attributes.put("errmsg", rowAlert);
    }

		if(strErrorRow != null)
		{
			// The stored index must be a decimal integer string, or parseInt throws
			// NumberFormatException. For example, "2" marks only the row whose index is 2.
			int row = Integer.parseInt(strErrorRow);
			if(row == index)
				attributes.put("iserror", "true");
		}

		return attributes;
	}

	/**
	 * Collects the metadata shared by every XDProperty element: label, alias, DB name, type,
	 * flags, editability, mandatory aliases, pointer details and the top pointer alias for nested
	 * properties.
	 */
	private Hashtable getPropertyAttributes(XDFormProperty column) throws Exception
	{
		XDLocaleInfo localeInfo = ((XDBaseConnection)_model.getXDConnection()).getXDLocaleInfo();
		String trueWord = localeInfo.getBooleanWord(true);
		String falseWord = localeInfo.getBooleanWord(false);
    String parentLabel = null;

    String label = column.getLabel();
    XDDataTypeENC type = ((XDProperty)column).getDisplayType();
    XDUOM displayXDUom = ((XDProperty) column).getDisplayXDUOM();
    String displayUom = null;
    // displayUom is written only when the property has a display UOM.
    if (displayXDUom != null)
    {
      displayUom = displayXDUom.getLabel();
    }

    //by default derived externally property will be disabled.
    boolean isDerivedExternally = ((XDProperty) column).isDerivedExternally();

    // the user group name under the item owner group pointer is not treated as derived externally
    if (((XDProperty)column).isUnderPointer())
    {
      XDProperty parentPtr = ((XDProperty)column).getPointerXDProperty();
      parentLabel = parentPtr.getLabel();
      // An exact label match on the property and its direct parent pointer clears the
      // derived-externally flag for this one case.
      if (parentLabel != null && label.equals("User Group Name")
          && parentLabel.equals("Item Owner Group"))
      {
        isDerivedExternally = false;
      }
    }

		Hashtable attributes = new Hashtable();

		attributes.put("label", label);
		attributes.put("alias", column.getUniqueIdentificationString());
	  attributes.put("dbname", ((XDProperty) column).getDBName());
    if (displayUom != null)
    {
      attributes.put("displayUom", displayUom);
    }
		attributes.put("isSystem", ((XDProperty)column).isSystem()+"");
		// A property counts as required if the property itself is required or the form marks it
		// mandatory.
		attributes.put("isRequired", (((XDProperty)column).isRequired() || column.isMandatory())+"");
    attributes.put("isRecommended", (((XDProperty)column).isRecommended())+"");
    attributes.put("displayType", type.toString()+"");
    if (_configData.useIsEditable())
    {
      if (column.isEditable() && !((XDProperty)column).isDerivedExternally())
      {
          attributes.put("isEditable", "true");
      }
      else
      {
        attributes.put("isEditable", "false");
      }
    }
    else
    {
      //only disable external derived properties
      if (((XDProperty)column).isDerivedExternally())
      {
        attributes.put("isEditable", "false");
      }
      else
      {
        attributes.put("isEditable", "true");
      }
    }
    // This is an empty string unless the property is a mandatory pointer.
    String mandatoryAliases = getMandatoryAliases(column);
    attributes.put("mandatoryAliases", mandatoryAliases);
		attributes.put("isDerivedExternally", isDerivedExternally+"");
		attributes.put("isPrefilled", ((XDProperty)column).isPrefilled()+"");
    attributes.put("isMandatory", column.isMandatory()+"");
    attributes.put("isPrimaryKey", ((XDProperty)column).isPrimaryKey()+"");
    attributes.put("isUnderPointer", ((XDProperty)column).isUnderPointer()+"");
    attributes.put("isPointer", ((XDProperty)column).isPointer() +"");
    attributes.put("description", UIHelper.getLiteralStringValue(((XDProperty)column).getDescription()) +"");
    attributes.put("suggestedVisibleRows", ((XDProperty)column).getSuggestedVisibleRows() +"");
    if(((XDProperty)column).isUnderPointer())
	{
		// Uses the topmost enclosing pointer, not the direct parent pointer read for the label
		// check above.
		XDFormProperty parent = (XDFormProperty)((XDProperty)column).getTopPointerXDProperty();
	    attributes.put("topPointerAlias", parent.getUniqueIdentificationString());
    }

    if(((XDProperty)column).isPointer())
    {
      XDClass pointedClass = ((XDProperty)column).getPointedAtXDClass();
      attributes.put("pointedClass", pointedClass.getLabel());
      attributes.put("pointedClassDBName", pointedClass.getDBName());
    }
    //pointed pseudo primary key is never editable
    if (column.isPointedPseudoPrimaryKey())
    {
 			// Applied last, so it overrides both editability branches above.
 			attributes.put("isEditable", "false");
    } 
		return attributes;
	}


  /**
   * Opens an XDProperty element for a pointer and, before closing it, nests one child element per
   * primary key. Keys that are pointers recurse with isNested true; the others go through
   * addProperty. For a pointer P with a plain key A and a pointer key Q whose key is B, the result
   * is P{A, Q[isnested]{B}}.
   */
  void addPointer(XMLData data, XDFormProperty column,  XDItem item, int rowIndex, boolean isNested, boolean showLabels, boolean showUOMs, int columnCount) throws Exception
	{
		Hashtable attributes = getPropertyAttributes(column);
		String value = item.getStringValue(column);
    if (value == null)
    {
      // A missing pointer value is written as "0" rather than left out.
      value = "0";
    }
		attributes.put("value", value);
    if (isNested)
    {
      // isnested is written only when true, so top-level pointers carry no such attribute.
      attributes.put("isnested", isNested+"");
    }
    XDProperty[] pkeys = ((XDProperty)column).getPrimaryKeys();

    // pointertype tells apart pointers that have primary keys ("regular") from those with none or
    // with a null array ("nopkeys").
    if(pkeys != null && pkeys.length > 0)
      attributes.put("pointertype", "regular");
    else
      attributes.put("pointertype", "nopkeys");

		attributes.put("showLabels", showLabels+"");
		attributes.put("showUOMs", showUOMs+"");
		attributes.put("row", rowIndex+"");
		attributes.put("columnCount", columnCount+"");

		data.addStartTag("XDProperty", attributes);

    if(pkeys != null && pkeys.length > 0)
    {
      for (int i =0; i <pkeys.length; ++i)
      {
        XDFormProperty pkey = (XDFormProperty) pkeys[i];
        if (((XDProperty)pkey).isPointer())
        {
          isNested = true;
          addPointer(data, pkey, item, rowIndex, isNested,  showLabels, showUOMs, columnCount);
        }
        else
        {
          addProperty(data, pkey, item, rowIndex, showLabels, showUOMs, columnCount);
        }
      }
    }
    data.addEndTag("XDProperty");
	}

  /**
   * Writes one plain property cell. The value is left out when null. The UOM list is nested only
   * for the last item, and prefilled valid values are nested when the property is prefilled.
   */
  void addProperty(XMLData data, XDFormProperty column,  XDItem item, int rowIndex, boolean showLabels, boolean showUOMs, int columnCount) throws Exception
	{
		Hashtable attributes = getPropertyAttributes(column);
		String value = item.getStringValue(column);
		if(value != null)
		{
      XDUOM displayUom = ((XDProperty)column).getDisplayXDUOM();
      XDUOM currentDisplayUom = _model.getDisplayUOM(column); //the uom user has selected from the drop down when was on the edit page
      // UOMs are compared by label, so the value is converted only when the user's chosen UOM has
      // a different label from the property's display UOM.
      if(displayUom!=null && currentDisplayUom!=null && !displayUom.getLabel().equals(currentDisplayUom.getLabel()))
      {
        //value must be converted back from computed UOM to Display UOM
        //the value in the Item is in computed UOM
        value = displayUom.convertValue(currentDisplayUom, value);
      }
			attributes.put("value", value);
		}
    attributes.put("showLabels", showLabels+"");
    attributes.put("showUOMs", showUOMs+"");
    attributes.put("row", rowIndex+"");
    attributes.put("columnCount", columnCount+"");
    // The flag comes from isValidValuesAvailable, which depends only on configuration and the
    // property's valid-value type.
    attributes.put("hasValidValues", isValidValuesAvailable(column)+"");

		data.addStartTag(T_PROPERTY, attributes);
    if (showUOMs)
    {
      addUOMs(data, column);
    }

		if(((XDProperty)column).isPrefilled())
			addPrefilledValues(data, column);
		data.addEndTag(T_PROPERTY);
	}


	/**
	 * Lists valid values inline, only for ENUM or RANGE types. The query runs with a batch size of
	 * 10, and if the set reports more than 10 rows, no ValidValues element is written at all. For
	 * example, 7 values give 7 ValidValue children, each holding the first column of its row.
	 */
	void addPrefilledValues(XMLData data, XDFormProperty column)  throws Exception
	{
		XDVVTypeENC vvType = ((XDProperty)column).getValidValueType();
		if(vvType.equals(XDVVTypeENC.ENUM) || vvType.equals(XDVVTypeENC.RANGE))
		{
			XDEnumeratedVVSet xdItemSet = ((XDProperty)column).getEnumeratedValidValues(XDVVQueryTypeENC.VALID, true, true);
			((XDItemSet)xdItemSet).setBatchSize(10);
			((XDItemSet)xdItemSet).executeQuery();
			if(((XDItemSet)xdItemSet).getNumberOfRows() > 10)
				return;

			data.addStartTag(VVS);
			for(int j = 0; j <((XDItemSet)xdItemSet).getNumberOfRows(); ++j)
			{
				XDItem xdItem = ((XDItemSet)xdItemSet).getXDItem(j);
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
	 * Writes nothing when the property has no UOMs. Otherwise each UOM is written, and the model's
	 * user-selected UOM is marked, falling back to the property's display UOM.
	 */
	void addUOMs(XMLData data, XDFormProperty column) throws Exception
	{
		XDUOM[] uoms = ((XDProperty)column).getXDUOMs();
	  if (uoms.length == 0)
    {
		  return;
    }
		data.addStartTag(T_UOMS);
    XDUOM displayUOM = _model.getDisplayUOM(column);
		if (displayUOM == null)
		{
			displayUOM = ((XDProperty)column).getDisplayXDUOM();
		}

		for(int i = 0; i < uoms.length; ++i)
		{
			addUOM(data, (XDUOM)uoms[i], displayUOM);
		}
		data.addEndTag(T_UOMS);
	}

	/**
	 * selected="Yes" is added only on a label match with displayUOM; other UOMs carry no selected
	 * attribute.
	 */
	void addUOM(XMLData data, XDUOM uom, XDUOM displayUOM) throws Exception
	{
		Hashtable attributes = new Hashtable();
		attributes.put("label", uom.getLabel());
		if(uom.getLabel().equals(displayUOM.getLabel()))
			attributes.put("selected", "Yes");
		data.addStartTag(T_UOM, attributes);
		data.addEndTag(T_UOM);
	}

  /**
   * Adds a view selection list to the XML (tree) representation.
   * <P>
   * Non-compound form descriptors of the model are added; the current one
   * is marked as selected.
   *
   * @param  data     the XML data to which the list is appended
   * @param  model    the group edit model
   * @throws XDException
   */
 protected void createViewSeletion(XMLData data, GroupEditModel model) throws XDException
  {
    Vector currentViewTypes = model.getUniqueXDFormDescriptors();
    // When the model returns no descriptors, no FormTypes element is written.
    if (currentViewTypes != null)
    {
      String browseViewName = model.getCurrentXDFormName();
      int numViewTypes = currentViewTypes.size();
      data.addStartTag(FORMTYPES);

      for (int v = 0; v < numViewTypes; ++v)
      {
        XDFormDescriptor formds =
          (XDFormDescriptor) currentViewTypes.elementAt(v);
        if (!formds.isCompound())  // not handling this case
        {
          Hashtable ht = new Hashtable();
          ht.put("label", formds.getLabel());
          ht.put("name", formds.getName());

          // The current view is matched by descriptor label against the current form name. Unlike
          // the UOM list, every entry gets an explicit "Yes" or "No".
          if (formds.getLabel().equals(browseViewName))
          {
            ht.put("selected", "Yes");
          }
          else
          {
            ht.put("selected", "No");
          }

          data.addStartTag(FORMTYPE, ht);
          data.addEndTag(FORMTYPE);
        }
      }
      data.addEndTag(FORMTYPES);
    }
  }

  /**
   * Adds an edit pattern list to the XML (tree) representation.
   */
   protected void createPattern(XMLData data, GroupEditModel model)
                  throws XDException
  {
    XDForm xdForm = model.getXDItemSet().getXDForm();
    XDPatternDescriptor[] patternDescArray = null;
    patternDescArray = xdForm.getXDPatternDescriptors();

    // A null descriptor array writes no EditPatterns element; an empty array still writes the list
    // with only "None".
    if(patternDescArray == null)
      return;

    data.addStartTag(PATTERNS);

    // A "None" entry always comes first and carries no selected attribute.
    String patterNone = "None";
    Hashtable ht = new Hashtable();
    ht.put("patternName", patterNone);
    ht.put("patternLabel", patterNone);
    data.addStartTag(PATTERN, ht);
    data.addEndTag(PATTERN);

    String currentPattern = model.getCurrentPattern();
    int numPatterns = patternDescArray.length;
    for (int v = 0; v<numPatterns; ++v)
    {
      // The same Hashtable is reused, so clearing it removes the previous entry's keys, including
      // selected, before refilling.
      ht.clear();
      String patternName = patternDescArray[v].getName();
      String patternLabel = patternDescArray[v].getLabel();

      ht.put("patternName", patternName);
      ht.put("patternLabel", patternLabel);

      // Matching is by label; a null current pattern marks every entry "No".
      if (currentPattern != null && currentPattern.equals(patternLabel))
      {
        ht.put("selected", "Yes");
      }
      else
      {
        ht.put("selected", "No");
      }

      data.addStartTag(PATTERN, ht);
      data.addEndTag(PATTERN);
    }
    data.addEndTag(PATTERNS);
  }

 /**
   * Adds the related information of all edit models.
   * @param data the XML data to which information will be added
   * @param editModel the edit model whose edit models are listed
   * @throws Exception
   */
  protected void addRelatedInfos(XMLData data, EditModel editModel) throws Exception
  {
    if (Output.Debug)
      Output.writeWithSessionId(_request, "Start EditXMLData->addRelatedInfos()", 5);
    long starttime = System.currentTimeMillis();

    data.addStartTag(T_RELATEDINFOS);
    Vector allEditModels = editModel.getAllEditModels();
    for (int i=0; i<allEditModels.size(); i++)
    {
      EditModel curEditModels = (EditModel) allEditModels.elementAt(i);
      addRelatedInfo(data, curEditModels);
    }
    data.addEndTag(T_RELATEDINFOS);

    long diff = System.currentTimeMillis() - starttime;
    if (Output.Debug)
      Output.writeWithSessionId(_request, "End EditXMLData->addRelatedInfos(): Total Time: " + diff + " milliseconds", 5);
 }



  /**
   * Adds the information for a single related information group to the XML representation.
   * @param editModel is EditModel associated with the related information group.
  */
  protected void addRelatedInfo(XMLData data, EditModel editModel) throws Exception
  {
    if (Output.Debug)
      Output.writeWithSessionId(_request, "Start EditXMLData->addRelatedInfo()", 5);
    long starttime = System.currentTimeMillis();

    Hashtable attributes = new Hashtable();
    // Each RelatedInfo is an empty element. The label is the form's custom tab label when set,
    // otherwise the base class label.
    attributes.put("state", editModel.getState());
    if (editModel.isRootEditModel())
    {
      //indicates the root model
      attributes.put("isroot", "true");
    }
    else
    {
      attributes.put("isroot", "false");
    }

    XDForm xdForm = editModel.getXDItemSet().getXDForm();
    String displayLabel = xdForm.getBaseXDClass().getLabel();
    if (xdForm.getCustomTabLabel() != null)
    {
      displayLabel = xdForm.getCustomTabLabel();
    }

    attributes.put("label", displayLabel);
    data.addStartTag(T_RELATEDINFO, attributes);

    data.addEndTag(T_RELATEDINFO);

    long diff = System.currentTimeMillis() - starttime;
    if (Output.Debug)
      Output.writeWithSessionId(_request, "End EditXMLData->addRelatedInfo(): Total Time: " + diff + " milliseconds", 5);
  }

  /**
   * Returns false when the valid-values link is disabled. When the link is limited to valid values
   * only, it also returns false for NONE types. Every other case returns true, for example a NONE
   * type with the limit off.
   */
  protected boolean isValidValuesAvailable(XDFormProperty prop)  throws XDException
  {
    if (!_configData.isShowVVLink())
    {
      return false;
    }
    if (_configData.isShowVVLinkForValidOnly())
    {
      XDVVTypeENC vvType = ((XDProperty)prop).getValidValueType();
      if(vvType.equals(XDVVTypeENC.NONE))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds a "|"-terminated list of aliases for a mandatory pointer's pointed primary keys.
   * Pointer keys are expanded one level into their non-pointer keys, and deeper pointer keys are
   * dropped. Keys A and B give "A|B|"; a pointer key Q with keys C and a pointer R contributes
   * only "C|".
   */
  public String getMandatoryAliases(XDFormProperty prop) throws XDException
  {
    String mandatoryAliases = "";
    if(((XDProperty)prop).isPointer())
    {
      if(prop.isMandatory())
      {
        XDProperty[] ppks = ((XDProperty)prop).getPointedPrimaryKeys();
        for (int j=0; j<ppks.length; j++)
        {
          XDFormProperty ppk = (XDFormProperty) ppks[j];
          //Handling nested pointers for PPK
          if(((XDProperty)ppk).isPointer())
          {
            XDProperty[] ppks2 = ((XDProperty)ppk).getPointedPrimaryKeys();
            for (int k=0; k<ppks2.length; k++)
            {
              XDFormProperty ppk2 = (XDFormProperty) ppks2[k];
              if(!((XDProperty)ppk2).isPointer())
              {
                mandatoryAliases += ppk2.getUniqueIdentificationString()+"|";
              }
            }
          }
          else
          {
            String alias = ppk.getUniqueIdentificationString();
            mandatoryAliases += alias+"|";
          }
        }
        return mandatoryAliases;
      }
      return mandatoryAliases;
    }
    return mandatoryAliases;
  }
}
