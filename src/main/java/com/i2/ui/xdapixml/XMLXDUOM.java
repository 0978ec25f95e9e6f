package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDUOM;

/**
 * This class, XMLXDUOM, generates XML from an XDUOM object.
 */

public class XMLXDUOM extends XMLObject
{
    /**
     * The XDUOM that we represent.
     */
    protected XDUOM m_oXDUOM;

    /**
     * Constructor which initializes the XMLXDUOM using the passed
     * XDUOM.
     * @param oUOM The XDUOM used to initialize the
     * XMLXDUOM.
     */
    public XMLXDUOM(XDUOM oUOM)
    {
        super(T_XDUOM);

        m_oXDUOM = oUOM;
    }

    /**
     * Default Constructor. If you use this constructor you will need to
     * manually call setXDUOM before using this object.
     */
    public XMLXDUOM()
    {
        super(T_XDUOM);
    }

    /**
     * Set the XDUOM that we are generating XML for.
     * @param oUOM The XDUOM whose XML representation this object
     *        represents.
     */
    public void setXDUOM(XDUOM oUOM)
    {
        // Clears values gathered for the previous UOM, so they do not carry into the new UOM's
        // XML.
        this.clearAllValues();
        m_oXDUOM = oUOM;
    }

    /**
     * Get the XDUOM that we are generating XML for.
     * @return Returns the XDUOM.
     */
    public XDUOM getXDUOM()
    {
        return m_oXDUOM;
    }

    /**
     * Set the attributes for this XML object.  This implementation
     * checks the XMLOptions mode and generates attributes accordingly.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void setAttributes() throws XDException
    {
        if (isMinimumMode())
        {
            addAttribute("Description", m_oXDUOM.getDescription());
            addAttribute("Label", m_oXDUOM.getLabel());
            addAttribute("Name", m_oXDUOM.getName());
        }

        // This is a separate check rather than else-if. ObjectID requires the UOM to implement
        // XDObject, or the cast throws ClassCastException.
        if (isDefaultMode())
        {
            addAttribute("ObjectID", ((XDObject)m_oXDUOM).getObjectID());
        }

    }
}
