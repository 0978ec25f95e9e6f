/*
 * Wraps one XDClass for XML output as a T_XDClass element. setAttributes adds attributes in three
 * groups, each gated by a base-class mode check (isMinimumMode, isDefaultMode, isDetailMode). The
 * checks are separate ifs rather than else branches, so every group whose check passes adds its
 * attributes.
 */
package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;

public class XMLXDClass extends XMLObject {
	protected XDClass m_oXDClass;

	public XMLXDClass(XDClass oXDClass) {
		super(XMLObject.T_XDClass);
		m_oXDClass = oXDClass;
	}

	public XMLXDClass() {
		super(XMLObject.T_XDClass);
	}

	/**
	 * clearAllValues runs before the new class is stored, so values built from the previous class
	 * are dropped.
	 */
	public void setXDClass(XDClass oXDClass) {
		clearAllValues();
		m_oXDClass = oXDClass;
	}
	
	public XDClass getXDClass() {
		return m_oXDClass;
	}

	@Override
	protected void setAttributes() throws XDException {
		if (isMinimumMode()) {
			addAttribute("Label", m_oXDClass.getLabel());
			addAttribute("Name", m_oXDClass.getName());
			addAttribute("DBName", m_oXDClass.getDBName());
		}
		if (isDefaultMode()) {
			addAttribute("IsBottomClass", "" + m_oXDClass.isBottomClass());
			addAttribute("AliasName", m_oXDClass.getAliasName());
			addAttribute("ChildCount", "" + m_oXDClass.getChildCount());
			addAttribute("ObjectCount", "" + m_oXDClass.getObjectCount());
			addAttribute("Type", m_oXDClass.getType().toString());
		}
		if (isDetailMode()) {
			addAttribute("Description", m_oXDClass.getDescription());
			addAttribute("DisplayOrder", "" + m_oXDClass.getDisplayOrder());
			// Family, Type and Usage are written through toString.
			addAttribute("Family", m_oXDClass.getFamily().toString());
			addAttribute("HelpURL", m_oXDClass.getHelpURL());
			addAttribute("ImageURL", m_oXDClass.getImageURL());
			addAttribute("ObjectID", m_oXDClass.getObjectID());
			addAttribute("Tag", m_oXDClass.getTag());
			addAttribute("Usage", m_oXDClass.getUsage().toString());
			addAttribute("IsExcluded", "" + m_oXDClass.isExcluded());
			addAttribute("IsSystemSpecific", "" + m_oXDClass.isSystemSpecific());
		}
	}
}
