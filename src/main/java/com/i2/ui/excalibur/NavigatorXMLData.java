package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassFamilyENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Writes the related-classes navigator:
 * <pre>
 * &lt;Navigator STATE className classLabel selectedSubClass selectedSubClassLabel invoker applyURL
 *            cancelURL [expandedClassName expandedPointerName expandedPointerDir expandedSubClass]/&gt;
 * &lt;ClassFamilies&gt;&lt;ClassFamily name selected/&gt;...&lt;/ClassFamilies&gt;
 * &lt;SubClasses&gt;&lt;SubClass name label depth current/&gt;...&lt;/SubClasses&gt;
 * &lt;Relations&gt;&lt;Relation ptrName ptrLabel direction fromClass toClass toClassLabel family expanded&gt;
 *     &lt;RelatedSubClass name label depth expanded/&gt;...&lt;/Relation&gt;...&lt;/Relations&gt;
 * </pre>
 * SubClasses are the subclasses of the navigator's class (for applysubcategory); Relations are
 * the relations of the selected (sub)class to classes of the selected families, and the opened
 * relation lists the subclasses of its related class.
 */
public class NavigatorXMLData extends ExcaliburXMLData
{
	protected XMLData _data = null;
	protected NavigatorModel _model = null;
	protected String _stateId = null;

	public NavigatorXMLData(XMLData data, NavigatorModel model, String stateId, NavigatorComponent handler,
		PageRequest request)
	{
		super(handler, request);
		_data = data;
		_model = model;
		_stateId = stateId;
	}

	public void toXML(XMLData data) throws Exception
	{
		XDClass xdClass = _model.getXDClass();
		XDClass selected = _model.getSelectedSubClass();
		Hashtable attributes = new Hashtable();
		put(attributes, "STATE", _model.getState());
		put(attributes, "className", xdClass.getDBName());
		put(attributes, "classLabel", xdClass.getLabel());
		put(attributes, "selectedSubClass", selected.getDBName());
		put(attributes, "selectedSubClassLabel", selected.getLabel());
		put(attributes, "invoker", _model.getInvoker());
		put(attributes, "applyURL", _model.getApplyURL());
		put(attributes, "cancelURL", _model.getCancelURL());
		put(attributes, "expandedClassName", _model.getExpandedClassName());
		put(attributes, "expandedPointerName", _model.getExpandedPointerName());
		put(attributes, "expandedPointerDir", _model.getExpandedPointerDir());
		if (_model.getExpandedSubClass() != null)
			put(attributes, "expandedSubClass", _model.getExpandedSubClass().getDBName());
		data.addStartTag("Navigator", attributes);
		data.addEndTag("Navigator");

		XDClassFamilyENC[] families = { XDClassFamilyENC.APPLICATION, XDClassFamilyENC.SYSTEM,
				XDClassFamilyENC.SUPPLEMENTAL };
		data.addStartTag("ClassFamilies");
		for (int i = 0; i < families.length; i++)
		{
			attributes = new Hashtable();
			attributes.put("name", families[i].toString());
			attributes.put("selected", String.valueOf(_model.isClassFamilySelected(families[i])));
			data.addStartTag("ClassFamily", attributes);
			data.addEndTag("ClassFamily");
		}
		data.addEndTag("ClassFamilies");

		data.addStartTag("SubClasses");
		addSubClass(data, xdClass, 0, selected.getDBName());
		data.addEndTag("SubClasses");

		addRelations(data, selected);

		addSessionInfo(data, new SessionInfo(_stateId, _model.getReturnHandler()));
	}

	/**
	 * Writes the class and, indented by depth, all its subclasses.
	 */
	protected void addSubClass(XMLData data, XDClass cls, int depth, String current) throws XDException
	{
		Hashtable attributes = new Hashtable();
		put(attributes, "name", cls.getDBName());
		put(attributes, "label", cls.getLabel());
		attributes.put("depth", String.valueOf(depth));
		attributes.put("current", String.valueOf(cls.getDBName().equals(current)));
		data.addStartTag("SubClass", attributes);
		data.addEndTag("SubClass");
		XDClass[] children = cls.getChildren();
		for (int i = 0; children != null && i < children.length; i++)
			addSubClass(data, children[i], depth + 1, current);
	}

	/**
	 * Writes the one-step relations of the class whose related class is of a selected family.
	 */
	protected void addRelations(XMLData data, XDClass fromClass) throws XDException
	{
		data.addStartTag("Relations");
		XDRelationPath[] paths = fromClass.getInitialXDRelationPath().getXDRelationPaths();
		for (int i = 0; paths != null && i < paths.length; i++)
		{
			XDRelationNode node = paths[i].getTerminalXDRelationNode();
			if (node == null || node.getXDClass() == null || node.getXDProperty() == null)
				continue;
			XDClass toClass = node.getXDClass();
			if (toClass.getFamily() != null && !_model.isClassFamilySelected(toClass.getFamily()))
				continue;
			XDProperty pointer = node.getXDProperty();
			String direction = node.getRelationDirection().toString();
			boolean expanded = fromClass.getDBName().equals(_model.getExpandedClassName())
					&& pointer.getDBName().equals(_model.getExpandedPointerName())
					&& direction.equals(_model.getExpandedPointerDir());
			Hashtable attributes = new Hashtable();
			put(attributes, "ptrName", pointer.getDBName());
			put(attributes, "ptrLabel", pointer.getLabel());
			put(attributes, "direction", direction);
			put(attributes, "fromClass", fromClass.getDBName());
			put(attributes, "fromClassLabel", fromClass.getLabel());
			put(attributes, "toClass", toClass.getDBName());
			put(attributes, "toClassLabel", toClass.getLabel());
			if (toClass.getFamily() != null)
				put(attributes, "family", toClass.getFamily().toString());
			attributes.put("expanded", String.valueOf(expanded));
			data.addStartTag("Relation", attributes);
			if (expanded)
				addRelatedSubClasses(data, toClass, 1);
			data.addEndTag("Relation");
		}
		data.addEndTag("Relations");
	}

	/**
	 * Writes the subclasses of the related class; the branch down to the opened subclass is
	 * opened too.
	 */
	protected void addRelatedSubClasses(XMLData data, XDClass cls, int depth) throws XDException
	{
		XDClass[] children = cls.getChildren();
		for (int i = 0; children != null && i < children.length; i++)
		{
			boolean open = isOnExpandedBranch(children[i]);
			Hashtable attributes = new Hashtable();
			put(attributes, "name", children[i].getDBName());
			put(attributes, "label", children[i].getLabel());
			attributes.put("depth", String.valueOf(depth));
			attributes.put("expanded", String.valueOf(open));
			data.addStartTag("RelatedSubClass", attributes);
			data.addEndTag("RelatedSubClass");
			if (open)
				addRelatedSubClasses(data, children[i], depth + 1);
		}
	}

	/**
	 * @return whether the class is the opened subclass or one of its superclasses
	 */
	protected boolean isOnExpandedBranch(XDClass cls) throws XDException
	{
		XDClass expanded = _model.getExpandedSubClass();
		for (XDClass c = expanded; c != null; c = c.getParent())
		{
			if (c.getDBName().equals(cls.getDBName()))
				return true;
		}
		return false;
	}

	private static void put(Hashtable attributes, String name, String value)
	{
		if (value != null)
			attributes.put(name, value);
	}
}
