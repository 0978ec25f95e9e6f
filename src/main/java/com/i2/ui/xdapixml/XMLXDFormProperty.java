package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Map;

/**
 * This class, XMLXDFormProperty, generates XML from an XDFormProperty object.
 */

public class XMLXDFormProperty extends XMLObject
{

    /**
     * The XDFormProperty that we represent.
     */
    protected XDFormProperty m_oXDFormProperty;

    /**
     * Constructor which initializes the XMLXDFormProperty using the passed
     * XDFormProperty.
     * @param oProperty The XDFormProperty used to initialize the
     * XMLXDFormProperty.
     */
    public XMLXDFormProperty(XDFormProperty oProperty)
    {
        // Passes the XDFormProperty type constant to XMLObject. Every getter used below is called
        // on the property stored here.
        super(T_XDFormProperty);

        m_oXDFormProperty = oProperty;
    }

    /**
     * Default Constructor. If you use this constructor you will need to
     * manually call setXDFormProperty before using this object.
     */
    public XMLXDFormProperty()
    {
        // The property stays null until setXDFormProperty is called. Any generating method that
        // dereferences it throws NullPointerException before then.
        super(T_XDFormProperty);
    }

    /**
     * Set the XDFormProperty that we are generating XML for.
     * @param oProperty The XDFormProperty whose XML representation this object
     *        represents.
     */
    public void setXDFormProperty(XDFormProperty oProperty)
    {
        // Clears the values gathered for the previous property first, so its attributes and
        // children do not end up in the XML of the new one.
        this.clearAllValues();
        m_oXDFormProperty = oProperty;
    }

    /**
     * Get the XDFormProperty that we are generating XML for.
     * @return Returns the XDFormProperty.
     */
    public XDFormProperty getXDFormProperty()
    {
        return m_oXDFormProperty;
    }

    /**
     * Appends this object's XML representation to the passed xmlData buffer.
     * This override adds the pointed primary keys and the XDUOMs as child
     * elements when the XMLOptions ask for them.
     * @param xmlData The XMLData buffer to which we will append our XML
     *                representation.
     * @throws XDException if an error occurs communicating with the middle
     *         tier.
     */
    public void appendXML(XMLData xmlData) throws XDException
    {
        // If we should create elements for the primary keys of the pointed 
        // XDClass and this property is a pointer then add them.
        if (getXMLOptions().isGeneratePointedPrimaryKeys()  && 
            ((XDProperty)m_oXDFormProperty).isPointer())
        {
            // Add the pointed primary keys.
            addPointedPrimaryKeys();
        }

        // If we should create XDUOM elements then create elements for the 
        // XDUOMs.
        if (getXMLOptions().isGenerateXDUOMs())
        {
            // Add the XDUOMs.
            addXDUOMs();
        }
        // The pointed keys and UOMs are added before the base class writes this element, so they
        // are part of what it appends.
        super.appendXML(xmlData);
    }

    /**
     * Appends this XMLXDUOM's XML representation to the appropriate child
     * XMLElement.
     * @param oUOM The XDUOM to generate the XMLXDUOM to append to this 
     * XMLElement with.
     * @param oExtraAttributes A Map of extra attributes and their values that
     * are to be added into the appended XMLXDUOM element.
     */
    public void appendXDUOM(XDUOM oUOM, Map oExtraAttributes)
    {
        // The child shares this object's XMLOptions, so it is generated in the same mode.
        XMLXDUOM oXDUOM = new XMLXDUOM(oUOM);
        oXDUOM.setXMLOptions(getXMLOptions());
        oXDUOM.addExtraAttributes(oExtraAttributes);

        appendXDUOM(oXDUOM);
    }

    /**
     * Appends this XMLXDUOM's XML representation to the appropriate child
     * XMLElement.
     * @param oXDUOM The XMLXDUOM whose XML we wish to append to this
     * XMLElement.
     */
    public void appendXDUOM(XMLXDUOM oXDUOM)
    {
        this.addXMLObject(oXDUOM);
    }

    /**
     * This method enumerates through the XDUOMs and appends each one's XML
     * representation to this XMLXDFormProperty object.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void addXDUOMs() throws XDException
    {
        // The form property must also implement XDProperty, or this cast throws
        // ClassCastException. An empty array adds no UOM children.
        XDUOM[] oXDUOMs = ((XDProperty)m_oXDFormProperty).getXDUOMs();

        for (int ii = 0; ii < oXDUOMs.length; ii++)
        {
            // Add the XDUOM element.
            this.appendXDUOM(oXDUOMs[ii], null);
        }
    }

    /**
     * Appends a pointed primary key's XML representation to the 
     * appropriate child XMLElement.
     * @param oFormProperty The XDFormProperty for the generated 
     * XMLXDFormProperty.
     * @param oExtraAttributes A Map of extra attributes and their values that
     * are to be added into the appended XMLXDFormProperty element.
     */
    public void appendPointedPrimaryKey(XDFormProperty oFormProperty, 
            Map oExtraAttributes)
    {
        // The child shares these XMLOptions. If the key is itself a pointer, its own appendXML
        // nests that key's pointed primary keys below it in turn.
        XMLXDFormProperty oXDFormProperty = new XMLXDFormProperty(oFormProperty);
        oXDFormProperty.setXMLOptions(getXMLOptions());
        oXDFormProperty.addExtraAttributes(oExtraAttributes);

        appendPointedPrimaryKey(oXDFormProperty);
    }

