package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.jaguar.common.ejbintf.ShoppingCartService;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDCacheableForm;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassSet;
import com.i2.explore.xdapi.XDClientTypeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDCustomService;
import com.i2.explore.xdapi.XDDBVendorENC;
import com.i2.explore.xdapi.XDDBVersionProvider;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDNoteType;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDResponder;
import com.i2.explore.xdapi.XDShoppingCart;
import com.i2.explore.xdapi.XDStatement;
import com.i2.explore.xdapi.XDSystemAdmin;
import com.i2.explore.xdapi.XDUser;
import com.i2.explore.xdapi.XDVersion;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's connection to a catalogue database: the logged-in user, the locale, the classes (one
 * XDClass object per class for the life of the connection), the form options and the objects.
 * Created by CatalogueServer.login.
 */
public class XDBaseConnectionImp implements XDConnection, XDBaseConnection, XDDBVersionProvider
{
	private static int s_connectionCount = 0;

	private final Database _database;
	private Connection _jdbc;
	private Metamodel _metamodel;
	private final Map _classes = new HashMap();
	private final Map _uoms = new HashMap();
	private final String _connectionID;
	private XDUserImp _user;
	private XDLocaleInfo _localeInfo;
	private XDFormOptionsImp _formOptions = new XDFormOptionsImp();
	private int _defaultBatchSize;
	private boolean _queryReversionMode = false;
	private boolean _oca = false;
	private final Map _responders = new HashMap();
	private ShoppingCartService _shoppingCartService;
	private File _attachmentsDir = new File(".");

