package com.i2.ui.excalibur;

import com.i2.explore.batchimportexport.dbload.DBLoadExportService;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

/**
 * The export of a result list to a file: the list, the items selected in it, and the options the
 * export page sets (file set-up, common text options, columns, database-load options), then what
 * the finished export produced. ExportFinishHelper writes the file from it. A subclass (named by
 * the export component's parameter modelClass) may add formats (ExportInCustomFormat), choose the
 * range per list (getRange) and nest item sets below items (getNestedXDItemSet,
 * getSelectedForms).
 */
public class ExportModel extends ExcaliburComponentModel
{
	public static final String FORMAT_ASCII = "ascii";
	public static final String FORMAT_CSV = "csv";
	public static final String FORMAT_ODBC = "odbc";
	public static final String FORMAT_AXML = "axml";
	public static final String FORMAT_DBLOAD = "dbload";

	public static final String RANGE_ALL = "all";
	public static final String RANGE_SELECTION = "selection";
	public static final String RANGE_ITEMS = "items";

	/** The formats ExportFinishHelper writes (the export page offers getFormats()). */
	public static final String[] FORMATS = { FORMAT_CSV, FORMAT_ASCII, FORMAT_ODBC, FORMAT_AXML, FORMAT_DBLOAD };
	/** The header kinds of the text formats ("none" writes no header). */
	public static final String[] HEADERS = { "none", "csv", "aspect", "odbc" };

	/** The list exported; ExportFinishHelper reads it directly. */
	protected XDItemSet _itemset;
	protected Vector _selectedItems;
	protected XDOperationInfo _operationInfo;
	protected ExcaliburComponent _handler;

	private FileSetupOption _fileSetupOption = new FileSetupOption();
	private CommonOption _commonOption = new CommonOption();
	private ColumnOption _columnOption = new ColumnOption();
	private DBLoadOption _dbLoadOption = new DBLoadOption();
	private FinishOption _finishOption = new FinishOption();

	private int _total = 0;
	private boolean _showProgressBar = true;
	private boolean _disableDownload = false;
	private boolean _showBackButtonInFinish = false;
	private boolean _exported = false;
	private String _downloadFileName = null;

	/**
	 * @param selectedItems the selected XDItems (may be null: none)
	 */
	public ExportModel(XDConnection conn, String stateId, String page, XDItemSet itemSet, Vector selectedItems,
		ExcaliburComponent handler)
		throws XDException
	{
		this(conn, stateId, page, itemSet, selectedItems, null, handler);
	}

	/**
	 * @param selectedItems the selected XDItems (may be null: none)
	 * @param opInfo the tool that launched the export (may be null)
	 */
	public ExportModel(XDConnection conn, String stateId, String page, XDItemSet itemSet, Vector selectedItems,
		XDOperationInfo opInfo, ExcaliburComponent handler)
		throws XDException
	{
		super(conn, stateId, page);
		_itemset = itemSet;
		_selectedItems = selectedItems == null ? new Vector() : selectedItems;
		_operationInfo = opInfo;
		_handler = handler;
		_total = itemSet.getTotalItemCount();
		_columnOption.setAvailableProperties(getDisplayedProperties(itemSet));
		_columnOption.setSelectedProperties(_columnOption.getAvailableProperties());
		_fileSetupOption.range = _selectedItems.isEmpty() ? RANGE_ALL : RANGE_SELECTION;
	}

	/**
	 * Writes the export in a format of the subclass's own. This model has none.
	 *
	 * @return true when the format was written here
	 */
	public boolean ExportInCustomFormat(PrintWriter pwriter, PageRequest request, String format)
	{
		return false;
	}

	/**
	 * @return the formats offered by the export page: FORMATS, and a subclass's own
	 */
	public String[] getFormats()
	{
		return FORMATS;
	}

	/**
	 * @return the range exported from the list: all, selection or items (the chosen one)
	 */
	public String getRange(XDItemSet xdItemSet)
		throws XDException
	{
		return _fileSetupOption.range;
	}

	/**
	 * @return the item set exported below an item, or null (this model nests nothing)
	 */
	public XDItemSet getNestedXDItemSet(XDItem xdItem)
		throws XDException
	{
		return null;
	}

	/**
	 * @return the columns exported for a nested item set: its displayed properties
	 */
	public Vector getSelectedForms(XDItemSet xdItemSet)
		throws XDException
	{
		return getDisplayedProperties(xdItemSet);
	}

	public XDItemSet getItemSet()
	{
		return _itemset;
	}

	/**
	 * @return the selected XDItems (never null)
	 */
	public Vector getSelectedItems()
	{
		return _selectedItems;
	}

	public FileSetupOption getFileSetupOption()
	{
		return _fileSetupOption;
	}

	public CommonOption getCommonOption()
	{
		return _commonOption;
	}

	public ColumnOption getColumnOption()
	{
		return _columnOption;
	}

	public DBLoadOption getDBLoadOption()
	{
		return _dbLoadOption;
	}

	public FinishOption getFinishOption()
	{
		return _finishOption;
	}

	/**
	 * @return the number of items of the list
	 */
	public int getTotal()
	{
		return _total;
	}

