/*
 * Wraps an XDForm for XML output as a T_XDForm element and can nest the form's properties as child
 * elements. When appendXML runs and the XML options enable form property generation,
 * addXDProperties wraps each XDFormProperty in an XMLXDFormProperty. Each wrapper carries this
 * form's options and is added as a child object before the base class writes the form.
 * setAttributes adds form attributes in mode-gated groups, and helper forms skip the settings read
 * only for non-helper forms.
 */
package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Map;

public class XMLXDForm extends XMLObject {
	protected XDForm m_oXDForm;
	
	public XMLXDForm(XDForm oXDForm) {
		super(XMLObject.T_XDForm);
		m_oXDForm = oXDForm;
	}

	public XMLXDForm() {
		super(XMLObject.T_XDForm);
	}

	/**
	 * clearAllValues runs before the new form is stored, so values from the previous form are not
	 * kept.
	 */
	public void setXDForm(XDForm oXDForm) {
		clearAllValues();
		m_oXDForm = oXDForm;
	}
	
	public XDForm getXDForm() {
		return m_oXDForm;
	}
	
	/**
	 * Property children are added before super.appendXML, so they are already attached when the
	 * base class writes this form.
	 */
	public void appendXML(XMLData xml) throws XDException {
		if(getXMLOptions().isGenerateXDFormProperties()) {
			addXDProperties();
		}
		super.appendXML(xml);
	}
	
	/**
	 * Giving the child this form's XML options keeps its output mode in step with the parent's.
	 * hExtraAttributes is passed straight to addExtraAttributes, and addXDProperties passes null
	 * for it.
	 */
	public void appendXDFormProperty(XDFormProperty oXMLXDFormProperty, Map hExtraAttributes) {
		XMLXDFormProperty oXDFormProperty = new XMLXDFormProperty(oXMLXDFormProperty);
		oXDFormProperty.setXMLOptions(getXMLOptions());
		oXDFormProperty.addExtraAttributes(hExtraAttributes);
		
		appendXDFormProperty(oXDFormProperty);
	}

	public void appendXDFormProperty(XMLXDFormProperty oXDFormProperty) {
		addXMLObject(oXDFormProperty);
	}
	
	protected void addXDProperties() throws XDException {
		// An empty property array adds no children.
		XDFormProperty oFormProperties[] = m_oXDForm.getXDFormProperties();
		
		for(int i = 0; i < oFormProperties.length; i++) {
			appendXDFormProperty(oFormProperties[i], null);
		}
	}
	
	protected void setAttributes() throws XDException {
		if (isMinimumMode()) {
			addAttribute("Label", m_oXDForm.getLabel());
			addAttribute("Name", m_oXDForm.getName());
		}
		if (isDefaultMode()) {
			addAttribute("ObjectID", m_oXDForm.getObjectID());
		}
		if (isDetailMode()) {
			addAttribute("CustomTabLabel", m_oXDForm.getCustomTabLabel());
			addAttribute("EmbeddedLabel", m_oXDForm.getEmbeddedLabel());
			addAttribute("TabLabel", m_oXDForm.getTabLabel());
			addAttribute("Type", m_oXDForm.getType().toString());
			addAttribute("IsEvaluateExpressionMode", ""+ m_oXDForm.isEvaluateExpressionMode());
			addAttribute("IsHelperXDForm", ""+ m_oXDForm.isHelperXDForm());
			addAttribute("IsListEdit", ""+ m_oXDForm.isListEdit());
			addAttribute("IsMainXDForm", ""+ m_oXDForm.isMainXDForm());
			addAttribute("IsPrivate", ""+ m_oXDForm.isPrivate());
			addAttribute("IsQueryReversionMode", ""+ m_oXDForm.isQueryReversionMode());
			// For a helper form, detail output ends with the shared flags above.
			if(!m_oXDForm.isHelperXDForm()) {
				addAttribute("EditFailureMode", m_oXDForm.getEditFailureMode().toString());
				addAttribute("ObjectIDCacheMode", ""+ m_oXDForm.getObjectIDCacheMode());
				addAttribute("IsAllDataReturned", ""+ m_oXDForm.isAllDataReturned());
				addAttribute("IsCascadeResult", ""+ m_oXDForm.isCascadeResult());
				addAttribute("IsForceJoin", ""+ m_oXDForm.isForceJoin());
				addAttribute("IsOverrideAutoSequenceProperties", ""+ m_oXDForm.isOverrideAutoSequenceProperties());
				addAttribute("IsOverrideSystemProperties", ""+ m_oXDForm.isOverrideSystemProperties());
				addAttribute("IsPermissionChecking", ""+ m_oXDForm.isPermissionChecking());
				addAttribute("IsPreferred", ""+ m_oXDForm.isPreferred());
				addAttribute("IsRequiredValueChecking", ""+ m_oXDForm.isRequiredValueChecking());
				addAttribute("IsReturnObjectIDMode", ""+ m_oXDForm.isReturnObjectIDMode());
				addAttribute("IsSortEnabled", ""+ m_oXDForm.isSortEnabled());
				addAttribute("IsSynchronized", ""+ m_oXDForm.isSynchronized());
				addAttribute("IsUnique", ""+ m_oXDForm.isUnique());
				addAttribute("IsValueChecking", ""+ m_oXDForm.isValueChecking());
			}
		}
	}

}
