package com.i2.explore.axapi;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The detail of a fired alert, read from the XML of its log entry, for the action handler of the
 * alert's classification. The XML names the alert, the class and the object that raised it, and
 * holds one element per property of that object:
 * <pre>
 * &lt;AlertData alert="Order late" class="S_ORD_CLASS" objectid="1042"&gt;
 *   &lt;Property dbname="S_ORD_NO" label="Order number" value="42"/&gt;
 * &lt;/AlertData&gt;
 * </pre>
 * An empty or null detail gives data with no alert, object or properties.
 */
public class AXXMLAlertData implements Serializable
{
	public static final String T_ALERT_DATA = "AlertData";
	public static final String T_PROPERTY = "Property";
	public static final String A_ALERT = "alert";
	public static final String A_CLASS = "class";
	public static final String A_OBJECT_ID = "objectid";
	public static final String A_DB_NAME = "dbname";
	public static final String A_LABEL = "label";
	public static final String A_VALUE = "value";

	/**
	 * Reads the given detail XML.
	 * @param xml - the detail of the log entry, may be null
	 * @throws AXException If the text is not well-formed XML.
	 */
	public AXXMLAlertData(String xml) throws AXException
	{
		_xml = xml;
		if (xml == null || xml.trim().length() == 0)
			return;

		Document doc = null;
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Parse errors come back as the exception only, without a report on the console.
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(new InputSource(new StringReader(xml)));
		}
		catch (ParserConfigurationException e)
		{
			throw new AXException("Cannot read the alert data: " + e.getMessage());
		}
		catch (SAXException e)
		{
			throw new AXException("The alert data is not valid XML: " + e.getMessage());
		}
		catch (IOException e)
		{
			throw new AXException("Cannot read the alert data: " + e.getMessage());
		}

		Element root = doc.getDocumentElement();
		_alertName = attribute(root, A_ALERT);
		_className = attribute(root, A_CLASS);
		_objectID = attribute(root, A_OBJECT_ID);

		// The first element for a DB name wins; elements without a DB name are skipped.
		NodeList props = root.getElementsByTagName(T_PROPERTY);
		for (int i = 0; i < props.getLength(); i++)
		{
			Element prop = (Element) props.item(i);
			String dbName = attribute(prop, A_DB_NAME);
			if (dbName == null || _names.contains(dbName))
				continue;

			_names.addElement(dbName);
			String label = attribute(prop, A_LABEL);
			if (label != null)
				_labels.put(dbName, label);
			String value = attribute(prop, A_VALUE);
			if (value != null)
				_values.put(dbName, value);
		}
	}

	/**
	 * Returns the name of the alert, or null.
	 */
	public String getAlertName()
	{
		return _alertName;
	}

	/**
	 * Returns the DB name of the class of the object that raised the alert, or null.
	 */
	public String getClassName()
	{
		return _className;
	}

	/**
	 * Returns the object ID of the object that raised the alert, or null.
	 */
	public String getObjectID()
	{
		return _objectID;
	}

	/**
	 * Returns the DB names of the properties, in the order of the XML.
	 */
	public String[] getPropertyNames()
	{
		String[] names = new String[_names.size()];
		_names.copyInto(names);
		return names;
	}

	/**
	 * Returns the value of the property with the given DB name, or null if there is none.
	 */
	public String getPropertyValue(String dbName)
	{
		return (String) _values.get(dbName);
	}

	/**
	 * Returns the label of the property with the given DB name, or null if there is none.
	 */
	public String getPropertyLabel(String dbName)
	{
		return (String) _labels.get(dbName);
	}

	public String toString()
	{
		return _xml;
	}

	/**
	 * Returns the attribute's value, or null if the element does not have it.
	 */
	private static String attribute(Element element, String name)
	{
		if (!element.hasAttribute(name))
			return null;
		return element.getAttribute(name);
	}

	private String _xml = null;
	private String _alertName = null;
	private String _className = null;
	private String _objectID = null;
	private Vector _names = new Vector();
	private Hashtable _labels = new Hashtable();
	private Hashtable _values = new Hashtable();
}
