package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Map;

/**
 * This class, XMLXDItemSet, generates XML from an XDItemSet object, with the items appended to
 * it as child elements.
 */

public class XMLXDItemSet extends XMLObject
{
    /**
     * The XDItemSet that we represent.
     */
    protected XDItemSet m_oXDItemSet;

    /**
     * Default Constructor. setXDItemSet must be called before generating XML.
     */
    public XMLXDItemSet()
    {
        super(T_XDItemSet);
    }

    /**
     * Set the XDItemSet that we are generating XML for; the items appended before are dropped.
     */
    public void setXDItemSet(XDItemSet oXDItemSet)
    {
        this.clearAllValues();
        m_oXDItemSet = oXDItemSet;
    }

    /**
     * Appends the item as a child element, written with this item set's XMLOptions.
     * @param oExtraAttributes extra attributes for the item's element, copied now; may be null.
     */
    public void appendXDItem(XDItem oXDItem, Map oExtraAttributes)
    {
        XMLXDItem oXMLXDItem = new XMLXDItem(oXDItem);
        oXMLXDItem.setXMLOptions(getXMLOptions());
        oXMLXDItem.addExtraAttributes(oExtraAttributes);

        this.addXMLObject(oXMLXDItem);
    }

    /**
     * Set the attributes for this XML object according to the XMLOptions mode.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void setAttributes() throws XDException
    {
        if (isMinimumMode())
        {
            addAttribute("NumberOfRows", m_oXDItemSet.getNumberOfRows() + "");
        }

        if (isDefaultMode())
        {
            addAttribute("FormLabel", m_oXDItemSet.getXDForm().getLabel());
            addAttribute("BatchSize", m_oXDItemSet.getBatchSize() + "");
            addAttribute("RelativeStartingItemIndex", 
                    m_oXDItemSet.getRelativeStartingItemIndex() + "");
        }

        if (isDetailMode())
        {
            addAttribute("TotalItemCount", m_oXDItemSet.getTotalItemCount() + "");
        }
    }
}
