package com.i2.ui.xdapixml;

import com.i2.explore.xdapi.XDException;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the classes that write one XD API object as an XML element. The element is named by
 * the type (one of the T_ constants); its attributes come from setAttributes(), which
 * subclasses write for the object, plus the extra attributes the caller adds; child objects
 * become child elements.
 * <p>
 * The XMLOptions say how much is written: in minimum mode only the minimum attributes, in
 * default mode also the default ones, in detail mode all (so isMinimumMode() always holds); and
 * which children (form properties, UOMs, pointed primary keys) subclasses add. Children are
 * often given their parent's options object, so they share its settings.
 */
public abstract class XMLObject
{
	public static final String T_XDAttachment = "XDAttachment";
	public static final String T_XDClass = "XDClass";
	public static final String T_XDConnection = "XDConnection";
	public static final String T_XDException = "XDException";
	public static final String T_XDForm = "XDForm";
	public static final String T_XDFormProperty = "XDFormProperty";
	public static final String T_XDGroup = "XDGroup";
	public static final String T_XDItem = "XDItem";
	public static final String T_XDItemSet = "XDItemSet";
	public static final String T_XDLocaleInfo = "XDLocaleInfo";
	public static final String T_XDNote = "XDNote";
	public static final String T_XDUOM = "XDUOM";
	public static final String T_XDUser = "XDUser";

	private final String _type;
	private XMLOptions _options = new XMLOptions();
	private final Map _attributes = new LinkedHashMap();
	private final Map _extraAttributes = new LinkedHashMap();
	private final List _children = new ArrayList();

	protected XMLObject(String type)
	{
		_type = type;
	}

	/**
	 * Adds the object's attributes (for the modes that hold) with addAttribute.
	 */
	protected abstract void setAttributes() throws XDException;

	/** Adds an attribute of the object; a null value is left out of the XML. */
	protected void addAttribute(String name, String value)
	{
		_attributes.put(name, value);
	}

	/** Adds an attribute the caller wants on the element besides the object's own. */
	public void addExtraAttribute(String name, String value)
	{
		_extraAttributes.put(name, value);
	}

	/** Adds each entry of the map (names to values) as an extra attribute; null adds nothing. */
	public void addExtraAttributes(Map extraAttributes)
	{
		if (extraAttributes == null)
			return;
		for (Iterator it = extraAttributes.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			addExtraAttribute(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
		}
	}

	/** Adds a child element. */
	public void addXMLObject(XMLObject child)
	{
		_children.add(child);
	}

	/** Drops the attributes, extra attributes and children gathered so far. */
	public void clearAllValues()
	{
		_attributes.clear();
		_extraAttributes.clear();
		_children.clear();
	}

	public XMLOptions getXMLOptions()
	{
		return _options;
	}

	public void setXMLOptions(XMLOptions options)
	{
		_options = options;
	}

	public void setDetailMode()
	{
		_options.setMode(XMLOptions.DETAIL);
	}

	public boolean isMinimumMode()
	{
		return _options.getMode() >= XMLOptions.MINIMUM;
	}

	public boolean isDefaultMode()
	{
		return _options.getMode() >= XMLOptions.DEFAULT;
	}

	public boolean isDetailMode()
	{
		return _options.getMode() >= XMLOptions.DETAIL;
	}

	/**
	 * Writes the element, with the attributes setAttributes() gives now and the extra
	 * attributes, and its children's elements inside it.
	 */
	public void appendXML(XMLData xmlData) throws XDException
	{
		_attributes.clear();
		setAttributes();

		Hashtable attributes = new Hashtable();
		putNonNull(attributes, _attributes);
		putNonNull(attributes, _extraAttributes);

		xmlData.addStartTag(_type, attributes);
		for (int i = 0; i < _children.size(); i++)
			((XMLObject) _children.get(i)).appendXML(xmlData);
		xmlData.addEndTag(_type);
	}

	/** The element as an XML fragment. */
	public String toXML() throws XDException
	{
		XMLData xmlData = new XMLData(false);
		appendXML(xmlData);
		return xmlData.toString();
	}

	private static void putNonNull(Hashtable target, Map source)
	{
		for (Iterator it = source.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() != null)
				target.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * How much an XMLObject writes: the mode, and which child elements to generate.
	 */
	public static class XMLOptions
	{
		public static final int MINIMUM = 0;
		public static final int DEFAULT = 1;
		public static final int DETAIL = 2;

		private int _mode = DEFAULT;
		private boolean _generateXDFormProperties;
		private boolean _generateXDUOMs;
		private boolean _generatePointedPrimaryKeys;

		public int getMode()
		{
			return _mode;
		}

		/** @param mode MINIMUM, DEFAULT or DETAIL */
		public void setMode(int mode)
		{
			_mode = mode;
		}

		/** Generates every kind of child element. */
		public void setGenerateAll()
		{
			_generateXDFormProperties = true;
			_generateXDUOMs = true;
			_generatePointedPrimaryKeys = true;
		}

		public boolean isGenerateXDFormProperties()
		{
			return _generateXDFormProperties;
		}

		public boolean isGenerateXDUOMs()
		{
			return _generateXDUOMs;
		}

		public boolean isGeneratePointedPrimaryKeys()
		{
			return _generatePointedPrimaryKeys;
		}
	}
}
