/*
 * Wraps one personalizable entity and its named PersonalizationData children. It is built either
 * from an XML element or from the S_PZE_CLASS row in the database, and the database forms then
 * load its data rows. Loading runs one query that unions three branches: the DEFAULT header, the
 * current user's header and the user's group header. It keeps one entry per name, with user data
 * beating group data and both beating default data. save() writes everything back in a single
 * edit: a user header and a DEFAULT header, each data row pointed at one of them, and picklist and
 * value rows for LIST data. mergeFormInput and useLocalization update values and labels, and toXML
 * renders the entity and its children.
 */
package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDGroup;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDValue;
import com.i2.explore.xdapi.XDVirtualPointer;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Wrapper class for a Personalizable Entity element.
 */
public class PersonalizableEntity
{
    /**
     * Tag name used for both the start and the end tag that toXML writes around the entity.
     */
    public static final String T_PersonalizableEntity = "PersonalizableEntity";
    /**
     * Prefix joined to the entity name to form the localization key, so an entity named Inbox is
     * looked up as Personalization.Inbox.
     */
    public static final String LocalizationKeyPrefix  = "Personalization.";
    
    
    /**
     * Entity name, matched against S_PZE_NAME; it also prefixes header names, picklist names and
     * request parameter names, and it filters every data query.
     */
    protected String m_sName;
    protected String m_sDisplayLabel;
    /**
     * Set only by useLocalization; toXML emits it only when it is non-null and non-empty.
     */
    protected String m_sLocalizedDisplayLabel;
    
    
    /**
     * Personalization Entity Type enumeration.
     */
    public static class Type
    {
        /**
         * Two-letter code stored in S_PZE_TYPE and written as the Type attribute by toXML.
         */
        private String m_sType;
        /**
         * Private constructor, so the four constants below are the only instances that can exist.
         */
        private Type(String type)
        {
            m_sType = type;
        }
        public String toString()
        {
            return m_sType;
        }
        public static final Type CHANNEL   = new Type("CH");
        public static final Type SOLUTION  = new Type("SO");
        public static final Type COMPONENT = new Type("CO");
        /**
         * Used by entities built from XML, whose element carries no type.
         */
        public static final Type UNKNOWN   = new Type("UN");
    }
    /**
     * Entity type; it is the query criterion next to the name when the entity is loaded from the
     * database, and it appears in error messages and XML.
     */
    protected Type m_oType = Type.UNKNOWN;
    
    
    
    /**
     *  ArrayList of children PersonalizationData.
     */
    protected ArrayList m_oPDs;


    /**
     * Associated XDItem in the DB that represents
     * this Personalization Entity.
     */
    protected XDItem   m_oXDItem;
    /**
     * Connection used for class lookups and for the current user. It stays null for entities built
     * from XML, and save() skips those because their m_oXDItem is null too.
     */
    protected XDConnection m_oXDConn;
    
    /**
     * The DEFAULT header name
     */
    public static final String DefaultHeaderName = "DEFAULT";



