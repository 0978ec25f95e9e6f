/*
 * Renders one property's metadata, read from a PropertyInformationModel, into an XMLData document
 * as one tab of an information page. toXML first writes a single Tab element. Its attributes name
 * the selected tab, the property's label, whether the property is a pointer, and its help URL. The
 * Tab element is then filled with empty Attribute elements, one per fact, each carrying a
 * localized display label, a value string and a display type of "string" or "boolean". The model's
 * tab name decides which of the four builder methods fills the element. After the Tab closes,
 * session information keyed by the state id is appended.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDAutoSequence;
import com.i2.explore.xdapi.XDCaseStyleENC;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDColumnIndexTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDTextAlignmentENC;
import com.i2.explore.xdapi.XDTokenizeOptionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Holds what toXML needs from construction onward. The four add...TabInfo builders are public and
 * take their document and model as arguments. They still read the inherited _request for localized
 * labels, and the stored _model for the locale of error messages.
 */
public class PropertyInformationXMLData extends ExcaliburXMLData {

  // ////////////////////////////// Member Variables ///////////////////////////////

  public static final String TAB = "Tab";

  /**
   * Element name used for every single-fact entry. Each one is written as a start tag followed at
   * once by its end tag, so it carries its data only in attributes.
   */
  public static final String PROPERTY = "Attribute";

  /**
   * Target document for toXML, set once in the constructor.
   */
  private XMLData _data = null;

  private PropertyInformationModel _model = null;

  /**
   * Only use in the shown code is as the first argument of the SessionInfo built in toXML.
   */
  private String _stateId = null;

  private String _handlerName = null;

  private PropertyInformationConfigData _configData = null;

  // ///////////////////////////// Constructors ////////////////////////////////////

  /**
   * Creates the XML data for the PropertyInformation component
   * 
   * @param data
   * @param configData
   * @param model
   * @param stateId
   * @param handler
   * @param request
   * @throws XDException
   */
  public PropertyInformationXMLData(
      XMLData data, PropertyInformationConfigData configData, PropertyInformationModel model,
      String stateId, PropertyInformationComponent handler, PageRequest request)
    throws XDException {
    super(handler, request);
    _handlerName = handler.getComponentName();
    _stateId = stateId;
    _model = model;
    // The document and model are stored so toXML can run without arguments. The builders below can
    // still be called directly with another document or model.
    _data = data;
    _configData = configData;
  }

  // //////////////////////////// Public Methods ///////////////////////////////////

  public void toXML() throws Exception {
    // Property data is written before session data, so the complete Tab element precedes the
    // session information in the document.
    addPropInfo(_data, _model);
    // Only the state id is supplied; the second SessionInfo argument is passed as null.
    SessionInfo sessionInfo = new SessionInfo(_stateId, null);
    addSessionInfo(_data, sessionInfo);
  }

  /*
   * Method will be called from toXML to add the data for the form
   * properties with in the XDOM object.
   */

  /**
   * Adds the property information for the selected tab
   * 
   * @param xmlData
   * @param model
   * @throws ExcaliburException
   * @throws XDException
   */

  public void addPropInfo(XMLData xmlData, PropertyInformationModel model)
    throws ExcaliburException, XDException {

    // The tab name is compared with equals below, so the model must supply a non-null tab.
    String tabtype = model.getTab();

    // Raw Hashtable of attribute name to value for the Tab start tag. Hashtable.put throws
    // NullPointerException for a null value, which is why a missing help URL is replaced by an
    // empty string before it is stored.
    Hashtable ht = new Hashtable();
    ht.put("tab", tabtype);
    ht.put("proplabel", model.getXDProperty().getLabel());
    // Concatenating with "" turns the boolean into the text "true" or "false".
    ht.put("isPointerProperty", "" + model.getXDProperty().isPointer());
    String helpUrl = model.getXDProperty().getHelpURL();
    if (helpUrl == null) {
      helpUrl = "";
    }
    ht.put("helpUrl", helpUrl);

    // The start tag is written before the branch and the end tag after it. A tab name other than
    // general, display, search or misc still yields a Tab element with its four attributes, but
    // with no Attribute children.
    xmlData.addStartTag(TAB, ht);

    // Matching is exact and case sensitive: "General" or "GENERAL" would fall through every
    // branch.
    if (tabtype.equals("general")) {
      addGeneralTabInfo(xmlData, model);
    } else if (tabtype.equals("display")) {
      addDisplayTabInfo(xmlData, model);
    } else if (tabtype.equals("search")) {
      addSearchTabInfo(xmlData, model);
    } else if (tabtype.equals("misc")) {
      addMiscTabInfo(xmlData, model);
    }
    xmlData.addEndTag(TAB);
  }

