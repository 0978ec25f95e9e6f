package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * The configuration page: lets the user choose the form (configuration) and pattern of the
 * calling component. The caller stores a ConfigModel as the state attribute named after this
 * component and sends the user here with that STATE.
 * <ul>
 * <li>EVENT=apply with FORM_NAME (and FORM_OWNING_CLASS) and PATTERN_NAME records the choice in
 * the model and redirects to the model's apply URL;</li>
 * <li>EVENT=cancel redirects to the model's cancel URL;</li>
 * <li>any other event writes the choices: <code>&lt;ConfigInfo&gt;</code>,
 * <code>&lt;Configs&gt;&lt;Config/&gt;...</code> and <code>&lt;Patterns&gt;&lt;Pattern/&gt;...</code>.</li>
 * </ul>
 */
public class ConfigComponent extends ExcaliburComponent
{
	public static final String EVENT_APPLY = "apply";
	public static final String EVENT_CANCEL = "cancel";

	public ConfigComponent()
	{
	}

	public void invoke(PageRequest request) throws ExcaliburException
	{
		try
		{
			if (!UIHelper.checkLoggedIn(request))
				return;
			String stateId = getCurrentStateId(request);
			ConfigModel model = null;
			if (stateId != null)
				model = (ConfigModel) getStateAttribute(stateId, request, getComponentName());
			if (model == null)
				throw new ExcaliburException("ConfigModel - Model not initialized.");

			String event = getEvent(request);
			if (EVENT_APPLY.equals(event))
			{
				applyChoice(request, model);
				UIHelper.redirect(request, model.getApplyURL());
				return;
			}
			if (EVENT_CANCEL.equals(event))
			{
				UIHelper.redirect(request, model.getCancelURL());
				return;
			}
			toXML(request.getXMLData(), stateId, model);
		}
		catch (ExcaliburException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Output.write("com.i2.ui.excalibur.ConfigComponent.invoke()", e.getMessage(), 3);
			throw new ExcaliburException(e, getComponentName() + " : " + e.getMessage());
		}
	}

	/**
	 * Records the form and pattern named by the request in the model.
	 */
	protected void applyChoice(PageRequest request, ConfigModel model) throws Exception
	{
		String formName = ExcaliburUtil.getParameter(request, this, "FORM_NAME");
		String owningClass = ExcaliburUtil.getParameter(request, this, "FORM_OWNING_CLASS");
		String patternName = ExcaliburUtil.getParameter(request, this, "PATTERN_NAME");
		if (formName != null && formName.length() > 0)
		{
			XDForm currentForm = model.getXDForm();
			XDClass baseClass = currentForm.getBaseXDClass();
			XDFormDescriptor[] descriptors = baseClass.getXDFormDescriptors(currentForm.getType());
			XDFormDescriptor chosen = null;
			for (int i = 0; descriptors != null && i < descriptors.length; i++)
			{
				if (!formName.equals(descriptors[i].getName()))
					continue;
				if (owningClass == null || owningClass.length() == 0
						|| owningClass.equals(descriptors[i].getOwningXDClassDBName()))
				{
					chosen = descriptors[i];
					break;
				}
			}
			if (chosen == null)
				throw new ExcaliburException("No configuration named " + formName);
			model.setSelectedForm(baseClass.getXDForm(chosen, model.isIncludeSubclassDEFAULTProperties()));
			model.setOwningClassDBName(chosen.getOwningXDClassDBName());
		}
		if (patternName != null && patternName.length() == 0)
			patternName = null;
		model.setSelectedPattern(patternName);
	}

	/**
	 * Writes the model's settings, the forms of the caller's class and type, and the patterns of
	 * the chosen form.
	 */
	protected void toXML(XMLData data, String stateId, ConfigModel model) throws Exception
	{
		XDForm currentForm = model.getXDForm();
		XDForm selectedForm = model.getSelectedForm();
		XDClass baseClass = currentForm.getBaseXDClass();

		Hashtable attrs = new Hashtable();
		attrs.put("STATE", stateId);
		attrs.put("className", baseClass.getDBName());
		putIfSet(attrs, "classLabel", baseClass.getLabel());
		putIfSet(attrs, "selectedConfig", selectedForm == null ? null : selectedForm.getName());
		putIfSet(attrs, "selectedOwningClass", model.getOwningClassDBName());
		putIfSet(attrs, "selectedPattern", model.getSelectedPattern());
		putIfSet(attrs, "applyURL", model.getApplyURL());
		putIfSet(attrs, "cancelURL", model.getCancelURL());
		putIfSet(attrs, "returnHandler", model.getReturnHandler());
		attrs.put("showPatterns", String.valueOf(model.isShowPatterns()));
		attrs.put("hidePropsInSearchForm", String.valueOf(model.isHidePropsInSearchForm()));
		data.addStartTag("ConfigInfo", attrs);
		data.addEndTag("ConfigInfo");

		data.addStartTag("Configs");
		XDFormDescriptor[] descriptors = baseClass.getXDFormDescriptors(currentForm.getType());
		// A class lists its own forms before those it inherits; of several with one label, the
		// first is offered.
		Hashtable labels = new Hashtable();
		for (int i = 0; descriptors != null && i < descriptors.length; i++)
		{
			XDFormDescriptor descriptor = descriptors[i];
			if (descriptor.isCompound() && !model.isShowCompoundForms())
				continue;
			if (descriptor.getLabel() != null && labels.put(descriptor.getLabel(), descriptor) != null)
				continue;
			attrs = new Hashtable();
			putIfSet(attrs, "name", descriptor.getName());
			putIfSet(attrs, "label", descriptor.getLabel());
			putIfSet(attrs, "owningClass", descriptor.getOwningXDClassDBName());
			attrs.put("compound", String.valueOf(descriptor.isCompound()));
			if (selectedForm != null && descriptor.getName() != null && descriptor.getName().equals(selectedForm.getName()))
				attrs.put("selected", "true");
			data.addStartTag("Config", attrs);
			data.addEndTag("Config");
		}
		data.addEndTag("Configs");

		if (model.isShowPatterns() && selectedForm != null)
		{
			data.addStartTag("Patterns");
			XDPatternDescriptor[] patterns = selectedForm.getXDPatternDescriptors();
			for (int i = 0; patterns != null && i < patterns.length; i++)
			{
				attrs = new Hashtable();
				putIfSet(attrs, "name", patterns[i].getName());
				putIfSet(attrs, "label", patterns[i].getLabel());
				if (patterns[i].getName() != null && patterns[i].getName().equals(model.getSelectedPattern()))
					attrs.put("selected", "true");
				data.addStartTag("Pattern", attrs);
				data.addEndTag("Pattern");
			}
			data.addEndTag("Patterns");
		}
	}

	private static void putIfSet(Hashtable attrs, String name, String value)
	{
		if (value != null)
			attrs.put(name, value);
	}
}