    /**
     * Constructs a wrapper object for a personalizable entity element.
     * 
     * @param  pzeElement  the Element that represents P.Entity.
     * @throws PersonalizationException  when pz entity information could not be constructed.
     */
    public PersonalizableEntity(Element pzeElement) throws PersonalizationException
    {
        // An XML element carries no type attribute, so the type stays UNKNOWN.
        m_oType = Type.UNKNOWN;
        
        m_sName = pzeElement.getAttributeValue("name");
        m_sDisplayLabel = pzeElement.getAttributeValue("displayLabel");
        
        
        // Every child element is treated as a PersonalizationData. A later child whose name
        // matches an earlier one, ignoring case, replaces it through addPersonalizationData.
        if (pzeElement.hasChildren())
        {
            List list = pzeElement.getChildren();
            
            for (Iterator it = list.iterator(); it.hasNext();)
            {
                Element pdElement = (Element) it.next();
                PersonalizationData pd = new PersonalizationData(pdElement);
                addPersonalizationData(pd);
            }
        }
    }
    
    
    /**
     * Creates the P.Entity object for the given
     * entity name and returns the object
     */
    public PersonalizableEntity(XDConnection xdConn, String name, Type type) throws Exception
    {
        // Finds the entity row by query-by-form: the name and type set on the default form's
        // properties become the criteria for executeQuery.
        m_oXDConn = xdConn;
        m_oType = type;
        XDClass entityClass = ( (XDBaseConnection) m_oXDConn ).getXDClassByDBName("S_PZE_CLASS");
        XDForm entityForm = entityClass.getDefaultXDForm();
        XDFormProperty formProperty = entityForm.getXDFormPropertyByDBName("S_PZE_NAME");
        formProperty.setStringValue(name);
        formProperty = entityForm.getXDFormPropertyByDBName("S_PZE_TYPE");
        formProperty.setStringValue(type.toString());
        XDItemSet itemSet = entityForm.getXDItemSet();
        itemSet.executeQuery();
        
        // No matching row is an error. When several rows match, only the first row (index 0) is
        // used.
        if( itemSet.getNumberOfRows() == 0 )
        {
            throw new PersonalizationException("Missing Personalizable Entity : '" 
                    + name + "' of the type : '" + type.toString() + "' in the database.");
        }
        
        m_oXDItem = itemSet.getXDItem(0);
        // Re-reads the name and label from the stored row and loads the data children.
        initPersonalizableEntity();
    }
    
    
    /**
     * Creates the P.Entity object for the given
     * XDItem(representing the P.E entry in the db) and returns the object
     */
    public PersonalizableEntity(XDItem pzeItem) throws Exception
    {
        // The connection is taken from the item itself, so the item must also be an XDObject whose
        // connection is an XDConnection.
        m_oXDItem = pzeItem;
        m_oXDConn = (XDConnection) ( (XDObject) m_oXDItem ).getConnection();
        initPersonalizableEntity();
    }

    
    
    /**
     * Reads the name and label from m_oXDItem, then runs the union data query for this entity and
     * merges the rows by name with a precedence rule.
     */
    private void initPersonalizableEntity() throws Exception
    {
        XDFormProperty formProperty;
        
        XDForm entityForm = m_oXDItem.getXDForm();
        formProperty = PZUtils.getXDFormProperty(entityForm,"S_PZE_NAME");
        m_sName = m_oXDItem.getStringValue(formProperty);
        
        formProperty = PZUtils.getXDFormProperty(entityForm,"S_PZE_LABEL");
        m_sDisplayLabel = m_oXDItem.getStringValue(formProperty);
        
        // The data form gets S_PZH_NAME prepended, so the DEFAULT branch in setQueryCriteria can
        // filter on the header name.
        XDForm pzdXDForm = getPZDXDForm();
        setQueryCriteria(pzdXDForm);
        XDItemSet itemSet = pzdXDForm.getXDItemSet();
        itemSet.executeQuery();
        
                        
        // Example: rows named sort arrive as default, then group, then user. The default entry is
        // replaced by the group entry, which is then replaced by the user entry. If the user row
        // comes first instead, the later group and default rows are ignored, because the existing
        // entry is neither default nor group data.
        for (Enumeration e = itemSet.allItems(); e.hasMoreElements();) 
        {
            XDItem pdXDItem = (XDItem) e.nextElement();
            PersonalizationData newPD = new PersonalizationData(pdXDItem);
            
            // The name lookup ignores case, so rows named Sort and sort compete for one entry.
            PersonalizationData existingPD = getPersonalizationData(newPD.getName());
            
            if(existingPD == null)
            {
                //This has to be added as it is
                addPersonalizationData(newPD);
            }
            else
            {
                // An existing default entry stays when the new row is itself default data.
                if(existingPD.isDefaultData())
                {
                    if(newPD.isUserData() || newPD.isUserGroupData())
                    {
                        //In case of default -> add group data or user data -> always override the default data
                        m_oPDs.remove(existingPD);
                        addPersonalizationData(newPD);                        
                    }
                }
                else if (existingPD.isUserGroupData() && newPD.isUserData())
                {
                    //In case of group data, user data overrides group data
                    m_oPDs.remove(existingPD);
                    addPersonalizationData(newPD);
                }
            }
        }
    }
    
    
    /**
     * Creates an entry in the DB for the given PersonalizableEntity Object(setting the name, type and display label)
     * and returns the PersonalizableObject
     */
    public static PersonalizableEntity createNew(XDConnection xdConn, String name, String displayLabel, Type type) throws Exception
    {
        // Inserts a new entity row with the given name, type and label, then loads it back as a
        // PersonalizableEntity.
        XDClass entityClass = ((XDBaseConnection) xdConn).getXDClassByDBName("S_PZE_CLASS");
        XDForm entityForm = entityClass.getDefaultXDForm();
        XDItemSet itemSet = entityForm.getXDItemSet();
        // A blank row is appended to the form's item set and filled in; nothing is stored until
        // executeEdit runs.
        int rowIndex = itemSet.insertRowAtEnd();
        XDItem entityItem = itemSet.getXDItem(rowIndex);
        
        
        XDFormProperty formProperty = entityForm.getXDFormPropertyByDBName("S_PZE_NAME");
        entityItem.setStringValue(formProperty, name);
        
        formProperty = entityForm.getXDFormPropertyByDBName("S_PZE_TYPE");
        entityItem.setStringValue(formProperty, type.toString());
        
        formProperty = entityForm.getXDFormPropertyByDBName("S_PZE_LABEL");
        entityItem.setStringValue(formProperty, displayLabel);

        entityItem.setEditOperation(XDEditOperationENC.INSERT);
        
        // On failure the item's edit message is appended to the exception text.
        if (!entityItem.executeEdit())
        {
            throw new PersonalizationException("Creation of Personalizable Entity : '" 
                    + name + "' of the type : '" + type.toString() + "' Failed."
                    + entityItem.getEditMessage());
        }   
        
        // The entity is re-read by name and type, so the returned object has its m_oXDItem bound
        // to the stored row and its data loaded.
        return new PersonalizableEntity(xdConn, name, type);
    }
    
    
    