  // xd object's general properties information we call this method.

  /**
   * Adds the general tab information
   * 
   * @param xmlData
   * @param model
   * @throws ExcaliburException
   */


  public void addGeneralTabInfo(XMLData xmlData, PropertyInformationModel model)
    throws ExcaliburException {

    try {
      // The cast throws ClassCastException unless the model's property is an XDFormProperty. The
      // repeated casts to XDProperty below pick that type's getters on the same object.
      XDFormProperty prop = (XDFormProperty) model.getXDProperty();
      // A single Hashtable is reused for every entry. clear() runs between entries so that a key
      // set for one entry cannot carry over into the next Attribute element.
      Hashtable ht = new Hashtable();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.PROPERTY_LABEL"));
      // Each string value is null-checked because Hashtable rejects null values. A property with
      // no label is shown with an empty value instead of failing the tab.
      String propLabel = ((XDProperty) prop).getPropertyLabel();
      if (propLabel == null) {
        propLabel = "";
      }
      ht.put("value", propLabel);
      ht.put("displaytype", "string");

      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      // Nulling locals has no effect on the output; the clear() that follows is what resets the
      // attributes for the next entry.
      propLabel = null;
      ht.clear();

      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.OWNER_CLASS"));
      // Owner and base class are shown by their labels. A property without an owning or base class
      // gets an empty value rather than an error.
      XDClass ownerXDClass = ((XDProperty) prop).getOwningXDClass();
      String owningclasslabel = null;
      if (ownerXDClass == null) {
        owningclasslabel = "";
      } else {
        owningclasslabel = ownerXDClass.getLabel();
      }
      ht.put("value", owningclasslabel);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ownerXDClass = null;
      owningclasslabel = null;
      ht.clear();

      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.BASE_CLASS"));
      XDClass baseXDClass = ((XDProperty) prop).getBaseXDClass();
      String baseclasslabel = null;
      if (baseXDClass == null) {
        baseclasslabel = "";
      } else {
        baseclasslabel = baseXDClass.getLabel();
      }
      ht.put("value", baseclasslabel);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ownerXDClass = null;
      owningclasslabel = null;
      ht.clear();

      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.DATABASE_NAME"));
      String dbname = ((XDProperty) prop).getDBName();
      if (dbname == null) {
        dbname = "";
      }
      ht.put("value", dbname);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      dbname = null;
      ht.clear();

      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.DESCRIPTION"));
      String description = ((XDProperty) prop).getDescription();
      if (description == null) {
        description = "";
      }
      ht.put("value", description);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      description = null;
      ht.clear();

      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.CUSTOM_LABEL"));
      // Same getLabel value that addPropInfo puts into the Tab's proplabel attribute, repeated
      // here as a visible entry.
      String customlabel = prop.getLabel();
      if (customlabel == null) {
        customlabel = "";
      }
      ht.put("value", customlabel);

      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      customlabel = null;
      ht.clear();

      // The pointed-at class is reported only for pointer properties. Inside the branch, both a
      // missing class and a class with a null label become "".
      if (((XDProperty) prop).isPointer()) {
        ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
            "Excalibur.PropertyInformationComponent.POINTED_CLASS"));
        XDClass pointedCls = ((XDProperty) prop).getPointedAtXDClass();
        String pointedClslabel = null;
        if (pointedCls != null)
          pointedClslabel = pointedCls.getLabel();
        if (pointedClslabel == null) {
          pointedClslabel = "";
        }
        ht.put("value", pointedClslabel);
        ht.put("displaytype", "string");
        xmlData.addStartTag(PROPERTY, ht);
        xmlData.addEndTag(PROPERTY);

        customlabel = null;
        ht.clear();
      }

      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_PRIMARY_KEY"));
      // Boolean entries use displaytype "boolean" with a value of "true" or "false" produced by
      // string concatenation, so the page can render them differently from plain text.
      ht.put("value", ((XDProperty) prop).isPrimaryKey() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_PRIMARY_KEY_IN_OWNING_CLASS"));
      ht.put("value", prop.isPrimaryKeyInOwningXDClass() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_POINTER"));
      ht.put("value", ((XDProperty) prop).isPointer() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_POINTED_PRIMARY_KEY"));
      ht.put("value", ((XDProperty) prop).isPointedPrimaryKey() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_POINTED_PSEUDO_PRIMARY_KEY"));
      ht.put("value", prop.isPointedPseudoPrimaryKey() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_CROSS_CLASS_PROPERTY"));
      ht.put("value", prop.isCrossClass() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_DERIVED_EXTERNALLY"));
      ht.put("value", ((XDProperty) prop).isDerivedExternally() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.INDEX_TYPE"));
      String indextype = null;
      // Enumerated values are rendered through toString, with null shown as an empty string; the
      // same pattern follows for valid value type and case style.
      XDColumnIndexTypeENC index = ((XDProperty) prop).getXDColumnIndexType();
      if (index == null) {
        indextype = "";
      } else {
        indextype = index.toString();
      }
      ht.put("value", indextype);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      indextype = null;
      ht.clear();

      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.VALID_VALUE_TYPE"));


      String vvtype = null;
      XDVVTypeENC vv = ((XDProperty) prop).getValidValueType();
      if (vv == null) {
        vvtype = "";
      } else {
        vvtype = vv.toString();
      }
      ht.put("value", vvtype);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      vvtype = null;
      ht.clear();

      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.CASE_STYLE"));
      String casestyle = null;
      XDCaseStyleENC xdcase = ((XDProperty) prop).getXDCaseStyle();
      if (xdcase == null) {
        casestyle = "";
      } else {
        casestyle = xdcase.toString();
      }
      ht.put("value", casestyle);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      xdcase = null;
      ht.clear();

      // Unit names are listed only for non-pointers, the reverse of the pointed-class test above,
      // so a property gets exactly one of the two entries. Either way the general tab holds 17
      // entries: six strings, seven booleans, three enumerations, plus one of pointed class or
      // unit names.
      if (!((XDProperty) prop).isPointer()) {
        ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
            "Excalibur.PropertyInformationComponent.UNIT_NAMES"));
        String units = "";
        // The unit labels are joined into one string. For example, labels "m", "cm" and "mm" give
        // "m, cm, mm". A null label still counts as an item, so [null, "kg"] gives ", kg". A null
        // or empty array gives "".
        XDUOM uoms[] = ((XDProperty) prop).getXDUOMs();

        if (uoms != null) {
          int numUoms = uoms.length;
          for (int i = 0; i < numUoms; i++) {
            String uom = uoms[i].getLabel();
            if (uom == null) {
              uom = "";
            }
            // Only the first item is appended without a separator; every later item is preceded by
            // ", ".
            if (i == 0) {
              units = units + uom;
            } else {
              units = units + ", " + uom;
            }
          }
        } else {
          units = "";
        }

        ht.put("value", units);
        ht.put("displaytype", "string");
        xmlData.addStartTag(PROPERTY, ht);
        xmlData.addEndTag(PROPERTY);

        xdcase = null;
        ht.clear();
      }
    } catch (XDException e) {
      // Any XDException aborts the rest of the tab. Entries already written stay in xmlData, and
      // the exception propagates out of addPropInfo before it writes the Tab end tag. The message
      // is localized with the locale of the model stored at construction, not the model argument.
      throw new ExcaliburException(e,
          "eXcalibur: " + e.getLocalizedMessage(_model.getLocale()));
    }

  }// xd object's display properties information we call this method.

  /**
   * Adds the display tab information
   * 
   * @param xmlData
   * @param model
   * @throws ExcaliburException
   */
  public void addDisplayTabInfo(XMLData xmlData, PropertyInformationModel model)
    throws ExcaliburException {

    try {
      // Same pattern as the general tab: one reused Hashtable, one empty Attribute element per
      // fact, with clear() between entries.
      XDFormProperty prop = (XDFormProperty) model.getXDProperty();

      Hashtable ht = new Hashtable();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.TITLE_ALIGNMENT"));
      String align = null;
      // Title and value alignment may be absent; null becomes "".
      XDTextAlignmentENC alignment = prop.getTitleAlignment();
      if (alignment == null) {
        align = "";
      } else {
        align = alignment.toString();
      }
      ht.put("value", align);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.VALUE_ALIGNMENT"));
      String valalign = null;
      XDTextAlignmentENC valalignment = prop.getValueAlignment();
      if (valalignment == null) {
        valalign = "";
      } else {
        valalign = valalignment.toString();
      }
      ht.put("value", valalign);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.SUGGESTED_VISIBLE_ROWS"));
      // Numeric getters become decimal text by concatenation, so a suggested row count of 5 is
      // stored as "5". No null check is needed here because the result is never null.
      String visiblerows = ((XDProperty) prop).getSuggestedVisibleRows() + "";
      ht.put("value", visiblerows);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_COMMA_DISPLAYED"));
      ht.put("value", ((XDProperty) prop).isCommaDisplayed() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_SCIENTIFIC_NOTATION"));
      ht.put("value", ((XDProperty) prop).isScientificNotation() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.DISPLAY_LENGTH"));
      String dlength = ((XDProperty) prop).getDisplayLength() + "";
      ht.put("value", dlength);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.DISPLAY_ORDER"));
      String dorder = ((XDProperty) prop).getDisplayOrder() + "";
      ht.put("value", dorder);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.DISPLAY_PRECISION"));
      String dprecision = ((XDProperty) prop).getDisplayPrecision() + "";
      ht.put("value", dprecision);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.DISPLAY_TYPE"));
      // Display type is converted with toString without a null check, as are unit display position
      // and storage type below. These getters must therefore return a value; a null would raise
      // NullPointerException, which the XDException handler does not catch.
      String dtype = ((XDProperty) prop).getDisplayType().toString();
      ht.put("value", dtype);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.DISPLAY_UNIT"));
      // Display and storage units are shown by label; a missing unit gives "".
      XDUOM duom = ((XDProperty) prop).getDisplayXDUOM();
      String duomlabel = null;
      if (duom == null) {
        duomlabel = "";
      } else {
        duomlabel = duom.getLabel();
      }
      ht.put("value", duomlabel);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);


      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.UNIT_DISPLAY_POSITION"));

      String udposition = ((XDProperty) prop).getUnitDisplayPosition().toString();
      ht.put("value", udposition);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);


      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.STORAGE_LENGTH"));
      // Storage length and storage precision follow the same numeric-to-text conversion as the
      // display values above.
      String slen = ((XDProperty) prop).getStorageLength() + "";
      ht.put("value", slen);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);


      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.STORAGE_LOGICAL_TYPE"));
      String sltype = ((XDProperty) prop).getStorageLogicalTypeName();
      ht.put("value", sltype);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.STORAGE_PRECISION"));
      String spre = ((XDProperty) prop).getStoragePrecision() + "";
      ht.put("value", spre);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.STORAGE_TYPE"));
      String stype = ((XDProperty) prop).getStorageType().toString();
      ht.put("value", stype);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.STORAGE_UNIT"));
      XDUOM suom = ((XDProperty) prop).getStorageXDUOM();
      String suomlabel = null;
      if (suom == null) {
        suomlabel = "";
      } else {
        suomlabel = suom.getLabel();
      }
      ht.put("value", suomlabel);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);
      ht.clear();

    } catch (XDException e) {
      // Same wrapping as the general tab: the first failing getter ends the display tab, and the
      // exception propagates to the caller.
      throw new ExcaliburException(e,
          "eXcalibur: " + e.getLocalizedMessage(_model.getLocale()));
    }

  }// xd object's search properties information we call this method.

  /**
   * Adds the search tab information
   * 
   * @param xmlData
   * @param model
   * @throws ExcaliburException
   */
  public void addSearchTabInfo(XMLData xmlData, PropertyInformationModel model)
    throws ExcaliburException {

    try {
      // Search flags are read as booleans and written with displaytype "boolean", using the same
      // reused table.
      XDFormProperty prop = (XDFormProperty) model.getXDProperty();
      Hashtable ht = new Hashtable();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.AUTO_WILD_CARD"));
      ht.put("value", ((XDProperty) prop).isAutoWildCard() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_ORIGINAL_AUTO_WILD_CARD"));
      ht.put("value", ((XDProperty) prop).isOriginalAutoWildCard() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_CONTEXT_SEARCHABLE"));
      ht.put("value", ((XDProperty) prop).isContextSearchable() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_DISJOINT_AUTO_WILD_CARD"));
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_PREFILLED"));
      ht.put("value", ((XDProperty) prop).isPrefilled() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      String sdir = null;
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.SORT_DIRECTION"));
      // Sort direction and sort order each sit in their own try block. An XDException from either
      // getter is swallowed and shown as an empty value, so the rest of the search tab is still
      // written instead of being aborted by the outer handler.
      try {
        XDSortDirectionENC xdsdir = prop.getSortDirection();
        if (xdsdir != null) {
          sdir = xdsdir.toString();
        }
      } catch (XDException ex) {
        sdir = null;
      }
      if (sdir == null) {
        sdir = "";
      }
      ht.put("value", sdir);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.SORT_ORDER"));
      String sord = null;
      try {
        // Concatenating the sort order with "" never yields null. sord is therefore null only when
        // the getter threw, and the check below maps that case to "".
        sord = prop.getSortOrder() + "";
      } catch (XDException ex) {
        sord = null;
      }
      if (sord == null) {
        sord = "";
      }
      ht.put("value", sord);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);
      ht.clear();

    } catch (XDException e) {
      // Failures outside the two inner try blocks abort the search tab the same way as in the
      // other builders.
      throw new ExcaliburException(e,
          "eXcalibur: " + e.getLocalizedMessage(_model.getLocale()));
    }
  }// xd object's misc properties information we call this method.

  /**
   * Adds the misc tab information
   * 
   * @param xmlData
   * @param model
   * @throws ExcaliburException
   */
  public void addMiscTabInfo(XMLData xmlData, PropertyInformationModel model)
    throws ExcaliburException {

    try {
      // Mixes getters called on the form property directly with getters reached through the
      // XDProperty cast; all of them come from the same model property.
      XDFormProperty prop = (XDFormProperty) model.getXDProperty();

      Hashtable ht = new Hashtable();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_SEARCHABLE"));
      ht.put("value", prop.isSearchable() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      // Editable is reported only for pointer properties. The table was already cleared before the
      // test, so the next entry starts empty whether or not this branch runs.
      if (((XDProperty) prop).isPointer()) {
        ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
            "Excalibur.PropertyInformationComponent.IS_EDITABLE"));
        ht.put("value", prop.isEditable() + "");
        ht.put("displaytype", "boolean");
        xmlData.addStartTag(PROPERTY, ht);
        xmlData.addEndTag(PROPERTY);
        ht.clear();
      }


      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_SECURE_READ"));
      ht.put("value", ((XDProperty) prop).isSecureRead() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_SYSTEM"));
      ht.put("value", ((XDProperty) prop).isSystem() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      // URL, picture and currency flags are reported only for non-pointers. Counting the 13
      // entries written unconditionally, a pointer's misc tab holds 14 entries (with editable) and
      // a non-pointer's holds 16.
      if (!((XDProperty) prop).isPointer()) {
        ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
            "Excalibur.PropertyInformationComponent.IS_URL"));
        ht.put("value", ((XDProperty) prop).isURL() + "");
        ht.put("displaytype", "boolean");
        xmlData.addStartTag(PROPERTY, ht);
        xmlData.addEndTag(PROPERTY);


        ht.clear();
        ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
            "Excalibur.PropertyInformationComponent.IS_PICTURE"));
        ht.put("value", ((XDProperty) prop).isPicture() + "");
        ht.put("displaytype", "boolean");
        xmlData.addStartTag(PROPERTY, ht);
        xmlData.addEndTag(PROPERTY);

        ht.clear();
        ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
            "Excalibur.PropertyInformationComponent.IS_CURRENCY"));
        ht.put("value", ((XDProperty) prop).isCurrency() + "");
        ht.put("displaytype", "boolean");
        xmlData.addStartTag(PROPERTY, ht);
        xmlData.addEndTag(PROPERTY);

        // Clearing inside the branch matches the clear before it, so the column-indexed entry
        // starts from an empty table on both paths.
        ht.clear();
      }
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_COLUMN_INDEXED"));
      ht.put("value", ((XDProperty) prop).isIndexed() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_RELATED_OBJECT_POINTER"));
      ht.put("value", prop.isRelatedObjectPointer() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_MANDATORY"));
      ht.put("value", prop.isMandatory() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_RECOMMENDED"));
      ht.put("value", ((XDProperty) prop).isRecommended() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.IS_REQUIRED"));
      ht.put("value", ((XDProperty) prop).isRequired() + "");
      ht.put("displaytype", "boolean");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.DEFAULT_VALUE"));
      // A property without a default value shows an empty string.
      String dval = ((XDProperty) prop).getDefaultValue();
      if (dval == null) {
        dval = "";
      }
      ht.put("value", dval);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.UNIQUE_IDENTIFICATION_STRING"));
      String uis = prop.getUniqueIdentificationString();
      ht.put("value", uis);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.AUTO_SEQUENCE"));
      // The auto sequence is shown by its label, with none giving "".
      XDAutoSequence xdaseq = ((XDProperty) prop).getAutoSequence();
      String aseq = null;
      if (xdaseq == null) {
        aseq = "";
      } else {
        aseq = xdaseq.getLabel();
      }
      ht.put("value", aseq);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.TOKENIZE_OPTION"));
      // The tokenize option is an enumeration rendered with toString, null becoming "".
      XDTokenizeOptionENC xdtopt = prop.getTokenizeOption();
      String topt = null;
      if (xdtopt == null) {
        topt = "";
      } else {
        topt = xdtopt.toString();
      }
      ht.put("value", topt);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();
      ht.put("displaylabel", LocalizationHelper.getLocalizedAlertMessage(_request,
          "Excalibur.PropertyInformationComponent.HELP_URL"));
      // The help URL already appears as the Tab attribute written in addPropInfo. Here it is
      // repeated as an entry with the same null-to-empty handling.
      String hurl = ((XDProperty) prop).getHelpURL();
      if (hurl == null) {
        hurl = "";
      }
      ht.put("value", hurl);
      ht.put("displaytype", "string");
      xmlData.addStartTag(PROPERTY, ht);
      xmlData.addEndTag(PROPERTY);

      ht.clear();

    } catch (XDException e) {
      // As in the other builders, an XDException ends the misc tab and is rethrown as
      // ExcaliburException with an "eXcalibur: " prefix.
      throw new ExcaliburException(e,
          "eXcalibur: " + e.getLocalizedMessage(_model.getLocale()));
    }
  }
}
