package com.i2.explore.batchimportexport.dbload;

import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Properties;
import java.util.Vector;

/**
 * Writes items into a database-load file: a delimited text file that names the class and the
 * database columns of the items' form, then holds one record per item with the stored
 * (canonical) values. For example, with the default options:
 * <pre>
 * #DBLOAD
 * #CLASS=S_MTR_CLASS
 * #FORM=DEFAULT
 * #FIELDS=OBJ_ID|S_NAME|S_PRICE
 * 1001|Motor A|10
 * </pre>
 * A delimiter, backslash, line feed or carriage return inside a value is written as \|, \\, \n
 * or \r. When an export handler is set, every line also goes to it. close() stops a running
 * export after the record being written (another thread may call it to cancel).
 */
public class DBLoadExportService
{
	/** Option: the field delimiter (default "|"). */
	public static final String OPTION_FIELD_DELIMITER = "fieldDelimiter";
	/** Option: the record delimiter (default "\n"). */
	public static final String OPTION_RECORD_DELIMITER = "recordDelimiter";
	/** Option: "true" writes the object id as the first field (default "true"). */
	public static final String OPTION_INCLUDE_OBJECT_ID = "includeObjectId";
	/** Option: the number of items read at a time from an item set (default: the set's own). */
	public static final String OPTION_BATCH_SIZE = "batchSize";
	/** Option: the file's character encoding (default UTF-8). */
	public static final String OPTION_ENCODING = "encoding";

	private XDConfigurator _config;
	private DBLoadObserver _observer = new DBLoadObserver();
	private DBLoadDebugTracer _tracer = null;
	private Properties _options = new Properties();
	private PrintWriter _exportHandler = null;

	private volatile boolean _closed = false;
	private int _count = 0;

	/**
	 * @param config default options (may be null)
	 */
	public DBLoadExportService(XDConfigurator config)
	{
		_config = config == null ? new XDConfigurator() : config;
	}

	/**
	 * @param observer told of the progress (may be null)
	 * @param tracer writes trace lines (may be null)
	 * @param options the options of this export (see the OPTION_ constants; may be null); they
	 * win over the configurator's
	 */
	public void initialize(DBLoadObserver observer, DBLoadDebugTracer tracer, Properties options)
	{
		if (observer != null)
			_observer = observer;
		_tracer = tracer;
		_options = new Properties();
		if (options != null)
			_options.putAll(options);
		_closed = false;
		_count = 0;
		trace("initialized with " + _options);
	}

	/**
	 * Every line written to the file is also written to this writer (may be null).
	 */
	public void setExportHandler(PrintWriter exportHandler)
	{
		_exportHandler = exportHandler;
	}

	/**
	 * Exports every item of the set, page by page; the set is left at the page it was on.
	 */
	public void exportData(String fileName, XDItemSet itemSet)
		throws XDException, IOException
	{
		Writer out = open(fileName);
		int origIdx = itemSet.getRelativeStartingItemIndex();
		int origBatchSize = itemSet.getBatchSize();
		try
		{
			int batchSize = getIntOption(OPTION_BATCH_SIZE, 0);
			if (batchSize > 0)
				itemSet.setBatchSize(batchSize);
			_observer.exportStarted(fileName, itemSet.getTotalItemCount());
			Vector columns = getColumns(itemSet.getXDForm());
			writeHeader(out, itemSet.getXDForm(), columns);
			int numItems = itemSet.getPageStartingAtItem(0);
			while (numItems > 0 && !_closed)
			{
				for (int i = 0; i < numItems && !_closed; i++)
				{
					writeItem(out, itemSet.getXDItem(i), columns);
				}
				if (!_closed)
					numItems = itemSet.getNextPage();
			}
		}
		finally
		{
			finish(out);
			if (itemSet.getBatchSize() != origBatchSize)
				itemSet.setBatchSize(origBatchSize);
			itemSet.getPageStartingAtItem(origIdx);
		}
	}

	/**
	 * Exports the given items, with the columns of the first item's form.
	 */
	public void exportData(String fileName, XDItem[] items)
		throws XDException, IOException
	{
		Writer out = open(fileName);
		try
		{
			_observer.exportStarted(fileName, items.length);
			if (items.length > 0)
			{
				XDForm form = items[0].getXDForm();
				Vector columns = getColumns(form);
				writeHeader(out, form, columns);
				for (int i = 0; i < items.length && !_closed; i++)
				{
					writeItem(out, items[i], columns);
				}
			}
		}
		finally
		{
			finish(out);
		}
	}

