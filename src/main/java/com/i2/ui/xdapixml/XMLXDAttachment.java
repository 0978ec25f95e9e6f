/*
 * Wraps one XDAttachment so the XMLObject base class can render it as a T_XDAttachment element.
 * setAttributes reads each listed property of the wrapped attachment and passes it to addAttribute
 * as a name and a string value. Unlike the other wrappers in this package, it has no mode checks,
 * so the full set is added every time.
 */
package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDException;

public class XMLXDAttachment extends XMLObject {
	protected XDAttachment m_oXDAttachment;

	public XMLXDAttachment(XDAttachment oXDAttachment) {
		super(XMLObject.T_XDAttachment);
		m_oXDAttachment = oXDAttachment;
	}

	public XMLXDAttachment() {
		super(XMLObject.T_XDAttachment);
	}

	/**
	 * Needed after the no-arg constructor, because setAttributes dereferences the field without a
	 * null check. clearAllValues runs first, so values gathered for the previous attachment are
	 * not mixed with the new one's.
	 */
	public void setXDAttachment(XDAttachment oXDAttachment) {
		clearAllValues();
		m_oXDAttachment = oXDAttachment;
	}
	
	public XDAttachment getXDAttachment() {
		return m_oXDAttachment;
	}

	@Override
	protected void setAttributes() throws XDException {
		// BasePath and HostName are objects reduced to their names. Numbers and flags below become
		// text by concatenation, so a true flag is written as "true".
		addAttribute("BasePath", m_oXDAttachment.getBasePath().getName());
		addAttribute("CheckInDate", m_oXDAttachment.getCheckInDate());
		addAttribute("CheckOutDate", m_oXDAttachment.getCheckOutDate());
		addAttribute("FileName", m_oXDAttachment.getFileName());
		addAttribute("FileType", m_oXDAttachment.getFileType());
		addAttribute("FullPath", m_oXDAttachment.getFullPath());
		addAttribute("HostName", m_oXDAttachment.getHostName().getName());
		addAttribute("Label", m_oXDAttachment.getLabel());
		addAttribute("ObjectID", m_oXDAttachment.getObjectID());
		addAttribute("PreferenceLevel",""+ m_oXDAttachment.getPreferenceLevel());
		addAttribute("Revision", m_oXDAttachment.getRevision());
		addAttribute("RevisionDate", m_oXDAttachment.getRevisionDate());
		addAttribute("Status", m_oXDAttachment.getStatus().toString());
		addAttribute("Subdirectory", m_oXDAttachment.getSubdirectory());
		addAttribute("URL", m_oXDAttachment.getURL());
		addAttribute("IsAttached", ""+ m_oXDAttachment.isAttached());
		addAttribute("IsAttachedToClass", ""+ m_oXDAttachment.isAttachedToClass());
		addAttribute("IsAttachedToItem", ""+ m_oXDAttachment.isAttachedToItem());
		addAttribute("IsPrivate", ""+ m_oXDAttachment.isPrivate());
		addAttribute("IsShared", ""+ m_oXDAttachment.isShared());
	}
}
