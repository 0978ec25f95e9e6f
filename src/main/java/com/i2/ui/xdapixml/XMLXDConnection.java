/*
 * Wraps an XDConnection for XML output as a T_XDConnection element, adding connection details in
 * mode-gated groups like the other wrappers. Most getters are reached by casting the stored
 * XDConnection to XDBaseConnection, and DBVersion by casting it to XDDBVersionProvider. The
 * wrapped object must therefore implement both types, or setAttributes throws ClassCastException.
 */
package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDBVersionProvider;
import com.i2.explore.xdapi.XDException;

public class XMLXDConnection extends XMLObject {
	protected XDConnection m_oXDConnection;

	public XMLXDConnection(XDConnection oXDConnection) {
		super(XMLObject.T_XDConnection);
		m_oXDConnection = oXDConnection;
	}

	public XMLXDConnection() {
		super(XMLObject.T_XDConnection);
	}

	/**
	 * clearAllValues runs before the new connection is stored, so output values from an earlier
	 * connection are not kept.
	 */
	public void setXDConnection(XDConnection oXDConnection) {
		clearAllValues();
		m_oXDConnection = oXDConnection;
	}
	
	public XDConnection getXDConnection() {
		return m_oXDConnection;
	}

	@Override
	protected void setAttributes() throws XDException {
		if (isMinimumMode()) {
			addAttribute("DBLabel", ((XDBaseConnection)m_oXDConnection).getDBLabel());
			addAttribute("ConnectionID", ((XDBaseConnection)m_oXDConnection).getConnectionID());
		}
		if (isDefaultMode()) {
			addAttribute("APIVersion", ((XDBaseConnection)m_oXDConnection).getAPIVersion());
			addAttribute("ServerVersion", ((XDBaseConnection)m_oXDConnection).getServerVersion());
			// DBVersion is the only value read through XDDBVersionProvider rather than
			// XDBaseConnection.
			addAttribute("DBVersion", ((XDDBVersionProvider)m_oXDConnection).getDBVersion());
			addAttribute("DBVendor", ((XDBaseConnection)m_oXDConnection).getDBVendor().toString());
		}
		if (isDetailMode()) {
			// Each connection flag is read as a boolean and stored as the text "true" or "false".
			addAttribute("IsCustomFunctionReloading", ""+ ((XDBaseConnection)m_oXDConnection).isCustomFunctionReloading());
			addAttribute("IsDefaultDataReturnMode", ""+ ((XDBaseConnection)m_oXDConnection).isDefaultDataReturnMode());
			addAttribute("IsDefaultReturnNoteCountMode", ""+ ((XDBaseConnection)m_oXDConnection).isDefaultReturnNoteCountMode());
			addAttribute("IsForceJoin", ""+ ((XDBaseConnection)m_oXDConnection).isForceJoin());
			addAttribute("IsFullUOMCache", ""+ ((XDBaseConnection)m_oXDConnection).isFullUOMCache());
			addAttribute("IsMetamodelCaching", ""+ ((XDBaseConnection)m_oXDConnection).isMetamodelCaching());
			addAttribute("IsQueryReversionMode", ""+ ((XDBaseConnection)m_oXDConnection).isQueryReversionMode());
		}
	}
}
