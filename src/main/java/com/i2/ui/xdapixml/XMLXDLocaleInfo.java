package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDLocaleInfo;

/**
 * This class, XMLXDLocaleInfo, generates XML from an XDLocaleInfo object: the user's locale and
 * its date, time and boolean formats.
 */

public class XMLXDLocaleInfo extends XMLObject
{
    /**
     * The XDLocaleInfo that we represent.
     */
    protected XDLocaleInfo m_oXDLocaleInfo;

    public XMLXDLocaleInfo(XDLocaleInfo oLocaleInfo)
    {
        super(T_XDLocaleInfo);

        m_oXDLocaleInfo = oLocaleInfo;
    }

    /**
     * Set the attributes for this XML object according to the XMLOptions mode.
     * @throws XDException if there is a communications error with the mid-tier.
     */
    protected void setAttributes() throws XDException
    {
        if (isMinimumMode())
        {
            addAttribute("Locale", m_oXDLocaleInfo.getLocale().toString());
        }

        if (isDefaultMode())
        {
            addAttribute("DateFormat", m_oXDLocaleInfo.getDateFormat());
            addAttribute("TimeFormat", m_oXDLocaleInfo.getTimeFormat());
            addAttribute("JavaDateFormat", m_oXDLocaleInfo.getJavaDateFormat());
            addAttribute("JavaTimestampFormat", m_oXDLocaleInfo.getJavaTimestampFormat());
        }

        if (isDetailMode())
        {
            addAttribute("BooleanTrueWord", m_oXDLocaleInfo.getBooleanWord(true));
            addAttribute("BooleanFalseWord", m_oXDLocaleInfo.getBooleanWord(false));
        }
    }
}