    /**
     * Saves data on the persistance store(DB)
     * @throws Exception -- if the save could not be done
     */
    public void save() throws Exception
    {
        // Entities built from XML have no database item and are not saved.
        if(m_oXDItem == null)
            return;
        
        XDFormProperty formProperty;
        
        //Start building up the XDForm to add/modify rows in the database
        XDForm pzhXDForm = getPZHXDForm();
        // Permission checks are turned off on the chained header form before any rows are added to
        // it.
        pzhXDForm.setPermissionCheckingMode(false);
        
        // Indices 0, 1 and 2 follow the insertion order in getPZHXDForm: data, picklist, picklist
        // values.
        XDForm pzdXDForm = pzhXDForm.getRelatedXDForms()[0];
        XDForm pzpXDForm = pzhXDForm.getRelatedXDForms()[1];
        XDForm pzvXDForm = pzhXDForm.getRelatedXDForms()[2];
        
        //Prepare the PersonalizationHeader Rows
        XDItemSet pzhItemSet = pzhXDForm.getXDItemSet();
        
        //Add a new header for this user
        int rowIndex = pzhItemSet.insertRowAtEnd();
        XDItem pzhUserItem = pzhItemSet.getXDItem(rowIndex);
        // Marked INSERTORMODIFY, so the header is written as an insert or a modification when the
        // header item set is executed at the end.
        pzhUserItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);

        // The user header name is the entity name with the user's label appended; entity Inbox and
        // user label U1 give InboxU1.
        String headerName = m_sName + ((XDBaseConnection) m_oXDConn).getXDUser().getLabel(); 
        
        formProperty = PZUtils.getXDFormProperty(pzhXDForm,"S_PZH_NAME");
        pzhUserItem.setStringValue(formProperty, headerName);

        formProperty = PZUtils.getXDFormProperty(pzhXDForm,"S_PZH_PZE_ID");
        // The header points at this entity's row and, on the next property, at the current user.
        pzhUserItem.setPointerValue(formProperty, m_oXDItem);