	/**
	 * Ends the service; a running export stops after the current record.
	 */
	public void close()
	{
		_closed = true;
		trace("closed after " + _count + " items");
	}

	public boolean isClosed()
	{
		return _closed;
	}

	private Writer open(String fileName)
		throws IOException
	{
		if (_closed)
			throw new IOException("DBLoadExportService is closed");
		_count = 0;
		trace("exporting into " + fileName);
		return new OutputStreamWriter(new FileOutputStream(fileName), getOption(OPTION_ENCODING, "UTF-8"));
	}

	private void finish(Writer out)
		throws IOException
	{
		try
		{
			out.flush();
		}
		finally
		{
			out.close();
			if (_exportHandler != null)
				_exportHandler.flush();
			_observer.exportFinished(_count, _closed);
			trace("exported " + _count + " items" + (_closed ? " (cancelled)" : ""));
		}
	}

	/**
	 * The columns of a form: its visible properties that are not pointers, pointed keys
	 * included.
	 */
	protected Vector getColumns(XDForm form)
		throws XDException
	{
		XDFormProperty[] properties = form.getExpandedXDFormProperties(false);
		Vector columns = new Vector();
		for (int i = 0; i < properties.length; i++)
		{
			if (!properties[i].isPointer() && !properties[i].isHidden())
				columns.addElement(properties[i]);
		}
		return columns;
	}

	private void writeHeader(Writer out, XDForm form, Vector columns)
		throws XDException, IOException
	{
		String delimiter = getOption(OPTION_FIELD_DELIMITER, "|");
		XDClass baseClass = form.getBaseXDClass();
		writeLine(out, "#DBLOAD");
		writeLine(out, "#CLASS=" + (baseClass == null ? "" : baseClass.getDBName()));
		writeLine(out, "#FORM=" + form.getName());
		StringBuffer fields = new StringBuffer("#FIELDS=");
		boolean first = true;
		if (isIncludeObjectId())
		{
			fields.append("OBJ_ID");
			first = false;
		}
		for (int i = 0; i < columns.size(); i++)
		{
			if (!first)
				fields.append(delimiter);
			fields.append(((XDFormProperty) columns.elementAt(i)).getDBName());
			first = false;
		}
		writeLine(out, fields.toString());
	}

	private void writeItem(Writer out, XDItem item, Vector columns)
		throws XDException, IOException
	{
		String delimiter = getOption(OPTION_FIELD_DELIMITER, "|");
		StringBuffer record = new StringBuffer();
		boolean first = true;
		if (isIncludeObjectId())
		{
			record.append(escape(item.getObjectID(), delimiter));
			first = false;
		}
		for (int i = 0; i < columns.size(); i++)
		{
			if (!first)
				record.append(delimiter);
			record.append(escape(item.getCanonicalStringValue((XDFormProperty) columns.elementAt(i)), delimiter));
			first = false;
		}
		writeLine(out, record.toString());
		_count++;
		_observer.itemExported(_count);
	}

	private void writeLine(Writer out, String line)
		throws IOException
	{
		String recordDelimiter = getOption(OPTION_RECORD_DELIMITER, "\n");
		out.write(line);
		out.write(recordDelimiter);
		if (_exportHandler != null)
		{
			_exportHandler.print(line);
			_exportHandler.print(recordDelimiter);
		}
	}

	/**
	 * A null value is written as an empty field.
	 */
	private static String escape(String value, String delimiter)
	{
		if (value == null)
			return "";
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\')
				escaped.append("\\\\");
			else if (c == '\n')
				escaped.append("\\n");
			else if (c == '\r')
				escaped.append("\\r");
			else if (delimiter.length() > 0 && value.startsWith(delimiter, i))
			{
				escaped.append('\\').append(delimiter);
				i += delimiter.length() - 1;
			}
			else
				escaped.append(c);
		}
		return escaped.toString();
	}

	private boolean isIncludeObjectId()
	{
		return "true".equalsIgnoreCase(getOption(OPTION_INCLUDE_OBJECT_ID, "true"));
	}

	private String getOption(String name, String defaultValue)
	{
		String value = _options.getProperty(name);
		if (value == null)
			value = _config.getProperty(name, defaultValue);
		return value;
	}

	private int getIntOption(String name, int defaultValue)
	{
		try
		{
			return Integer.parseInt(getOption(name, String.valueOf(defaultValue)).trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	private void trace(String message)
	{
		if (_tracer != null)
			_tracer.trace(message);
	}
}
