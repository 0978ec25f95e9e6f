package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDUser;

/**
 * This class, XMLXDUser, generates XML from an XDUser object.
 */

public class XMLXDUser extends XMLObject
{
    /**
     * The XDUser that we represent.
     */
    protected XDUser m_oXDUser;
    
    /**
     * Constructor which initializes the XMLXDUser using the passed
     * XDUser.
     * @param oUser The XDUser used to initialize the
     * XMLXDUser.
     */
    public XMLXDUser(XDUser oUser)
    {
        super(T_XDUser);

        m_oXDUser = oUser;
    }

    /**
     * Default Constructor. If you use this constructor you will need to
     * manually call setXDUser before using this object.
     */
    public XMLXDUser()
    {
        super(T_XDUser);
    }

    /**
     * Set the XDUser that we are generating XML for.
     * @param oUser The XDUser whose XML representation this object
     *        represents.
     */
    public void setXDUser(XDUser oUser)
    {
        // Clears values gathered for the previous user, so they do not carry into the new user's
        // XML.
        this.clearAllValues();
        m_oXDUser = oUser;
    }

    /**
     * Get the XDUser that we are generating XML for.
     * @return Returns the XDUser.
     */
    public XDUser getXDUser()
    {
        return m_oXDUser;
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
            addAttribute("Label", m_oXDUser.getLabel());
        }

        if (isDefaultMode())
        {
            // The user must also implement XDObject, or this cast throws ClassCastException.
            addAttribute("ObjectID", ((XDObject)m_oXDUser).getObjectID());
            addAttribute("ActiveStatus", m_oXDUser.getActiveStatus());
            addAttribute("IsSuperUser", m_oXDUser.isSuperUser() + "");
        }

        if (isDetailMode())
        {
            addAttribute("FirstName", m_oXDUser.getFirstName());
            addAttribute("LastName", m_oXDUser.getLastName());
            addAttribute("MiddleName", m_oXDUser.getMiddleName());

            // Joins the name parts that are not null with single spaces. First "A", middle "B" and
            // last "C" give "A B C", and a null middle gives "A C". With all three null, FullName
            // is the empty string.
            String strFullName = "";
            if (m_oXDUser.getFirstName() != null)
            {
                strFullName += m_oXDUser.getFirstName();
            }

            if (m_oXDUser.getMiddleName() != null)
            {
                strFullName += (strFullName.length() > 0 ? " " : "") + m_oXDUser.getMiddleName();
            }
            if (m_oXDUser.getLastName() != null)
            {
                strFullName += (strFullName.length() > 0 ? " " : "") + m_oXDUser.getLastName();
            }

            addAttribute("FullName", strFullName);
            addAttribute("PrintableName", m_oXDUser.getPrintableName());

            // One attribute per address line, numbered from 1: two lines give StreetAddress1 and
            // StreetAddress2. A null or empty array adds no address attributes.
            String[] strAddress = m_oXDUser.getStreetAddress();
            if (strAddress != null)
            {
                for (int ii = 0; ii < strAddress.length; ii++)
                {
                    addAttribute("StreetAddress" + (ii + 1), strAddress[ii]);
                }
            }

            addAttribute("City", m_oXDUser.getCity());
            addAttribute("State", m_oXDUser.getState());
            addAttribute("ZipCode", m_oXDUser.getZipCode());
            addAttribute("Country", m_oXDUser.getCountry());

            addAttribute("TelephoneNumber", m_oXDUser.getTelephoneNumber());
            addAttribute("Fax", m_oXDUser.getFax());

            addAttribute("Email", m_oXDUser.getEmail());        
        }

    }
}