        formProperty = PZUtils.getXDFormProperty(pzhXDForm,"S_PZH_USR_ID");
        pzhUserItem.setPointerValue(formProperty, ((XDBaseConnection) m_oXDConn).getXDUser());
        
        //Get the VP for this header
        XDVirtualPointer pzhVPForUser = pzhUserItem.getXDVirtualPointer();
        
        //Add another new header for modifying default Personalization Data
        rowIndex = pzhItemSet.insertRowAtEnd();
        // The second header has no user pointer. It is named DEFAULT and flagged S_PZH_IS_DEFAULT,
        // which matches the DEFAULT branch of the load query.
        XDItem pzhDefaultItem = pzhItemSet.getXDItem(rowIndex);
        pzhDefaultItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);

        headerName = DefaultHeaderName;
        
        formProperty = PZUtils.getXDFormProperty(pzhXDForm,"S_PZH_NAME");
        pzhDefaultItem.setStringValue(formProperty, headerName);
        
        formProperty = PZUtils.getXDFormProperty(pzhXDForm,"S_PZH_IS_DEFAULT");
        pzhDefaultItem.setXDValue(formProperty, new XDValue(true));
        
        formProperty = PZUtils.getXDFormProperty(pzhXDForm,"S_PZH_PZE_ID");
        pzhDefaultItem.setPointerValue(formProperty, m_oXDItem);
    
        //Get the VP for this header
        XDVirtualPointer pzhVPForDefault = pzhDefaultItem.getXDVirtualPointer();
                
        
        //Start adding PersonalizationData
        if (m_oPDs != null)
        {
            // Data rows refer to the two headers through virtual pointers, because the headers are
            // not stored yet; all rows are written together by the final executeEdit.
            XDItemSet pzdItemSet = pzdXDForm.getXDItemSet();
            
            //Handle normal PersonalizationData rows
            for (int i = 0; i < m_oPDs.size(); i++)
            {
                // A row is skipped only when it is not overridable and was loaded from the
                // database. New data without an XDItem is written even when it is not overridable.
                PersonalizationData pd = (PersonalizationData) m_oPDs.get(i);
                
                //Save only overridable and new Personalization data 
                if(!pd.isOverridable() && pd.getXDItem() != null)
                    continue;
                
                // Each kept entry gets a fresh data row carrying its name, label, value, data type
                // and flags.
                rowIndex = pzdItemSet.insertRowAtEnd();
                XDItem pzdXDItem = pzdItemSet.getXDItem(rowIndex);
                
                formProperty = PZUtils.getXDFormProperty(pzdXDForm,"S_PZD_NAME");
                pzdXDItem.setStringValue(formProperty, pd.getName()); 

                formProperty = PZUtils.getXDFormProperty(pzdXDForm,"S_PZD_LABEL");
                pzdXDItem.setStringValue(formProperty, pd.getDisplayLabel()); 

                formProperty = PZUtils.getXDFormProperty(pzdXDForm,"S_PZD_VALUE");
                pzdXDItem.setStringValue(formProperty, pd.getValue());

                formProperty = PZUtils.getXDFormProperty(pzdXDForm,"S_PZD_DATA_TYPE");
                pzdXDItem.setStringValue(formProperty, pd.getDataType().toString()); 

                formProperty = PZUtils.getXDFormProperty(pzdXDForm,"S_PZD_IS_OVERRIDABLE");
                pzdXDItem.setXDValue(formProperty, new XDValue(pd.isOverridable())); 

                formProperty = PZUtils.getXDFormProperty(pzdXDForm,"S_PZD_IS_PREDEFINED");
                pzdXDItem.setXDValue(formProperty, new XDValue(pd.isPreDefined()));

                formProperty = PZUtils.getXDFormProperty(pzdXDForm,"S_PZD_PZH_ID");
                // Data marked as default is attached to the DEFAULT header; all other data goes to
                // the user's header.
                if(pd.isMarkedAsDefaultData())
                    pzdXDItem.setVirtualPointerValue(formProperty, pzhVPForDefault);
                else
                    pzdXDItem.setVirtualPointerValue(formProperty, pzhVPForUser);
                    
                pzdXDItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);

                /**
                 * If this PersonalizationData is of type LIST
                 * handle the Picklist and its values
                 */
                if (pd.getDataType().equals(PersonalizationData.DataType.LIST) &&
                    pd.getPickListValues() != null)
                {
                    // The default picklist name is entity name, data name and user label joined;
                    // Inbox, sort and U1 give InboxsortU1. It is replaced by the stored name when
                    // the data came from the database.
                    String pickListName = m_sName + pd.getName() + 
                                          ((XDBaseConnection) m_oXDConn).getXDUser().getLabel();
                    
                    if(pd.getXDItem() != null)
                    {
                        //Reuse the name of the existing picklist
                        XDForm form = pd.getXDItem().getXDForm();
                        formProperty = PZUtils.getXDFormProperty(form,"S_PZD_PZP_ID");
                        // Follows the S_PZD_PZP_ID pointer of the stored data row to the
                        // picklist's S_PZP_PICKLIST_NAME key.
                        formProperty = (XDFormProperty) ((XDProperty) formProperty).getPointedPrimaryKeyByDBName("S_PZP_PICKLIST_NAME");
                        pickListName = pd.getXDItem().getStringValue(formProperty);
                    }
                    
                    //Add a row in picklist set
                    XDItemSet pzpXDItemSet = pzpXDForm.getXDItemSet();
                    rowIndex = pzpXDItemSet.insertRowAtEnd();
                    XDItem pzpItem = pzpXDItemSet.getXDItem(rowIndex);
                    
                    formProperty = PZUtils.getXDFormProperty(pzpXDForm,"S_PZP_PICKLIST_NAME");
                    pzpItem.setStringValue(formProperty, pickListName);
                    
                    // The picklist row's virtual pointer links both the data row and every value
                    // row to a picklist that is not yet stored.
                    XDVirtualPointer pzpVP = pzpItem.getXDVirtualPointer();
                    pzpItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
                    
                    //set the virtual pointer value of field S_PZD_PZP_ID
                    formProperty = PZUtils.getXDFormProperty(pzdXDForm,"S_PZD_PZP_ID");
                    pzdXDItem.setVirtualPointerValue(formProperty, pzpVP);
                    //Add values to the above picklist
                    ArrayList values = pd.getPickListValues();
                    XDItemSet pzvXDItemSet = pzvXDForm.getXDItemSet();
                    
                    // One value row is added per picklist entry, in list order; each entry is cast
                    // to String.
                    for(int j=0; j< values.size(); j++)
                    {
                        String value = (String) values.get(j);
                        
                        rowIndex = pzvXDItemSet.insertRowAtEnd();
                        XDItem pzvItem = pzvXDItemSet.getXDItem(rowIndex);
                        
                        formProperty = PZUtils.getXDFormProperty(pzvXDForm,"S_PZV_PICKLIST_VALUE");
                        pzvItem.setStringValue(formProperty, value);
                        
                        formProperty = PZUtils.getXDFormProperty(pzvXDForm,"S_PZV_PZP_ID");
                        pzvItem.setVirtualPointerValue(formProperty, pzpVP);
                        pzvItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
                    }
                }
            }
        }
        
        // One executeEdit on the header item set writes the headers and all related data, picklist
        // and value rows. A false result throws with the entity name and type.
        if(!pzhItemSet.executeEdit())
        {
            throw new PersonalizationException("Saving of Personalizable Entity : '" 
                    + m_sName + "' of the type : '" + m_oType.toString() + "' Failed.");
        }
    }
    
    /**
     * Merges the whole page (whichever form inputs are available)
     * on the personalizable data.
     * @param request
     */
    public void mergeFormInput(PageRequest request)
    {
        // Does nothing when the entity has no children.
        if (m_oPDs != null)
        {
            for (int i = 0; i < m_oPDs.size(); i++)
            {
                PersonalizationData pd = (PersonalizationData) m_oPDs.get(i);
                // The request parameter name is the entity name, an underscore and the data name;
                // entity Inbox and data sort read Inbox_sort.
                String paramName = m_sName + '_' + pd.getName();
                String paramValue = request.getParameter(paramName);

                // An absent parameter leaves the value unchanged, while an empty string still
                // overwrites it.
                if (paramValue != null)
                {
                    pd.setValue(paramValue);
                }
            }
        }
    }
    
    
    /**
     * Extracts localized data from localization file for each personalization data
     * and for the Personalizable Entity itself.
     * 
     * @param  req  the pagerequest.
     */
    public void useLocalization(PageRequest req)
    {
        // The label is looked up under LocalizationKeyPrefix plus the name and stored separately,
        // so the plain display label stays unchanged.
        m_sLocalizedDisplayLabel = LocalizationHelper.getLocalizedlabel(req.getServletRequest(), LocalizationKeyPrefix + m_sName);
                
        if (m_oPDs != null)
        {
            for (int i = 0; i < m_oPDs.size(); i++)
            {
                PersonalizationData pd = (PersonalizationData) m_oPDs.get(i);
                // Each child localizes its own labels from the same request.
                pd.useLocalization(req);
            }
        }
    }
    
    
    
    public String getName()
    {
        return m_sName;
    }
    
    public void setName(String name)
    {
        this.m_sName = name;
    }
    
    public String getDisplayLabel()
    {
        return m_sDisplayLabel;
    }
    
    public void setDisplayLabel(String displayLabel)
    {
        this.m_sDisplayLabel = displayLabel;
    }
    
    
    public Type getType()
    {
        return m_oType;
    }
    
    public void setType(Type type)
    {
        this.m_oType = type;
    }
    
    
    public String getLocalizedDisplayLabel()
    {
        return m_sLocalizedDisplayLabel;
    }
    
    
    
    /** 
     * Returns a child Personalization Data object.
     * @param  name  the name of the child PD to find.
     * @return  the child PD.
     */
    public PersonalizationData getPersonalizationData(String name)
    {
        // Linear search that ignores case; it returns the first match, or null when nothing
        // matches or there are no children yet.
        if (m_oPDs != null)
        {
            for (int i = 0; i < m_oPDs.size(); i++)
            {
                PersonalizationData pd = (PersonalizationData) m_oPDs.get(i);
                
                if (pd.getName().equalsIgnoreCase(name))
                {
                    return pd;
                }
            }
        }
        
        return null;
    }
    

    /**
     * Returns the set of child personalization datas.
     * @return  list of PersonalizationData.
     */
    public ArrayList getPersonalizationDatas()
    {
        // Returns the live list itself, which is null until the first child is added.
        return m_oPDs;
    }
    

    /**
     * Adds a child personalization data.
     * @param  pd  the PersonalizationData object to add.
     * @throws PersonalizationException if un able to add personalization data
     */
    public void addPersonalizationData(PersonalizationData pd) throws PersonalizationException
    {
        // A null entry is ignored without error, but a name and a value are both required.
        if (pd == null)
        {
            return;
        }
        
        if (pd.getName() == null)
        {
            throw new PersonalizationException("No 'name' specified for Personalization Data.");
        }
        
        if (pd.getValue() == null)
        {
            throw new PersonalizationException("No 'value' specified for Personalization Data.");
        }
        
        // The list is created lazily on the first add.
        if (m_oPDs == null)
        {
            m_oPDs = new ArrayList();
        }
        
        // An entry with the same name, ignoring case, is removed first, so the new entry replaces
        // it and moves to the end of the list.
        PersonalizationData existingPD = getPersonalizationData(pd.getName());
        
        if(existingPD != null)
            m_oPDs.remove(existingPD);
        m_oPDs.add(pd);
        // Gives the child a back-reference to this entity.
        pd.setPersonalizableEntity(this);
    }
    
    
    /**
     * Returns the XML generated Personalization Data. 
     * @param  data  the XMLData Object.
     */
    public void toXML(XMLData data)
    {
        // Attributes for the start tag; LocalizedDisplayLabel is added only when non-empty, and
        // DisplayLabel only when non-null.
        Hashtable hashtable = new Hashtable();
        hashtable.put("Name", m_sName);
        
        //If localized name
        if (m_sLocalizedDisplayLabel != null && !m_sLocalizedDisplayLabel.equals(""))
        {
            hashtable.put("LocalizedDisplayLabel", m_sLocalizedDisplayLabel);
        }
        
        if (m_sDisplayLabel != null)
        {
            hashtable.put("DisplayLabel", m_sDisplayLabel);
        }
        
        hashtable.put("Type", m_oType.toString());
        
        data.addStartTag(T_PersonalizableEntity, hashtable);
        
        if (m_oPDs != null)
        {
            for (int i = 0; i <  m_oPDs.size(); i++)
            {    
                PersonalizationData pd = (PersonalizationData) m_oPDs.get(i);
                // Children are written between the start and end tags, in list order.
                pd.toXML(data);
            }
        }
        
        data.addEndTag(T_PersonalizableEntity);
    }
    
    
    /**
     * An internal method returning the PersonalizationData form with the
     * header name (S_PZH_NAME) of the related PersonalizationHeader
     * inserted as its first property, so queries can filter on it.
     */
    private XDForm getPZDXDForm() throws Exception
    {
        // Both the data class and the header class must exist; otherwise an ExcaliburException is
        // thrown.
        XDClass xdClass = ((XDBaseConnection) m_oXDConn).getXDClassByDBName("S_PZD_CLASS");
        XDClass pzhXDClass = ((XDBaseConnection) m_oXDConn).getXDClassByDBName("S_PZH_CLASS");
        
        if(xdClass == null || pzhXDClass == null)
            throw new ExcaliburException("Missing Personalization Classes in the database");
        
        XDForm pzdXDForm = xdClass.getDefaultXDForm();
        XDForm pzhXDForm = pzhXDClass.getDefaultXDForm();
        XDRelationPath rp = xdClass.getInitialXDRelationPath();
        // Relation path leading out of a data row through S_PZD_PZH_ID to its header.
        XDRelationPath pzhrp = rp.getXDRelationPathOut( pzdXDForm.getXDFormPropertyByDBName("S_PZD_PZH_ID") );
        
        XDFormProperty formProperty = pzhXDForm.getXDFormPropertyByDBName("S_PZH_NAME");
        // The header name is placed at index 0 of the data form along that path, so the form can
        // carry S_PZH_NAME as a criterion.
        pzdXDForm.insertXDFormPropertyAt(0, formProperty, pzhrp);
        
        return pzdXDForm;
    }
    
    /**
     * Set default personalization data queries under the
     * the given XDForm
     * @param xdForm
     * @throws Exception
     */
    private void setQueryCriteria(XDForm xdForm) throws Exception
    {   
        // The given form becomes the DEFAULT branch, and two union branches are added for the user
        // and the group. All three branches are restricted to this entity's name.
        XDConnection xdConn = (XDConnection) ((XDObject)xdForm).getConnection();
        XDFormProperty formProperty;
        
        formProperty = xdForm.getXDFormPropertyByDBName("S_PZH_NAME");
        // This branch matches only data whose header is named DEFAULT.
        formProperty.setStringValue(DefaultHeaderName);
        
        setEntityNameQueryCriteria(xdForm);
        
        // Union branch for data whose header points at the current user through S_PZH_USR_ID.
        XDForm forUserXDForm = xdForm.createXDFormForUnionQuery();
        
        formProperty = forUserXDForm.getXDFormPropertyByDBName("S_PZD_PZH_ID");
        formProperty = (XDFormProperty) ((XDProperty) formProperty).getPointedPrimaryKeyByDBName("S_PZH_USR_ID");
        formProperty.setPointerValue( ((XDBaseConnection) xdConn).getXDUser() );
        setEntityNameQueryCriteria(forUserXDForm);
        
        // Union branch for data whose header points at a group through S_PZH_PMG_ID.
        XDForm forUserGroupXDForm = xdForm.createXDFormForUnionQuery();
        
        formProperty = forUserGroupXDForm.getXDFormPropertyByDBName("S_PZD_PZH_ID");
        formProperty = (XDFormProperty) ((XDProperty) formProperty).getPointedPrimaryKeyByDBName("S_PZH_PMG_ID");
        
        // The user's preferred group is used when set; otherwise the first of the user's groups is
        // taken.
        XDGroup xdGroup = ((XDBaseConnection) xdConn).getXDUser().getPreferredGroup();
        
        if (xdGroup == null)
        {
            // preferred group not fixed, get list of groups an choose the first one as the editing context
            XDGroup[] groups = ((XDBaseConnection) xdConn).getXDUser().getXDGroups();
            if (groups != null && groups.length > 0)
            {
                xdGroup = groups[0];
            }
        }
        // If the user has neither a preferred group nor any groups, xdGroup is still null when it
        // is set here.
        formProperty.setPointerValue(xdGroup);
        setEntityNameQueryCriteria(forUserGroupXDForm);
    }
    
    
    /**
     * Sets the P.Entity name variable in the query
     * @param forXDForm
     */
    private void setEntityNameQueryCriteria(XDForm forXDForm) throws Exception
    {
        XDFormProperty formProperty;
        // Follows data to header (S_PZD_PZH_ID), header to entity (S_PZH_PZE_ID) and entity to its
        // name (S_PZE_NAME), so the branch only matches this entity's data.
        formProperty = forXDForm.getXDFormPropertyByDBName("S_PZD_PZH_ID");
        formProperty = (XDFormProperty) ((XDProperty) formProperty).getPointedPrimaryKeyByDBName("S_PZH_PZE_ID");
        formProperty = (XDFormProperty) ((XDProperty) formProperty).getPointedPrimaryKeyByDBName("S_PZE_NAME");
        formProperty.setStringValue(m_sName);
    }
    
    
    
    /**
     * An internal method for returning the four Personalization classes
     * (header, data, picklist and picklist values) chained in one form,
     * so that all four classes can be edited in one edit execution.
     * The data, picklist and picklist value forms are inserted as
     * related forms 0, 1 and 2 of the header form.
     */
    private XDForm getPZHXDForm() throws Exception
    {
        // The header class is the root of the chained form that save() edits.
        XDClass xdClass = ((XDBaseConnection) m_oXDConn).getXDClassByDBName("S_PZH_CLASS");
        XDForm pzhXDForm = xdClass.getDefaultXDForm();
        XDRelationPath rp = xdClass.getInitialXDRelationPath();
        
        xdClass = ((XDBaseConnection) m_oXDConn).getXDClassByDBName("S_PZD_CLASS");
        XDForm pzdXDForm = xdClass.getDefaultXDForm();
        
        xdClass = ((XDBaseConnection) m_oXDConn).getXDClassByDBName("S_PZP_CLASS");
        XDForm pzpXDForm = xdClass.getDefaultXDForm();
        
        xdClass = ((XDBaseConnection) m_oXDConn).getXDClassByDBName("S_PZV_CLASS");
        XDForm pzvXDForm = xdClass.getDefaultXDForm();
        
        // Inbound path from a header to the data rows whose S_PZD_PZH_ID points at it.
        XDRelationPath pzdrp = rp.getXDRelationPathIn( pzdXDForm.getXDFormPropertyByDBName("S_PZD_PZH_ID") );
        pzhXDForm.insertRelatedXDFormAt(0, pzdXDForm, pzdrp);
        
        // Outbound path from a data row through S_PZD_PZP_ID to its picklist.
        XDRelationPath pzprp = pzdrp.getXDRelationPathOut( pzdXDForm.getXDFormPropertyByDBName("S_PZD_PZP_ID") );
        pzhXDForm.insertRelatedXDFormAt(1, pzpXDForm, pzprp);
        
        // Inbound path from a picklist to the value rows whose S_PZV_PZP_ID points at it.
        XDRelationPath pzvrp = pzprp.getXDRelationPathIn( pzvXDForm.getXDFormPropertyByDBName("S_PZV_PZP_ID") );
        pzhXDForm.insertRelatedXDFormAt(2, pzvXDForm, pzvrp);
        
        return pzhXDForm;
    }
}