	public void setTotal(int total)
	{
		_total = total;
	}

	public boolean isShowProgressBar()
	{
		return _showProgressBar;
	}

	public void setShowProgressBar(boolean showProgressBar)
	{
		_showProgressBar = showProgressBar;
	}

	public boolean isDisableDownload()
	{
		return _disableDownload;
	}

	public void setDisableDownload(boolean disableDownload)
	{
		_disableDownload = disableDownload;
	}

	public boolean isShowBackButtonInFinish()
	{
		return _showBackButtonInFinish;
	}

	public void setShowBackButtonInFinish(boolean showBackButtonInFinish)
	{
		_showBackButtonInFinish = showBackButtonInFinish;
	}

	/**
	 * @return whether an export has finished since the options were last set
	 */
	public boolean isExported()
	{
		return _exported;
	}

	/**
	 * @return the name of the finished file in the session's export folder, as DownloadServlet
	 * takes it (parameter filename), or null
	 */
	public String getDownloadFileName()
	{
		return _downloadFileName;
	}

	/**
	 * Records the finished export's file (null: none).
	 */
	public void setExported(String downloadFileName)
	{
		_exported = downloadFileName != null;
		_downloadFileName = downloadFileName;
	}

	/**
	 * Takes the options of the export page's form; a missing text field keeps its value, an
	 * unticked box (objectid, leading, trailing) is off, and no column named keeps the columns.
	 * Parameters: format, header, range, fromitem, toitem, filename, fielddelimiter (comma, tab,
	 * semicolon, space, pipe or other), fielddelimiterchar (with other), fielddelimiteroption
	 * (after or before), recorddelimiter (lf, crlf or cr), objectid, leading, trailing, columns
	 * (aliases, several).
	 */
	public void readOptions(PageRequest request, ExcaliburComponent handler)
		throws XDException
	{
		FileSetupOption fileSetup = getFileSetupOption();
		fileSetup.format = param(request, handler, "format", fileSetup.format);
		fileSetup.header = param(request, handler, "header", fileSetup.header);
		fileSetup.range = param(request, handler, "range", fileSetup.range);
		fileSetup.filename = param(request, handler, "filename", fileSetup.filename);
		fileSetup.fromItem = intParam(request, handler, "fromitem", fileSetup.fromItem);
		fileSetup.toItem = intParam(request, handler, "toitem", fileSetup.toItem);

		CommonOption common = getCommonOption();
		common.fieldDelimiter = param(request, handler, "fielddelimiter", common.fieldDelimiter);
		common.fieldDelimiterChar = param(request, handler, "fielddelimiterchar", common.fieldDelimiterChar);
		common.fieldDelimiterOption = param(request, handler, "fielddelimiteroption", common.fieldDelimiterOption);
		common.recordDelimiter = param(request, handler, "recorddelimiter", common.recordDelimiter);
		common.objectid = checkbox(request, handler, "objectid");
		common.leading = checkbox(request, handler, "leading");
		common.trailing = checkbox(request, handler, "trailing");

		String[] aliases = ExcaliburUtil.getParameterValues(request, handler, "columns");
		if (aliases != null && aliases.length > 0)
		{
			Vector available = getColumnOption().getAvailableProperties();
			Vector selected = new Vector();
			for (int i = 0; i < available.size(); i++)
			{
				XDFormProperty property = (XDFormProperty) available.elementAt(i);
				String alias = property.getUniqueIdentificationString();
				for (int j = 0; j < aliases.length; j++)
				{
					if (alias.equals(aliases[j]))
					{
						selected.addElement(property);
						break;
					}
				}
			}
			getColumnOption().setSelectedProperties(selected);
		}

		resetAlert();
		setExported(null);
		setDisableDownload(false);
		setShowBackButtonInFinish(false);
	}

	private static String param(PageRequest request, ExcaliburComponent handler, String name, String current)
	{
		String value = ExcaliburUtil.getParameter(request, handler, name);
		return value == null ? current : value.trim();
	}