    /**
     * Appends this XDFormProperty's XML representation to the appropriate child
     * XMLElement.
     * @param oXDFormProperty The XMLXDFormProperty whose XML we wish to append 
     * to this 
     * XMLElement.
     */
    public void appendPointedPrimaryKey(XMLXDFormProperty oXDFormProperty)
    {
        this.addXMLObject(oXDFormProperty);
    }

    /**
     * This method enumerates through the pointed primary keys and appends each
     * one's XML representation to this XMLXDFormProperty object.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void addPointedPrimaryKeys() throws XDException
    {
        // Each returned XDProperty must also be an XDFormProperty, or the cast below throws
        // ClassCastException. An empty array adds nothing.
        XDProperty[] oFormProperties = 
            ((XDProperty)m_oXDFormProperty).getPointedPrimaryKeys();

        for (int ii = 0; ii < oFormProperties.length; ii++)
        {
            XDFormProperty oFormProperty =
                ((XDFormProperty)oFormProperties[ii]);
            appendPointedPrimaryKey(oFormProperty, null);
        }
    }

    /**
     * Set the attributes for this XML object.  This implementation
     * checks the XMLOptions mode and generates attributes accordingly.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void setAttributes() throws XDException
    {
        // The mode checks are separate ifs, not else-if, so every block whose check passes adds
        // its attributes to the same element.
        if (isMinimumMode())
        {
            // Properties of a helper XDForm get no SortOrder attribute. The same test guards the
            // sort attributes in the detail block.
            if (!m_oXDFormProperty.getXDForm().isHelperXDForm())
            {
                // Appending "" turns the returned value into its text, e.g. a sort order of 3
                // becomes "3". Booleans below become "true" or "false".
                addAttribute("SortOrder", m_oXDFormProperty.getSortOrder() + "");
            }
            addAttribute("DBName", ((XDProperty)m_oXDFormProperty).getDBName());
            addAttribute("NameInXDForm", m_oXDFormProperty.getNameInXDForm());
            addAttribute("Description", 
                    ((XDProperty)m_oXDFormProperty).getDescription());
            addAttribute("Label", m_oXDFormProperty.getLabel());
            addAttribute("DisplayType", 
                    ((XDProperty)m_oXDFormProperty).getDisplayType().toString());
            addAttribute("StringValue", m_oXDFormProperty.getStringValue());
            addAttribute("HelpURL", 
                    ((XDProperty)m_oXDFormProperty).getHelpURL());
            addAttribute("UniqueIdentificationString", 
                    m_oXDFormProperty.getUniqueIdentificationString());
            addAttribute("IsDerivedExternally", ((XDProperty)m_oXDFormProperty).isDerivedExternally() + "");
            addAttribute("IsEditable", m_oXDFormProperty.isEditable() + "");
            addAttribute("IsMandatory", m_oXDFormProperty.isMandatory() + "");
            addAttribute("IsPointer", ((XDProperty)m_oXDFormProperty).isPointer() + "");
            addAttribute("IsPrefilled", 
                    ((XDProperty)m_oXDFormProperty).isPrefilled() + "");
            addAttribute("IsPrimaryKey", 
                    ((XDProperty)m_oXDFormProperty).isPrimaryKey() + "");
            addAttribute("IsURL", ((XDProperty)m_oXDFormProperty).isURL() + "");
            addAttribute("IsRecommended", 
                    ((XDProperty)m_oXDFormProperty).isRecommended() + "");
            addAttribute("IsValueSet", m_oXDFormProperty.isValueSet() + "");
            addAttribute("IsSystem", 
                    ((XDProperty)m_oXDFormProperty).isSystem() + "");
            addAttribute("IsRequired", 
                    ((XDProperty)m_oXDFormProperty).isRequired() + "");
            addAttribute("IsPointedPrimaryKey", 
                ((XDProperty)m_oXDFormProperty).isPointedPrimaryKey() + "");
            // For a pointer, the pointed-at XDClass is nested as a child element built with the
            // same XMLOptions.
            if (((XDProperty)m_oXDFormProperty).isPointer())
            {
                XDClass oClass = ((XDProperty)m_oXDFormProperty).getPointedAtXDClass();
                XMLXDClass oXDClass = new XMLXDClass(oClass);
                oXDClass.setXMLOptions(getXMLOptions());
                this.addXMLObject(oXDClass);
            }
        }

        if (isDefaultMode())
        {
            // The property must also implement XDObject, or this cast throws ClassCastException.
            addAttribute("ObjectID", ((XDObject)m_oXDFormProperty).getObjectID());
            addAttribute("SuggestedVisibleRows", 
                    ((XDProperty)m_oXDFormProperty).getSuggestedVisibleRows() + "");
            addAttribute("DefaultStringValue",
                         ((XDProperty)m_oXDFormProperty).getDefaultStringValue());
            addAttribute("IsHidden", 
                    ((XDProperty)m_oXDFormProperty).isHidden()  + "");
            // This attribute name starts lowercase, unlike its neighbours, and is emitted exactly
            // as spelled. Readers of the XML must match it that way.
            addAttribute("isHiddenFromDisplay", 
                    ((XDProperty)m_oXDFormProperty).isHiddenFromDisplay()  + "");
            addAttribute("IsPicture", ((XDProperty)m_oXDFormProperty).isPicture() + "");
            addAttribute("IsSearchable", m_oXDFormProperty.isSearchable() + "");
        }

        if (isDetailMode())
        {
            if (!m_oXDFormProperty.getXDForm().isHelperXDForm())
            {
                // Sort directions can be null and are then left out, because toString on null
                // would throw NullPointerException. ContextSortOrder is written either way.
                if (m_oXDFormProperty.getContextSortDirection()
                    != null)
                {
                    addAttribute("ContextSortDirection", 
                                 m_oXDFormProperty.getContextSortDirection()
                                 .toString());
                }
                addAttribute("ContextSortOrder", 
                        m_oXDFormProperty.getContextSortOrder()  + "");

                if (m_oXDFormProperty.getSortDirection() != null)
                {
                    addAttribute("SortDirection", 
                                 m_oXDFormProperty.getSortDirection().toString());
                }
            }
            // The toString calls in this block have no null check. These getters must return
            // non-null values, or attribute generation ends with NullPointerException.
            addAttribute("DisplayLength", 
                    ((XDProperty)m_oXDFormProperty).getDisplayLength() + "");
            addAttribute("DisplayOrder", 
                    ((XDProperty)m_oXDFormProperty).getDisplayOrder() + "");
            addAttribute("DisplayPrecision", 
                    ((XDProperty)m_oXDFormProperty).getDisplayPrecision() + "");
            addAttribute("PropertyLabel", 
                    ((XDProperty)m_oXDFormProperty).getPropertyLabel());
            addAttribute("StorageLength", 
                    ((XDProperty)m_oXDFormProperty).getStorageLength() + "");
            addAttribute("StorageLogicalTypeName", 
                    ((XDProperty)m_oXDFormProperty).getStorageLogicalTypeName());
            addAttribute("StoragePrecision", 
                    ((XDProperty)m_oXDFormProperty).getStoragePrecision() + "");
            addAttribute("StorageType", 
                    ((XDProperty)m_oXDFormProperty).getStorageType().toString());
            addAttribute("TitleAlignment",
                    m_oXDFormProperty.getTitleAlignment().toString());
            addAttribute("UnitDisplayPosition", 
                    ((XDProperty)m_oXDFormProperty).getUnitDisplayPosition()
                    .toString());
            addAttribute("ValidValueType", 
                    ((XDProperty)m_oXDFormProperty).getValidValueType().toString());
            addAttribute("ValueAlignment", 
                    m_oXDFormProperty.getValueAlignment().toString());
            addAttribute("CaseStyle", 
                    ((XDProperty)m_oXDFormProperty).getXDCaseStyle().toString());
            addAttribute("ColumnIndexType", 
                    ((XDProperty)m_oXDFormProperty).getXDColumnIndexType().toString());
            addAttribute("IsAutoManageValidValues", 
                    ((XDProperty)m_oXDFormProperty).isAutoManageValidValues() + "");
            addAttribute("IsAutoWildCard", 
                    ((XDProperty)m_oXDFormProperty).isAutoWildCard() + "");
            addAttribute("IsCommaDisplayed", 
                    ((XDProperty)m_oXDFormProperty).isCommaDisplayed() + "");
            addAttribute("IsContextSearchable", 
                    ((XDProperty)m_oXDFormProperty).isContextSearchable() + "");
            addAttribute("IsCrossClass", m_oXDFormProperty.isCrossClass() + "");
            addAttribute("IsCurrency", 
                    ((XDProperty)m_oXDFormProperty).isCurrency() + "");
            addAttribute("IsIndexed", 
                    ((XDProperty)m_oXDFormProperty).isIndexed() + "");
            addAttribute("IsOriginalAutoWildCard", 
                    ((XDProperty)m_oXDFormProperty).isOriginalAutoWildCard() + "");
            // Like isHiddenFromDisplay, this name starts lowercase and is emitted as spelled.
            addAttribute("isPointedPseudoPrimaryKey",
                         m_oXDFormProperty.isPointedPseudoPrimaryKey()
                         + "");
            addAttribute("IsPrimaryKeyInOwningXDClass", 
                    m_oXDFormProperty.isPrimaryKeyInOwningXDClass() + "");
            addAttribute("IsRelatedObjectPointer", 
                    m_oXDFormProperty.isRelatedObjectPointer() + "");
            addAttribute("IsScientificNotation", 
                    ((XDProperty)m_oXDFormProperty).isScientificNotation() + "");
            addAttribute("IsSecureRead", 
                    ((XDProperty)m_oXDFormProperty).isSecureRead() + "");
        }
    }

}
