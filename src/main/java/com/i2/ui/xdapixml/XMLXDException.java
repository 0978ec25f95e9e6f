/*
 * Wraps an XDException for XML output as a T_XDException element, adding more message detail as
 * more mode checks pass. Only the localized message is read through XDException itself. The other
 * messages need the exception to be an AspectException, and the cast throws otherwise.
 */
package com.i2.ui.xdapixml;

import com.i2.explore.util.AspectException;
import com.i2.explore.xdapi.XDException;

public class XMLXDException extends XMLObject {
	protected XDException m_oXDException;

	public XMLXDException(XDException oXDException) {
		super(XMLObject.T_XDException);
		m_oXDException = oXDException;
	}

	public XMLXDException() {
		super(XMLObject.T_XDException);
	}

	public void setXDException(XDException oXDException) {
		clearAllValues();
		m_oXDException = oXDException;
	}

	public XDException getXDException() {
		return m_oXDException;
	}

	@Override
	protected void setAttributes() throws XDException {
		if (isMinimumMode()) {
			addAttribute("LocalizedMessage", m_oXDException.getLocalizedMessage());
		}
		if (isDefaultMode()) {
			addAttribute("Message", ((AspectException)m_oXDException).getMessage());
		}
		// Detail mode adds the whole stack trace as one string attribute.
		if (isDetailMode()) {
			addAttribute("DeveloperMessage", ((AspectException)m_oXDException).getDeveloperMessage());
			addAttribute("DevMsg", ((AspectException)m_oXDException).getDevMsg());
			addAttribute("StackTraceString", ((AspectException)m_oXDException).getStackTraceString());
		}
	}
}