	private static int intParam(PageRequest request, ExcaliburComponent handler, String name, int current)
	{
		String value = ExcaliburUtil.getParameter(request, handler, name);
		if (value == null || value.trim().length() == 0)
			return current;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return current;
		}
	}

	/**
	 * @return "on" when the box was ticked, else null
	 */
	private static String checkbox(PageRequest request, ExcaliburComponent handler, String name)
	{
		String value = ExcaliburUtil.getParameter(request, handler, name);
		return value == null || value.length() == 0 || value.equalsIgnoreCase("false") ? null : "on";
	}

	/**
	 * The columns a results page shows for the list: the visible properties of its form, pointed
	 * keys included (when their pointer is visible) and pointers themselves left out.
	 */
	public static Vector getDisplayedProperties(XDItemSet xdItemSet)
		throws XDException
	{
		XDFormProperty[] columns = xdItemSet.getXDForm().getExpandedXDFormProperties(true);
		Vector displayed = new Vector();
		for (int i = 0; i < columns.length; i++)
		{
			XDFormProperty column = columns[i];
			if (column.isPointer() && column.getPrimaryKeys() != null)
				continue;
			if (column.isHidden() || column.isHiddenFromDisplay())
				continue;
			if (column.isPointedPrimaryKey())
			{
				XDFormProperty parent = (XDFormProperty) column.getTopPointerXDProperty();
				if (parent != null && (parent.isHidden() || parent.isHiddenFromDisplay()))
					continue;
			}
			displayed.addElement(column);
		}
		return displayed;
	}

	/*************************************************************************
	 * Options
	 *************************************************************************/

	/**
	 * The file: its format (csv, ascii, odbc, axml, dbload, or a subclass's own), the header of
	 * the text formats (none, csv, aspect, odbc), the range (all, selection, or items fromItem to
	 * toItem, counted from 1) and the file name (empty: a name with a time stamp).
	 */
	public static class FileSetupOption
	{
		public String format = FORMAT_CSV;
		public String header = "csv";
		public String range = RANGE_ALL;
		public String filename = "";
		public int fromItem = 1;
		public int toItem = 0;

		/**
		 * @return the items fromItem to toItem of the list (toItem 0 or less: to the end), at
		 * most to the list's end; empty when fromItem is past it. The list is left at the page
		 * it was on.
		 */
		public Vector getSelectedItemFromTo(PageRequest request, XDItemSet xdItemSet)
			throws XDException
		{
			Vector items = new Vector();
			int total = xdItemSet.getTotalItemCount();
			int from = Math.max(fromItem, 1);
			int to = toItem <= 0 ? total : Math.min(toItem, total);
			if (from > to)
				return items;
			int origIdx = xdItemSet.getRelativeStartingItemIndex();
			try
			{
				int numItems = xdItemSet.getPageStartingAtItem(from - 1);
				int index = from;
				while (numItems > 0 && index <= to)
				{
					for (int i = 0; i < numItems && index <= to; i++, index++)
					{
						items.addElement(xdItemSet.getXDItem(i));
					}
					if (index <= to)
						numItems = xdItemSet.getNextPage();
				}
			}
			finally
			{
				xdItemSet.getPageStartingAtItem(origIdx);
			}
			return items;
		}
	}

	/**
	 * Options of the text formats: the field delimiter (comma, tab, semicolon, space, pipe, or
	 * other with fieldDelimiterChar) written after or before each field, the record delimiter
	 * (lf, crlf or cr), and the boxes objectid (write the object id first), leading and trailing
	 * (remove the blanks); a box is ticked when its field is not null.
	 */
	public static class CommonOption
	{
		public String fieldDelimiter = "comma";
		public String fieldDelimiterChar = "";
		public String fieldDelimiterOption = "after";
		public String recordDelimiter = "lf";
		public String objectid = null;
		public String leading = null;
		public String trailing = null;

		public String getFieldDelimiterOption()
		{
			return fieldDelimiterOption;
		}

		public String getFieldDelimiterString()
		{
			if ("tab".equals(fieldDelimiter))
				return "\t";
			if ("semicolon".equals(fieldDelimiter))
				return ";";
			if ("space".equals(fieldDelimiter))
				return " ";
			if ("pipe".equals(fieldDelimiter))
				return "|";
			if ("other".equals(fieldDelimiter) && fieldDelimiterChar != null && fieldDelimiterChar.length() > 0)
				return fieldDelimiterChar;
			return ",";
		}

		public String getRecordDelimiter()
		{
			if ("crlf".equals(recordDelimiter))
				return "\r\n";
			if ("cr".equals(recordDelimiter))
				return "\r";
			return "\n";
		}
	}

	/**
	 * The columns that can be exported and the ones chosen, in the list's order.
	 */
	public static class ColumnOption
	{
		private Vector _availableProperties = new Vector();
		private Vector _selectedProperties = new Vector();

		public Vector getAvailableProperties()
		{
			return _availableProperties;
		}

		public void setAvailableProperties(Vector properties)
		{
			_availableProperties = properties == null ? new Vector() : properties;
		}

		/**
		 * @return the chosen XDFormProperties
		 */
		public Vector getSelectedProperties()
		{
			return _selectedProperties;
		}

		public void setSelectedProperties(Vector properties)
		{
			_selectedProperties = properties == null ? new Vector() : new Vector(properties);
		}
	}

	/**
	 * Options of the database-load format: field delimiter and whether the object id is written
	 * (see DBLoadExportService).
	 */
	public static class DBLoadOption
	{
		public String fieldDelimiter = "|";
		public boolean includeObjectId = true;
		public String encoding = "UTF-8";

		public Properties getXDExportOptions()
		{
			Properties options = new Properties();
			options.setProperty(DBLoadExportService.OPTION_FIELD_DELIMITER, fieldDelimiter);
			options.setProperty(DBLoadExportService.OPTION_INCLUDE_OBJECT_ID, String.valueOf(includeObjectId));
			options.setProperty(DBLoadExportService.OPTION_ENCODING, encoding);
			return options;
		}
	}

	/**
	 * What the finished export was called (set by ExportFinishHelper): name.extension.
	 */
	public static class FinishOption
	{
		public String exportedfilename = null;
	}
}
