package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassFamilyENC;
import com.i2.explore.xdapi.XDClassSet;
import com.i2.explore.xdapi.XDClassTypeENC;
import com.i2.explore.xdapi.XDClassUsageENC;
import com.i2.explore.xdapi.XDClientTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDName;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDRelationPath;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class of a connection. Its forms DEFAULT (the properties marked for it, and the primary
 * keys) and DETAIL (all properties that are not hidden) come from the metamodel; form names are
 * matched without regard to case.
 */
public class XDClassImp extends RowObject implements XDClass, XDName
{
	static final String DEFAULT_FORM = "DEFAULT";
	static final String DETAIL_FORM = "DETAIL";

	final XDBaseConnectionImp _connection;
	final MetaClass _meta;
	private XDFormImp _propertyForm;

	XDClassImp(XDBaseConnectionImp connection, MetaClass meta)
	{
		_connection = connection;
		_meta = meta;
	}

	/** The class's name, which is its label. */
	public String getName()
	{
		return _meta.label;
	}

	public String getDBName()
	{
		return _meta.dbName;
	}

	public String getLabel()
	{
		return _meta.label;
	}

	public String getDescription()
	{
		return _meta.description;
	}

	public String getAliasName()
	{
		return _meta.alias;
	}

	public String getTag()
	{
		return _meta.tag;
	}

	public String getHelpURL()
	{
		return _meta.helpURL;
	}

	public String getImageURL()
	{
		return _meta.imageURL;
	}

	public String getObjectID()
	{
		return Long.toString(_meta.id);
	}

	public int getDisplayOrder()
	{
		return _meta.displayOrder;
	}

	public XDClassTypeENC getType()
	{
		return _meta.isFolder() ? XDClassTypeENC.FOLDER : XDClassTypeENC.CLASS;
	}

	public XDClassFamilyENC getFamily()
	{
		if ("SYSTEM".equals(_meta.family))
			return XDClassFamilyENC.SYSTEM;
		if ("SUPPLEMENTAL".equals(_meta.family))
			return XDClassFamilyENC.SUPPLEMENTAL;
		return XDClassFamilyENC.APPLICATION;
	}

	/**
	 * Every class's rows carry the root columns (S_ROT_*), so every class has root entries; fact
	 * or not as the metamodel says. (The metamodel's WITHOUT_ROOT_ENTRIES marks a class that holds
	 * no rows of its own, see MetaClass.holdsOwnRows.)
	 */
	public XDClassUsageENC getUsage()
	{
		if (_meta.usage != null && _meta.usage.startsWith("NON_FACT"))
			return XDClassUsageENC.NON_FACT_WITH_ROOT_ENTRIES;
		return XDClassUsageENC.FACT_WITH_ROOT_ENTRIES;
	}

	/** A class without subclasses. */
	public boolean isBottomClass()
	{
		return _meta.children.isEmpty();
	}

	public boolean isExcluded()
	{
		return _meta.excluded;
	}

	public boolean isSystemSpecific()
	{
		return _meta.systemSpecific;
	}

	/**
	 * Items may be created in classes that hold rows of their own: by super users in any, by
	 * other users in all but the system classes.
	 */
	public boolean hasCreatePermissions() throws XDException
	{
		return _meta.holdsOwnRows() && mayChange();
	}

	public boolean hasUpdatePermissions() throws XDException
	{
		return !_meta.isFolder() && mayChange();
	}

	public boolean hasDeletePermissions() throws XDException
	{
		return !_meta.isFolder() && mayChange();
	}

	private boolean mayChange() throws XDException
	{
		XDUserImp user = (XDUserImp) _connection.getXDUser();
		return user == null || user.isSuperUser() || !"SYSTEM".equals(_meta.family);
	}

	public XDClass getParent()
	{
		return _connection.wrap(_meta.parent);
	}

