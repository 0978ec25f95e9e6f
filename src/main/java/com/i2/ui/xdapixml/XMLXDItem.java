package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDObject;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Map;

/**
 * This class, XMLXDItem, generates XML from an XDItem object.
 */

public class XMLXDItem extends XMLObject
{
    /**
     * The XDItem that we represent.
     */
    protected XDItem m_oXDItem;

    /**
     * Constructor which initializes the XMLXDItem using the passed 
     * XDItem.
     * @param oXDItem The XDItem used to initialize the XMLXDItem.
     */
    public XMLXDItem(XDItem oXDItem)
    {
        super(T_XDItem);

        m_oXDItem = oXDItem;
    }

    /**
     * Default Constructor. If you use this constructor you will need to 
     * manually call setXDItem before using this object.
     */
    public XMLXDItem()
    {
        super(T_XDItem);
    }

    /**
     * Set the XDItem that we are generating XML for.
     * @param oXDItem The XDItem whose XML representation this object 
     *        represents.
     */
    public void setXDItem(XDItem oXDItem)
    {
        // Clears values gathered for the previous item, so they do not carry into the new item's
        // XML.
        this.clearAllValues();
        m_oXDItem = oXDItem;
    }

    /**
     * Get the XDItem that we are generating XML for.
     * @return Returns the XDItem.
     */
    public XDItem getXDItem()
    {
        return m_oXDItem;
    }

    /**
     * Appends this object's XML representation to the passed xmlData buffer.
     * This override adds the XDFormProperties as child elements when the 
     * XMLOptions ask for them.
     * @param xmlData The XMLData buffer to which we will append our XML 
     *                representation.
     * @throws XDException if an error occurs communicating with the middle 
     *         tier.
     */
    public void appendXML(XMLData xmlData) throws XDException
    {
        // If we should create XDFormProperty elements then add them.
        if (getXMLOptions().isGenerateXDFormProperties())
        {
            // Add the XDFormProperties.
            addXDProperties();
        }

        // The property children are added before the base class writes this element, so they are
        // part of what it appends.
        super.appendXML(xmlData);
    }

    /**
     * Appends this XMLXDFormProperty's XML representation to the appropriate 
     * child XMLElement.
     * @param oFormProperty The XDFormProperty to generate the 
     * XMLXDFormProperty to append to this XMLElement with.
     * @param oExtraAttributes A Map of extra attributes and their values that
     * are to be added into the appended XMLXDFormProperty element.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    public void appendXDFormProperty(XDFormProperty oFormProperty, 
                                     Map oExtraAttributes)
        throws XDException
    {
        XMLXDFormProperty oXDFormProperty = 
            new XMLXDFormProperty(oFormProperty);
        // The child shares this item's XMLOptions, so its own attributes use the same mode.
        oXDFormProperty.setXMLOptions(getXMLOptions());
        oXDFormProperty.addExtraAttributes(oExtraAttributes);

        appendXDFormProperty(oXDFormProperty);
    }

    /**
     * Appends this XDFormProperty's XML representation to the appropriate child
     * XMLElement.
     * @param oXDFormProperty The XMLXDFormProperty whose XML we wish to append 
     * to this 
     * XMLElement.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    public void appendXDFormProperty(XMLXDFormProperty oXDFormProperty)
        throws XDException
    {
        // This item's values for the property are attached as extra attributes before the child is
        // added. One child element then carries both the property definition and this item's value
        // for it.
        addXDItemAttributes(oXDFormProperty);
        this.addXMLObject(oXDFormProperty);
    }

    /**
     * This method adds the XDItem attributes to the XMLXDFormProperty.  This is
     * how the value attributes get added to the XMLElement for the 
     * XDItem.
     * @param oXDFormProperty The XDFormProperty for which we will add the 
     *        XDItem specific attributes.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void addXDItemAttributes(XMLXDFormProperty oXDFormProperty)
        throws XDException
    {
        // Read straight from the protected field, which is reachable because both classes share a
        // package.
        XDFormProperty oFormProperty = oXDFormProperty.m_oXDFormProperty;

        // These checks use this item's mode, not the child's. A child passed in with other
        // XMLOptions still gets value attributes chosen by the item's mode.
        if (isMinimumMode())
        {
            oXDFormProperty.addExtraAttribute("StringValue", m_oXDItem.getStringValue(oFormProperty));
        }

        if (isDefaultMode())
        {
            oXDFormProperty.addExtraAttribute("FormattedValue",
                                              m_oXDItem.getFormattedValue(oFormProperty));
            oXDFormProperty.addExtraAttribute("IsValueModified",
                                              m_oXDItem.isValueModified(oFormProperty)
                                              + "");
        }

        // Add the extra detail level information if we are in Detail mode.
        if (isDetailMode())
        {
            oXDFormProperty.addExtraAttribute("CanonicalStringValue",
                                              m_oXDItem.getCanonicalStringValue(oFormProperty));
            oXDFormProperty.addExtraAttribute("IsSecureValue", 
                                              m_oXDItem.isSecureValue(oFormProperty) + "");
            oXDFormProperty.addExtraAttribute("IsVirtualPointer", 
                                              m_oXDItem.isVirtualPointer(oFormProperty) + "");
        }
    }

    /**
     * This method enumerates through the XDFormProperties and appends each one's 
     * XML representation to this XMLXDItem object.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void addXDProperties() throws XDException
    {
        // Get our XDForm.
        XDForm oForm = m_oXDItem.getXDForm();

        // One child per property of the item's form, in the order the form returns them. An empty
        // array adds none.
        XDFormProperty[] oFormProperties = oForm.getXDFormProperties();

        for (int ii = 0; ii < oFormProperties.length; ii++)
        {
            appendXDFormProperty(oFormProperties[ii], null);
        }
    }

    /**
     * Set the attributes for this XML object.  This implementation 
     * checks the XMLOptions mode and generates attributes accordingly.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void setAttributes() throws XDException
    {
        // Add the ObjectID to the tag in minimum mode.
        if (isMinimumMode())
        {
            // ObjectID is written in the minimum block here, unlike XMLXDGroup and XMLXDUOM, where
            // it belongs to the default block.
            addAttribute("ObjectID", ((XDObject)m_oXDItem).getObjectID());
        }
        if(isDefaultMode())
        {
            addAttribute("EditMessage", m_oXDItem.getEditMessage());
            // getEditOperation and getEditStatus must not return null, since toString on null
            // throws NullPointerException.
            addAttribute("EditOperation", m_oXDItem.getEditOperation().toString());
            addAttribute("EditStatus", m_oXDItem.getEditStatus().toString());
        }
        if (isDetailMode())
        {
            // getFetchStatus must not return null for the same reason.
            addAttribute("FetchStatus", m_oXDItem.getFetchStatus().toString());
            addAttribute("IsFixed", m_oXDItem.isFixed() + "");
        }
    }
}
