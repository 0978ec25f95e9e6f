package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDGroup;
import com.i2.explore.xdapi.XDObject;

/**
 * This class, XMLXDGroup, generates XML from an XDGroup object.
 */

public class XMLXDGroup extends XMLObject
{
    /**
     * The XDGroup that we represent.
     */
    protected XDGroup m_oXDGroup;

    /**
     * Constructor which initializes the XMLXDGroup using the passed 
     * XDGroup.
     * @param oGroup The XDGroup used to initialize the XMLXDGroup.
     */
    public XMLXDGroup(XDGroup oGroup)
    {
        super(T_XDGroup);

        m_oXDGroup = oGroup;
    }

    /**
     * Default Constructor. If you use this constructor you will need to 
     * manually call setXDGroup before using this object.
     */
    public XMLXDGroup()
    {
        super(T_XDGroup);
    } 

    /**
     * Set the XDGroup that we are generating XML for.
     * @param oGroup The XDGroup whose XML representation this object 
     *        represents.
     */
    public void setXDGroup(XDGroup oGroup)
    {
        // Clears values gathered for the previous group, so they do not carry into the new group's
        // XML.
        this.clearAllValues();
        m_oXDGroup = oGroup;
    }

    /**
     * Get the XDGroup that we are generating XML for.
     * @return Returns the XDGroup.
     */
    public XDGroup getXDGroup()
    {
        return m_oXDGroup;
    }

    /**
     * Set the attributes for this XML object.  This implementation 
     * checks the XMLOptions mode and generates attributes accordingly.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void setAttributes() throws XDException
    {
        // The mode checks are separate ifs, so both blocks add to the same element when both
        // checks pass.
        if (isMinimumMode())
        {
            addAttribute("Label", m_oXDGroup.getLabel());
            addAttribute("Name", m_oXDGroup.getName());
        }

        if (isDefaultMode())
        {
            // The group must also implement XDObject, or this cast throws ClassCastException.
            addAttribute("ObjectID", ((XDObject)m_oXDGroup).getObjectID());
        }
    }
}
