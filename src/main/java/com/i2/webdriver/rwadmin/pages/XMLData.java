package com.i2.webdriver.rwadmin.pages;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The XML document a page's handlers write, in the order they write it. Text and attribute
 * values are escaped; addString(text, false) and addxmlString insert their text as it is.
 *
 * XMLData(true) (and the default constructor) makes a whole document: the declaration
 * <?xml version="1.0"?> and the root element PageData, which toString() closes.
 * XMLData(false) makes a bare fragment, such as the recordings embedded in other documents.
 */
public class XMLData
{
	public static final String XML_DECLARATION = "<?xml version=\"1.0\"?>";
	public static final String T_ROOT = "PageData";
	public static final String T_ERROR = "Error";

	protected StringBuffer _buffer = new StringBuffer();
	protected boolean _document;

	public XMLData()
	{
		this(true);
	}

	public XMLData(boolean document)
	{
		_document = document;
		if (_document)
		{
			_buffer.append(XML_DECLARATION).append('\n');
			_buffer.append('<').append(T_ROOT).append('>');
		}
	}

	public synchronized void addStartTag(String tag)
	{
		_buffer.append('<').append(tag).append('>');
	}

	/**
	 * The attributes are written at once, so the caller may reuse the table.
	 */
	public synchronized void addStartTag(String tag, Hashtable attributes)
	{
		_buffer.append('<').append(tag);
		appendAttributes(attributes);
		_buffer.append('>');
	}

	public synchronized void addEndTag(String tag)
	{
		_buffer.append("</").append(tag).append('>');
	}

	/**
	 * Adds escaped text.
	 */
	public synchronized void addString(String text)
	{
		_buffer.append(escape(text));
	}

	/**
	 * Adds text, escaped only if escape is true; with false the text must be well-formed XML.
	 */
	public synchronized void addString(String text, boolean escape)
	{
		_buffer.append(escape ? escape(text) : (text == null ? "" : text));
	}

	/**
	 * Adds the element tag holding the escaped value.
	 */
	public synchronized void addString(String tag, String value)
	{
		addStartTag(tag);
		addString(value);
		addEndTag(tag);
	}

	public synchronized void addString(String tag, String value, Hashtable attributes)
	{
		addStartTag(tag, attributes);
		addString(value);
		addEndTag(tag);
	}

	/**
	 * Adds the element tag holding the value as it is; the value must be well-formed XML.
	 */
	public synchronized void addxmlString(String tag, String value)
	{
		addStartTag(tag);
		addString(value, false);
		addEndTag(tag);
	}

	/**
	 * Adds &lt;Error class="..."&gt;message&lt;/Error&gt; for the exception.
	 */
	public synchronized void addError(Exception e)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("class", e.getClass().getName());
		String message = e.getMessage();
		addString(T_ERROR, message != null ? message : e.toString(), attributes);
	}

	/**
	 * The XML written so far; a document gets its root element closed.
	 */
	public synchronized String toString()
	{
		if (_document)
			return _buffer.toString() + "</" + T_ROOT + ">";
		return _buffer.toString();
	}

	protected void appendAttributes(Hashtable attributes)
	{
		if (attributes == null)
			return;
		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			_buffer.append(' ').append(key).append("=\"")
				.append(escape(String.valueOf(attributes.get(key)))).append('"');
		}
	}

	/**
	 * Escapes the five XML special characters.
	 */
	public static String escape(String text)
	{
		if (text == null)
			return "";
		StringBuffer sb = null;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			String replacement = null;
			switch (c)
			{
				case '&': replacement = "&amp;"; break;
				case '<': replacement = "&lt;"; break;
				case '>': replacement = "&gt;"; break;
				case '"': replacement = "&quot;"; break;
				case '\'': replacement = "&apos;"; break;
			}
			if (replacement != null)
			{
				if (sb == null)
				{
					sb = new StringBuffer(text.length() + 16);
					sb.append(text, 0, i);
				}
				sb.append(replacement);
			}
			else if (sb != null)
			{
				sb.append(c);
			}
		}
		return sb == null ? text : sb.toString();
	}
}