	/** Object ID to class, for the objects looked up lately. */
	private final Map _objectClasses = new LinkedHashMap()
	{
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			return size() > 2000;
		}
	};

	XDBaseConnectionImp(Database database, Connection jdbc, int defaultBatchSize) throws XDException
	{
		_database = database;
		_jdbc = jdbc;
		_defaultBatchSize = defaultBatchSize;
		synchronized (XDBaseConnectionImp.class)
		{
			_connectionID = "XD" + (++s_connectionCount);
		}
		_metamodel = database.getMetamodel(jdbc);
	}

	/** Loads the user who logged in and the user's locale. */
	void start(long userId) throws XDException
	{
		_user = (XDUserImp) getXDObject(Long.toString(userId));
		_localeInfo = _user.loadLocaleInfo();
		_user.fetchValues();
	}

	//
	// package services of the implementation
	//

	Connection jdbc() throws XDException
	{
		if (_jdbc == null)
			throw new XDException("The connection is closed");
		return _jdbc;
	}

	Metamodel meta()
	{
		return _metamodel;
	}

	/** The one XDClass object of this connection for a class. */
	XDClassImp wrap(MetaClass c)
	{
		if (c == null)
			return null;
		XDClassImp x = (XDClassImp) _classes.get(c);
		if (x == null)
		{
			x = new XDClassImp(this, c);
			_classes.put(c, x);
		}
		return x;
	}

	/** The one XDUOM object of this connection for a unit. */
	XDUOMImp wrap(MetaUOM u)
	{
		if (u == null)
			return null;
		XDUOMImp x = (XDUOMImp) _uoms.get(u);
		if (x == null)
		{
			x = new XDUOMImp(this, u);
			_uoms.put(u, x);
		}
		return x;
	}

	/** The unit with this object ID, or null. */
	MetaUOM getUOM(String id)
	{
		if (id == null)
			return null;
		try
		{
			return _metamodel.getUOM(Long.parseLong(id));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** The locale that values are read and written in. */
	XDLocaleInfo getLocaleInfo()
	{
		return _localeInfo;
	}

	XDFormOptionsImp getFormOptions()
	{
		return _formOptions;
	}

	ShoppingCartService getShoppingCartService() throws XDException
	{
		if (_shoppingCartService == null)
			_shoppingCartService = new ShoppingCartService(this, Long.parseLong(_user.getObjectID()));
		return _shoppingCartService;
	}

	/** The folder that attachment files with a relative base path lie below. */
	File getAttachmentsDir()
	{
		return _attachmentsDir;
	}

	void setAttachmentsDir(File dir)
	{
		_attachmentsDir = dir;
	}

	/** The user's shopping cart of this label (made when its first item is added). */
	public XDShoppingCart getXDShoppingCart(String label) throws XDException
	{
		if (label == null || label.trim().length() == 0)
			throw new XDException("The shopping cart has no label");
		return new XDShoppingCartImp(label.trim(), _user, this);
	}

	/** A new form with the same class, kind, options and values as the cached form. */
	XDForm createXDFormFromXDCacheableForm(XDCacheableForm cForm) throws XDException
	{
		if (!(cForm instanceof XDFormImp))
			throw new XDException("Not a form of this connection");
		return ((XDFormImp) cForm).copy();
	}

	/** The class of the object with this ID, or null if no table holds it. */
	MetaClass findClassOfObject(long id) throws XDException
	{
		Long key = new Long(id);
		MetaClass c = (MetaClass) _objectClasses.get(key);
		if (c != null)
			return c;
		List classes = _metamodel.getClasses();
		try
		{
			for (int i = 0; i < classes.size() && c == null; i++)
			{
				MetaClass k = (MetaClass) classes.get(i);
				PreparedStatement ps = jdbc().prepareStatement("SELECT 1 FROM " + k.dbName + " WHERE OBJ_ID = ?");
				try
				{
					ps.setLong(1, id);
					ResultSet rs = ps.executeQuery();
					if (rs.next())
						c = k;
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
		if (c != null)
			_objectClasses.put(key, c);
		return c;
	}

	void forgetObject(String id)
	{
		try
		{
			_objectClasses.remove(new Long(Long.parseLong(id)));
		}
		catch (NumberFormatException e)
		{
			// not an object ID of this database
		}
	}

	/** The next object ID of the database's one sequence. */
	long nextObjectID() throws XDException
	{
		try
		{
			PreparedStatement ps = jdbc().prepareStatement("SELECT NEXT VALUE FOR S_OBJ_SEQ");
			try
			{
				ResultSet rs = ps.executeQuery();
				rs.next();
				return rs.getLong(1);
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw new XDException(e);
		}
	}

	//
	// XDConnection
	//

	public XDClass getXDClassByDBName(String dbName)
	{
		return wrap(_metamodel.getClassByDBName(dbName));
	}

	public XDLocaleInfo getXDLocaleInfo()
	{
		return _localeInfo;
	}

	public void setXDLocaleInfo(XDLocaleInfo localeInfo) throws XDException
	{
		if (localeInfo == null)
			throw new XDException("No locale given");
		_localeInfo = localeInfo;
	}

	public XDUser getXDUser()
	{
		return _user;
	}

	public int getDefaultBatchSize()
	{
		return _defaultBatchSize;
	}

	public void close() throws XDException
	{
		Connection c = _jdbc;
		_jdbc = null;
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (SQLException e)
			{
				throw new XDException(e);
			}
		}
	}

	//
	// XDBaseConnection
	//

	/** The class with this name, which is its label; failing that, its DB name. Null if none. */
	public XDClass getXDClassByName(String name)
	{
		MetaClass c = _metamodel.getClassByLabel(name);
		if (c == null)
			c = _metamodel.getClassByDBName(name);
		return wrap(c);
	}

	public XDClass getXDClassByLabel(String label)
	{
		return wrap(_metamodel.getClassByLabel(label));
	}

	public XDClass getRootXDClass()
	{
		return wrap(_metamodel.getRoot());
	}

	/** Browsing starts at the root of the class tree. */
	public XDClass getStartingXDClass()
	{
		return getRootXDClass();
	}

	/** All classes below the start class, by label. */
	public XDClassSet getSortedPagedXDClasses(XDClass startClass) throws XDException
	{
		return new XDClassSetImp(this, classesBelow(startClass, null, null));
	}

	/** The classes below the start class whose label starts with the prefix (any case), by label. */
	public XDClassSet getSortedPrefixedPagedXDClasses(XDClass startClass, String prefix) throws XDException
	{
		return new XDClassSetImp(this, classesBelow(startClass, prefix, null));
	}

	/** The classes below the start class whose label contains the text (any case), by label. */
	public XDClassSet getMatchingPagedXDClassesContaining(XDClass startClass, String pattern) throws XDException
	{
		return new XDClassSetImp(this, classesBelow(startClass, null, pattern));
	}

	private List classesBelow(XDClass startClass, String prefix, String contained) throws XDException
	{
		MetaClass start = startClass == null ? _metamodel.getRoot() : ((XDClassImp) startClass)._meta;
		List all = start.selfAndDescendants();
		all.remove(0);
		List out = new ArrayList();
		String p = prefix == null ? null : prefix.toUpperCase();
		String m = contained == null ? null : contained.trim().toUpperCase();
		for (int i = 0; i < all.size(); i++)
		{
			MetaClass c = (MetaClass) all.get(i);
			if (c.excluded)
				continue;
			String label = c.label.toUpperCase();
			if (p != null && !label.startsWith(p))
				continue;
			if (m != null && label.indexOf(m) == -1)
				continue;
			out.add(wrap(c));
		}
		Collections.sort(out, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return ((XDClassImp) a)._meta.label.compareToIgnoreCase(((XDClassImp) b)._meta.label);
			}
		});
		return out;
	}

	/**
	 * The object with this ID, with the values of its class's detail form; users and groups come
	 * as XDUser and XDGroup. Null if no object has the ID.
	 */
	public XDObject getXDObject(String objectID) throws XDException
	{
		if (objectID == null || objectID.trim().length() == 0)
			return null;
		long id;
		try
		{
			id = Long.parseLong(objectID.trim());
		}
		catch (NumberFormatException e)
		{
			throw new XDException("Not an object ID: " + objectID);
		}
		MetaClass c = findClassOfObject(id);
		if (c == null)
			return null;
		return loadItem(c, Long.toString(id));
	}

	/** The item of this class and ID from the class's detail form, or null. */
	XDItemImp loadItem(MetaClass c, String objectID) throws XDException
	{
		XDFormImp form = (XDFormImp) wrap(c).getDetailXDForm();
		form.setObjectIDProperty(objectID);
		XDItemSetImp set = (XDItemSetImp) form.getXDItemSet();
		set.setBatchSize(1);
		set.executeQuery();
		if (set.getNumberOfRows() == 0)
			return null;
		return (XDItemImp) set.getXDItem(0);
	}

	public XDFormOptions getXDFormOptions()
	{
		return _formOptions.copy();
	}

	public void setXDFormOptions(XDFormOptions formOptions) throws XDException
	{
		if (!(formOptions instanceof XDFormOptionsImp))
			throw new XDException("Not form options of this connection");
		_formOptions = ((XDFormOptionsImp) formOptions).copy();
	}

	public void setDefaultBatchSize(int batchSize)
	{
		_defaultBatchSize = batchSize;
	}

	/** The top folder of the organizer (S_ORG_CLASS). */
	public XDOrganizerItem getOrganizerRootNode() throws XDException
	{
		XDOrganizerItem[] roots = XDOrganizerItemImp.find(this, "S_ORG_PARENT_ID IS NULL AND S_ORG_TYPE = 'FOLDER' "
				+ "AND (S_ORG_IS_DASHBOARD IS NULL OR S_ORG_IS_DASHBOARD = FALSE)", new Object[0], null);
		if (roots.length == 0)
			throw new XDException("The organizer has no top folder");
		return roots[0];
	}

	/** The organizer folders that make the dashboard, for the client type. */
	public XDOrganizerItem[] getDashboardFolders(XDClientTypeENC clientType) throws XDException
	{
		return XDOrganizerItemImp.find(this, "S_ORG_IS_DASHBOARD = TRUE AND S_ORG_TYPE = 'FOLDER'", new Object[0], clientType);
	}

	/** Saved queries. */
	public XDCustomService getXDCustomService() throws XDException
	{
		jdbc();
		return new XDCustomServiceImp(this);
	}

	/** The note types of S_ITY_CLASS, by name. */
	public XDNoteType[] getXDNoteTypes() throws XDException
	{
		List out = new ArrayList();
		try
		{
			PreparedStatement ps = jdbc().prepareStatement("SELECT S_ITY_NAME FROM S_ITY_CLASS ORDER BY S_ITY_NAME");
			try
			{
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					out.add(new XDNoteTypeImp(rs.getString(1)));
				rs.close();
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw new XDException(e);
		}
		return (XDNoteType[]) out.toArray(new XDNoteType[out.size()]);
	}

	public XDSystemAdmin getXDSystemAdmin()
	{
		return new XDSystemAdminImp(this);
	}

	public XDStatement createXDStatement() throws XDException
	{
		jdbc();
		return new XDStatementImp(this);
	}

	/** Keeps the responder for the requests of its class; the in-process server sends none. */
	public void registerXDResponder(XDResponder responder, Class requestClass)
	{
		_responders.put(requestClass, responder);
	}

	/** Reads the metamodel again; class objects handed out before are replaced. */
	public void invalidateServerCache() throws XDException
	{
		_database.invalidate();
		_metamodel = _database.getMetamodel(jdbc());
		_classes.clear();
		_uoms.clear();
		_objectClasses.clear();
	}

	public boolean isConnected()
	{
		try
		{
			return _jdbc != null && !_jdbc.isClosed();
		}
		catch (SQLException e)
		{
			return false;
		}
	}

	public String getConnectionID()
	{
		return _connectionID;
	}

	public String getDBLabel()
	{
		return _database.getLabel();
	}

	/** The embedded database runs in Oracle mode, so it answers ORACLE. */
	public XDDBVendorENC getDBVendor()
	{
		return XDDBVendorENC.ORACLE;
	}

	public String getAPIVersion()
	{
		return XDVersion.MASTER_VERSION;
	}

	public String getServerVersion()
	{
		return XDVersion.MASTER_VERSION;
	}

	public String getDBVersion() throws XDException
	{
		try
		{
			DatabaseMetaData md = jdbc().getMetaData();
			return md.getDatabaseProductName() + " " + md.getDatabaseProductVersion();
		}
		catch (SQLException e)
		{
			throw new XDException(e);
		}
	}

	/** Optimistic concurrency: edits check that rows did not change since they were read. */
	public void enableOCA(boolean enable)
	{
		_oca = enable;
	}

	boolean isOCA()
	{
		return _oca;
	}

	public boolean isCustomFunctionReloading()
	{
		return false;
	}

	public boolean isDefaultDataReturnMode()
	{
		return true;
	}

	public boolean isDefaultReturnNoteCountMode()
	{
		return false;
	}

	public boolean isForceJoin()
	{
		return false;
	}

	public boolean isFullUOMCache()
	{
		return true;
	}

	public boolean isMetamodelCaching()
	{
		return true;
	}

	public boolean isQueryReversionMode()
	{
		return _queryReversionMode;
	}

	public void setQueryReversionMode(boolean queryReversion)
	{
		_queryReversionMode = queryReversion;
	}

	public String toString()
	{
		return _connectionID + "@" + _database.getLabel();
	}
}
