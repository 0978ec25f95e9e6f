/*
 * Holds one personalization setting (name, labels, value, data type, ownership flags and pick-list
 * values) and writes it out as XML. A setting can be built from a JDOM element, reading its
 * attributes and child texts. It can also be built from a database item, reading form columns and
 * following pointer keys to decide whether the setting belongs to a user, a user group or the
 * defaults. LIST settings loaded from the database fetch their pick-list rows through
 * initPickListValues. useLocalization sets the localized label only once an entity has been
 * attached with setPersonalizableEntity, and toXML emits that label only when it is non-empty.
 */
package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class PersonalizationData {
    
     public PersonalizationData(){
 
     }

     /**
      * Attribute strings map to DataType case-insensitively, and an absent or unrecognized
      * dataType keeps the STRING default from the field initializer. Flags that are not read here
      * keep their initializer values, so the setting counts as default data and as overridable.
      */
     public PersonalizationData(Element personalizationDataElement){
         m_sName = personalizationDataElement.getAttributeValue("name");
         m_sDisplayLabel = personalizationDataElement.getAttributeValue("displayLabel");
         m_sValue = personalizationDataElement.getAttributeValue("value");
         String dataTypeString = personalizationDataElement.getAttributeValue("dataType");
         if ( dataTypeString != null ){
            if (dataTypeString.equalsIgnoreCase("NUMERIC")){
               m_oDataType =DataType.NUMERIC;
            }
            else if(dataTypeString.equalsIgnoreCase("BOOLEAN")){
               m_oDataType =DataType.BOOLEAN;
            }
            else if(dataTypeString.equalsIgnoreCase("DATE")){
               m_oDataType =DataType.DATE;
            }
            else if(dataTypeString.equalsIgnoreCase("LIST")){
               m_oDataType =DataType.LIST;
            }
         }
         
         // The text of every child element becomes a pick-list value, whatever the child's name.
         // For example, children with texts "A" and "B" give the list [A, B] and force LIST even
         // if dataType said NUMERIC. A single child fills the list but leaves the data type as
         // read.
         boolean bHasChildren = personalizationDataElement.hasChildren();
         if ( bHasChildren ){
            List pickListValueElements =personalizationDataElement.getChildren();
            Iterator iter = pickListValueElements.iterator();
            m_oPickListValues = new ArrayList();
            while (iter.hasNext()){
               Element pickListValueElement = (Element)iter.next();
               m_oPickListValues.add(pickListValueElement.getText());
            }
            if ( m_oPickListValues.size() > 1 ){
               // If there is more than one PickList values, we will be treating it as a List
               m_oDataType = DataType.LIST;
            }
         }//end of has children
     }

     /**
      * Each column is found by its database name on the item's form, and the two boolean flags are
      * read through getXDValue().getBoolean().
      */
     public PersonalizationData(XDItem xdItem) throws Exception{
       m_oXDItem = xdItem;
       XDForm xdForm = m_oXDItem.getXDForm();
       
       XDFormProperty xdFormProperty = PZUtils.getXDFormProperty(xdForm,"S_PZD_NAME");
       m_sName = m_oXDItem.getStringValue(xdFormProperty);	

       xdFormProperty = PZUtils.getXDFormProperty(xdForm,"S_PZD_LABEL");
	    m_sDisplayLabel = m_oXDItem.getStringValue(xdFormProperty);

       xdFormProperty = PZUtils.getXDFormProperty(xdForm,"S_PZD_VALUE");
	     m_sValue = m_oXDItem.getStringValue(xdFormProperty);
	
       xdFormProperty = PZUtils.getXDFormProperty(xdForm,"S_PZD_IS_PREDEFINED");
       m_bIsPreDefined = m_oXDItem.getXDValue(xdFormProperty).getBoolean();

       xdFormProperty = PZUtils.getXDFormProperty(xdForm,"S_PZD_IS_OVERRIDABLE");
	    m_bIsOverridable = m_oXDItem.getXDValue(xdFormProperty).getBoolean();

       // Follows the header pointer to its user pointer and then to the user's name column; a
       // non-null name marks the setting as belonging to a user.
       xdFormProperty = PZUtils.getXDFormProperty(xdForm,"S_PZD_PZH_ID");
	     xdFormProperty =(XDFormProperty)((XDProperty)xdFormProperty).getPointedPrimaryKeyByDBName("S_PZH_USR_ID");
	     xdFormProperty =(XDFormProperty)((XDProperty)xdFormProperty).getPointedPrimaryKeyByDBName("S_USR_NAME");
	     if ( m_oXDItem.getStringValue(xdFormProperty)!= null ){
              m_bIsUserData = true;
         }

         // Same pointer chain as above, but through the header's group pointer to the group name,
         // which marks the setting as belonging to a user group.
         xdFormProperty = PZUtils.getXDFormProperty(xdForm,"S_PZD_PZH_ID");
	     xdFormProperty =(XDFormProperty)((XDProperty)xdFormProperty).getPointedPrimaryKeyByDBName("S_PZH_PMG_ID");
	     xdFormProperty =(XDFormProperty)((XDProperty)xdFormProperty).getPointedPrimaryKeyByDBName("S_PMG_NAME");
	     if ( m_oXDItem.getStringValue(xdFormProperty)!= null ){
	         m_bIsUserGroupData = true;
         }

         // Both owner flags can be true at once and both are kept; the setting counts as default
         // data only when neither a user name nor a group name was found.
         if ( m_bIsUserData || m_bIsUserGroupData ){
           m_bIsDefaultData = false;
         }
         else{
           m_bIsDefaultData = true;
         }

         xdFormProperty = PZUtils.getXDFormProperty(xdForm,"S_PZD_DATA_TYPE");	
         String dataTypeString = m_oXDItem.getStringValue(xdFormProperty);

         if ( dataTypeString != null ){
            if (dataTypeString.equalsIgnoreCase("NUMERIC")){
               m_oDataType =DataType.NUMERIC;
            }
            else if(dataTypeString.equalsIgnoreCase("BOOLEAN")){
               m_oDataType =DataType.BOOLEAN;
            }
            else if(dataTypeString.equalsIgnoreCase("DATE")){
               m_oDataType =DataType.DATE;
            }
            else if(dataTypeString.equalsIgnoreCase("LIST")){
               m_oDataType =DataType.LIST;
            }
         }


         // m_oDataType starts as STRING and is only ever set to one of the constants, so this
         // equals call cannot throw. Only LIST triggers the pick-list query; other types leave
         // m_oPickListValues null.
         if ( m_oDataType.equals(DataType.LIST)){
            initPickListValues();
         }
      
         
     }

    /**
     * Points the pick-list value query's S_PZV_PZP_ID filter at the pick-list object this item
     * references. It then collects each returned row's S_PZV_PICKLIST_VALUE string in enumeration
     * order, replacing any earlier list. It needs m_oXDItem, which only the XDItem constructor
     * sets.
     */
    private void initPickListValues() throws Exception{
       m_oPickListValues = new ArrayList();
       XDFormProperty xdFormProperty = PZUtils.getXDFormProperty(m_oXDItem.getXDForm(), "S_PZD_PZP_ID");
       XDObject xdObject = m_oXDItem.getPointerValue(xdFormProperty);

       XDConnection xdConnection =(XDConnection)((XDObject)m_oXDItem).getConnection();
       XDClass xdClass = ((XDBaseConnection)xdConnection).getXDClassByDBName("S_PZV_CLASS");
       XDForm xdForm = xdClass.getDefaultXDForm();
       xdFormProperty = PZUtils.getXDFormProperty(xdForm, "S_PZV_PZP_ID");
       xdFormProperty.setPointerValue(xdObject);
       XDItemSet xdItemSet = xdForm.getXDItemSet();
       Enumeration pickListItems = xdItemSet.allItems();
       while( pickListItems.hasMoreElements()){
         XDItem xdItem_PZV =(XDItem) pickListItems.nextElement();
         xdFormProperty = PZUtils.getXDFormProperty(xdForm, "S_PZV_PICKLIST_VALUE");
         m_oPickListValues.add(xdItem_PZV.getStringValue(xdFormProperty));
       }

    }

    /**
     * The lookup key is "Personalization.", then the entity name, then "." and the setting name;
     * for example entity "HOME" and setting "theme" give "Personalization.HOME.theme". Without an
     * entity nothing changes, and any earlier localized label is kept.
     */
    public void useLocalization(PageRequest request ){
       if (m_oPE != null ){
          m_sLocalizedDisplayLabel = LocalizationHelper.getLocalizedlabel(request.getServletRequest(), "Personalization."+m_oPE.getName()+"."+m_sName);
       }
    }
    
    public String getName() {
        return m_sName;
    }

    public void setName(String name) {
        m_sName = name;
    }

    public String getDisplayLabel() {
        return m_sDisplayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        m_sDisplayLabel = displayLabel;
    }

    public String getValue() {
        return m_sValue;
    }

    public void setValue(String value) {
        m_sValue = value;
    }

    /**
     * Returns the list held by this object, not a copy, and it is null when no values were loaded
     * or added.
     */
    public ArrayList getPickListValues() {
        return m_oPickListValues;
    }
    
    /**
     * Creates the list on first use and skips nulls and values already present; the data type is
     * not changed, so adding values alone does not make the setting a LIST.
     */
    public void addPickListValue(String sPickListValue) {
        if ( sPickListValue == null ) return;
        if (m_oPickListValues == null )m_oPickListValues = new ArrayList();
        if ( ! m_oPickListValues.contains(sPickListValue))
            m_oPickListValues.add(sPickListValue);        
    }
    
    public DataType getDataType() {
        return m_oDataType;
    }

    public void setDataType(DataType dataType) {
        m_oDataType = dataType;
    }

    public boolean isPreDefined() {
        return m_bIsPreDefined;
    }

    public void setPreDefined(boolean isPreDefined) {
        m_bIsPreDefined = isPreDefined;
    }

    public boolean isOverridable() {
        return m_bIsOverridable;
    }

    public void setOverridable(boolean isOverridable) {
        m_bIsOverridable = isOverridable;
    }
    
    public boolean isUserData() {
        return m_bIsUserData;
    }
    
    public boolean isUserGroupData(){
        return m_bIsUserGroupData;
    }
    
    public boolean isDefaultData(){
        return m_bIsDefaultData;
    }
    
    /**
     * This flag is separate from m_bIsDefaultData and changes only through its setter.
     */
    public boolean isMarkedAsDefaultData(){
        return m_bIsMarkedAsDefaultData;
    }

    public void setMarkedAsDefaultData(boolean isMarkedAsDefaultData) {
        m_bIsMarkedAsDefaultData = isMarkedAsDefaultData;
    }

    public PersonalizableEntity getPersonalizableEntity() {
        return m_oPE;
    }

    public void setPersonalizableEntity(PersonalizableEntity PE) {
        m_oPE = PE;
    }

    public String getLocalizedDisplayLabel() {
        return m_sLocalizedDisplayLabel;
    }

    public XDItem getXDItem(){
      return m_oXDItem;
    }

    
    /**
     * Hashtable rejects null values, so m_sName and m_sValue must be non-null here or put throws a
     * NullPointerException. Value children are written in list order, and only when the type is
     * LIST and a list exists.
     */
    public void toXML(XMLData xmlData ){
        Hashtable attributes = new Hashtable();
        attributes.put("Name",m_sName);
        if (  m_sLocalizedDisplayLabel != null && ! m_sLocalizedDisplayLabel.equals("")){
           attributes.put("LocalizedDisplayLabel",m_sLocalizedDisplayLabel);
        }
        if ( m_sDisplayLabel != null )
           attributes.put("DisplayLabel",m_sDisplayLabel);
        attributes.put("Value",m_sValue);
        attributes.put("DataType",m_oDataType.toString());
        attributes.put("IsOverridable",m_bIsOverridable+"");

        xmlData.addStartTag(T_PersonalizationData, attributes);
        if ( m_oDataType.equals(DataType.LIST) && m_oPickListValues != null ){
            for ( int i = 0; i < m_oPickListValues.size(); i++){
                xmlData.addStartTag(T_Value);
                xmlData.addString((String)m_oPickListValues.get(i));
                xmlData.addEndTag(T_Value);
            }
        }
        xmlData.addEndTag(T_PersonalizationData);
    }
	
    /**
     * Fixed set of type constants: the private constructor limits instances to the five declared
     * below, and toString gives the same upper-case name that the constructors parse.
     */
    public static class DataType{
        private String m_sDataType = null;
        private DataType(String dataType){
            m_sDataType = dataType;
        }

        public String toString(){
            return m_sDataType;
        }

        public static final DataType STRING = new DataType("STRING");
        public static final DataType NUMERIC = new DataType("NUMERIC");
        public static final DataType BOOLEAN = new DataType("BOOLEAN");
        public static final DataType DATE = new DataType("DATE");
        public static final DataType LIST = new DataType("LIST");
    }
    
    protected String m_sName;
    protected String m_sDisplayLabel;
    protected String m_sLocalizedDisplayLabel;
    protected String m_sValue;
    protected DataType m_oDataType = DataType.STRING;
    protected boolean m_bIsPreDefined = false;
    protected boolean m_bIsOverridable = true;
    protected boolean m_bIsMarkedAsDefaultData = false;
    /**
     * Stays true unless the XDItem constructor finds a user or group owner.
     */
    protected boolean m_bIsDefaultData = true;
    protected ArrayList m_oPickListValues;
    protected boolean m_bIsUserData = false;
    protected boolean m_bIsUserGroupData = false;
    protected XDItem m_oXDItem;
    
    protected PersonalizableEntity m_oPE;



   public static final String T_PersonalizationData="PersonalizationData";
   public static final String T_Value = "Value";
   
  

}