	/** The classes from the root down to this one, this one last. */
	public XDClass[] getParentPath()
	{
		List chain = _meta.ancestors();
		chain.add(_meta);
		XDClass[] out = new XDClass[chain.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = _connection.wrap((MetaClass) chain.get(i));
		return out;
	}

	/** The subclasses that are not excluded, in display order. */
	public XDClass[] getChildren()
	{
		List kids = visibleChildren();
		return (XDClass[]) kids.toArray(new XDClass[kids.size()]);
	}

	private List visibleChildren()
	{
		List out = new ArrayList();
		for (int i = 0; i < _meta.children.size(); i++)
		{
			MetaClass c = (MetaClass) _meta.children.get(i);
			if (!c.excluded)
				out.add(_connection.wrap(c));
		}
		return out;
	}

	public int getChildCount()
	{
		return visibleChildren().size();
	}

	public XDClassSet getPagedChildren()
	{
		return new XDClassSetImp(_connection, visibleChildren());
	}

	/** The number of items of this class and its subclasses. */
	public int getObjectCount() throws XDException
	{
		List classes = _meta.selfAndDescendants();
		int count = 0;
		try
		{
			for (int i = 0; i < classes.size(); i++)
			{
				PreparedStatement ps = _connection.jdbc().prepareStatement(
						"SELECT COUNT(*) FROM " + ((MetaClass) classes.get(i)).dbName);
				try
				{
					ResultSet rs = ps.executeQuery();
					rs.next();
					count += rs.getInt(1);
					rs.close();
				}
				finally
				{
					ps.close();
				}
			}
		}
		catch (SQLException e)
		{
			throw new XDException(e);
		}
		return count;
	}

	/** The path that starts at this class. */
	public XDRelationPath getInitialXDRelationPath()
	{
		return XDRelationPathImp.start(this);
	}

	//
	// forms
	//

	public XDForm getDefaultXDForm()
	{
		return newForm(DEFAULT_FORM, XDFormTypeENC.RESULT, false, null);
	}

	public XDForm getDefaultXDForm(XDFormOptions formOptions)
	{
		return newForm(DEFAULT_FORM, XDFormTypeENC.RESULT, false, formOptions);
	}

	public XDForm getDetailXDForm()
	{
		return newForm(DETAIL_FORM, XDFormTypeENC.RESULT, false, null);
	}

	public XDForm getDetailEditXDForm()
	{
		return newForm(DETAIL_FORM, XDFormTypeENC.EDIT, false, null);
	}

	public XDForm getDetailEditXDForm(XDFormOptions formOptions)
	{
		return newForm(DETAIL_FORM, XDFormTypeENC.EDIT, false, formOptions);
	}

	/** SEARCHRESULT gives the DEFAULT form, EDIT the DETAIL form for editing. */
	public XDForm getPreferredXDForm(XDPreferredFormTypeENC type)
	{
		return getPreferredXDForm(type, false, null);
	}

	public XDForm getPreferredXDForm(XDPreferredFormTypeENC type, boolean includeSubclassProperties)
	{
		return getPreferredXDForm(type, includeSubclassProperties, null);
	}

	public XDForm getPreferredXDForm(XDPreferredFormTypeENC type, boolean includeSubclassProperties, XDFormOptions formOptions)
	{
		if (type == XDPreferredFormTypeENC.EDIT)
			return newForm(DETAIL_FORM, XDFormTypeENC.EDIT, includeSubclassProperties, formOptions);
		return newForm(DEFAULT_FORM, XDFormTypeENC.RESULT, includeSubclassProperties, formOptions);
	}

	/** The form of this name (any case); an unknown name is an error. */
	public XDForm getXDForm(String formName) throws XDException
	{
		XDForm f = getXDFormByName(formName);
		if (f == null)
			throw new XDException("Class " + _meta.label + " has no form " + formName);
		return f;
	}

	public XDForm getXDForm(XDFormDescriptor descriptor, boolean includeSubclassProperties) throws XDException
	{
		return getXDForm(descriptor, includeSubclassProperties, null);
	}

	public XDForm getXDForm(XDFormDescriptor descriptor, boolean includeSubclassProperties, XDFormOptions formOptions)
			throws XDException
	{
		String name = knownFormName(descriptor.getName());
		XDFormTypeENC type = descriptor instanceof XDFormDescriptorImp ? ((XDFormDescriptorImp) descriptor).getType()
				: XDFormTypeENC.RESULT;
		if (name != null)
			return newForm(name, type, includeSubclassProperties, formOptions);
		XDOrganizerItemImp[] saved = savedQueries();
		for (int i = 0; i < saved.length; i++)
		{
			if (!saved[i].getName().equals(descriptor.getName()))
				continue;
			XDFormImp f = newForm(saved[i].getXDOperationInfo().getEditFormName(), type, includeSubclassProperties, formOptions);
			f.setName(saved[i].getName());
			return f;
		}
		throw new XDException("Class " + _meta.label + " has no form " + descriptor.getName());
	}

	/** The form of this name (any case), or null. */
	public XDForm getXDFormByName(String formName)
	{
		String name = knownFormName(formName);
		return name == null ? null : newForm(name, XDFormTypeENC.RESULT, false, null);
	}

	public XDForm getEditXDForm(String formName) throws XDException
	{
		XDForm f = getEditXDFormByName(formName);
		if (f == null)
			throw new XDException("Class " + _meta.label + " has no form " + formName);
		return f;
	}

	public XDForm getEditXDFormByName(String formName)
	{
		String name = knownFormName(formName);
		return name == null ? null : newForm(name, XDFormTypeENC.EDIT, false, null);
	}

	public XDFormDescriptor[] getXDFormDescriptors() throws XDException
	{
		return getXDFormDescriptors(XDFormTypeENC.RESULT);
	}

	/**
	 * The class's own DEFAULT and DETAIL forms, then those it inherits from each ancestor (from the
	 * parent up to the root), so that a subclass offers the forms of the class it was reached from;
	 * then the class's further forms of S_FRM_TABLE; then the user's saved queries of the class
	 * (XDCustomServiceImp.saveQuery), each a form of the kind it was saved from.
	 */
	public XDFormDescriptor[] getXDFormDescriptors(XDFormTypeENC type) throws XDException
	{
		XDFormTypeENC t = type == null ? XDFormTypeENC.RESULT : type;
		List owners = _meta.ancestors();
		owners.add(_meta);
		XDOrganizerItemImp[] saved = savedQueries();
		XDFormDescriptor[] out = new XDFormDescriptor[2 * owners.size() + _meta.forms.size() + saved.length];
		for (int i = 0; i < owners.size(); i++)
		{
			String owner = ((MetaClass) owners.get(owners.size() - 1 - i)).dbName;
			out[2 * i] = new XDFormDescriptorImp(DEFAULT_FORM, DEFAULT_FORM, owner, t);
			out[2 * i + 1] = new XDFormDescriptorImp(DETAIL_FORM, DETAIL_FORM, owner, t);
		}
		int i = 2 * owners.size();
		for (Iterator it = _meta.forms.keySet().iterator(); it.hasNext(); i++)
		{
			String name = (String) it.next();
			out[i] = new XDFormDescriptorImp(name, name, _meta.dbName, t);
		}
		for (int k = 0; k < saved.length; k++, i++)
			out[i] = new XDFormDescriptorImp(saved[k].getName(), saved[k].getName(), _meta.dbName, t);
		return out;
	}

	/** The user's saved queries of this class: his items of the organizer's folder of saved queries. */
	private XDOrganizerItemImp[] savedQueries() throws XDException
	{
		return XDOrganizerItemImp.find(_connection, "S_ORG_CLS_ID = ? AND S_ORG_USR_ID IS NOT NULL AND S_ORG_PARENT_ID IN "
				+ "(SELECT F.OBJ_ID FROM S_ORG_CLASS F, S_ORG_CLASS S WHERE F.S_ORG_NAME = ? AND F.S_ORG_PARENT_ID = S.OBJ_ID "
				+ "AND S.S_ORG_NAME = ?)", new Object[] { new Long(_meta.id), XDCustomServiceImp.SAVED_QUERIES_FOLDER,
				XDCustomServiceImp.SYSTEMS_FOLDER }, null);
	}

	public XDItemSet createXDItemSet(String formName, XDFormTypeENC type) throws XDException
	{
		String name = knownFormName(formName);
		if (name == null)
			throw new XDException("Class " + _meta.label + " has no form " + formName);
		return newForm(name, type == null ? XDFormTypeENC.RESULT : type, false, null).getXDItemSet();
	}

	/** The organizer's tools for this class: those of the class and of its ancestors, for the client type. */
	public XDOrganizerItem[] getToolXDOrganizerItems(XDClientTypeENC clientType) throws XDException
	{
		List chain = _meta.ancestors();
		chain.add(_meta);
		StringBuffer in = new StringBuffer();
		Object[] ids = new Object[chain.size()];
		for (int i = 0; i < ids.length; i++)
		{
			in.append(i == 0 ? "?" : ", ?");
			ids[i] = new Long(((MetaClass) chain.get(i)).id);
		}
		return XDOrganizerItemImp.find(_connection, "S_ORG_IS_TOOL = TRUE AND S_ORG_TYPE = 'ITEM' AND S_ORG_CLS_ID IN (" + in
				+ ")", ids, clientType);
	}

	private String knownFormName(String name)
	{
		if (name == null)
			return null;
		String n = name.trim();
		if (n.equalsIgnoreCase(DEFAULT_FORM))
			return DEFAULT_FORM;
		if (n.equalsIgnoreCase(DETAIL_FORM))
			return DETAIL_FORM;
		for (Iterator it = _meta.forms.keySet().iterator(); it.hasNext();)
		{
			String form = (String) it.next();
			if (n.equalsIgnoreCase(form))
				return form;
		}
		return null;
	}

	XDFormImp newForm(String name, XDFormTypeENC type, boolean includeSubclassProperties, XDFormOptions options)
	{
		XDFormOptionsImp o = options instanceof XDFormOptionsImp ? ((XDFormOptionsImp) options).copy()
				: _connection.getFormOptions().copy();
		int kind = name.equals(DETAIL_FORM) || DETAIL_FORM.equals(_meta.forms.get(name)) ? XDFormImp.KIND_DETAIL
				: XDFormImp.KIND_DEFAULT;
		return new XDFormImp(_connection, this, name, kind, type, includeSubclassProperties, o);
	}

	/** A property of this class as a form property of a helper form kept for that use. */
	XDFormPropertyImp getClassProperty(MetaProperty p) throws XDException
	{
		if (_propertyForm == null)
			_propertyForm = (XDFormImp) ((XDFormImp) getDefaultXDForm()).getHelperXDForm();
		XDFormPropertyImp fp = (XDFormPropertyImp) _propertyForm.getXDFormPropertyByDBName(p.dbName);
		if (fp == null)
			throw new XDException("Class " + _meta.label + " has no property " + p.dbName);
		return fp;
	}

	//
	// XDObject: a class stands for its row of S_CLS_TABLE
	//

	/** The metamodel class S_CLS_TABLE. */
	public XDClass getBottomXDClass()
	{
		return _connection.wrap(_connection.meta().getClassByDBName("S_CLS_TABLE"));
	}

	public XDConnection getConnection()
	{
		return _connection;
	}

	/** A class has many forms; this is its DEFAULT form. */
	public XDForm getXDForm()
	{
		return getDefaultXDForm();
	}

	public String toString()
	{
		return _meta.label;
	}
}
