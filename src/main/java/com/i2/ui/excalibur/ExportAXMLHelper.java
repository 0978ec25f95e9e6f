package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDUOM;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Writes an export in the XML format (axml):
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;AXML class="Motor, AC" classDBName="S_MTR_CLASS" form="DEFAULT"&gt;
 *   &lt;Properties&gt;&lt;Property alias dbname label datatype/&gt;...&lt;/Properties&gt;
 *   &lt;Items count="2"&gt;
 *     &lt;Item objectid="1001"&gt;&lt;Value dbname label [uom]&gt;text&lt;/Value&gt;... [nested AXML]&lt;/Item&gt;
 *   &lt;/Items&gt;
 * &lt;/AXML&gt;
 * </pre>
 * The items are the model's range (all pages, the selection, or items from-to); the columns
 * are the chosen ones, and an item set the model nests below an item is written inside the Item
 * in the same form. Like the text formats, it stops when the session attribute
 * isExportInProgress is gone, and reports progress 2 to 5 in progressbarvalue.
 */
public class ExportAXMLHelper
{
	private ExportModel _model;

	public ExportAXMLHelper(ExportModel model, PageRequest request)
	{
		_model = model;
	}

	public void writeXMLfile(PageRequest request, PrintWriter pwriter)
		throws Exception
	{
		String encoding = "UTF-8";
		ExportConfigData configData = (ExportConfigData) request.getSessionAttribute("ExportConfigData");
		if (configData != null)
			encoding = configData.getOutputEncoding();
		pwriter.print("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
		request.setSessionAttribute("progressbarvalue", "2");
		writeItemSet(request, pwriter, _model.getItemSet(), _model.getColumnOption().getSelectedProperties(), true, 0);
		pwriter.flush();
	}

	/**
	 * @param top whether this is the exported list (its range applies) or a nested set (all of
	 * it is written)
	 */
	private void writeItemSet(PageRequest request, PrintWriter pwriter, XDItemSet itemSet, Vector columns,
		boolean top, int depth)
		throws Exception
	{
		XDForm form = itemSet.getXDForm();
		XDClass baseClass = form.getBaseXDClass();
		String indent = indent(depth);
		pwriter.print(indent + "<AXML class=\"" + escape(baseClass == null ? "" : baseClass.getLabel())
			+ "\" classDBName=\"" + escape(baseClass == null ? "" : baseClass.getDBName())
			+ "\" form=\"" + escape(form.getName()) + "\">\n");
		pwriter.print(indent + "  <Properties>\n");
		for (int i = 0; i < columns.size(); i++)
		{
			XDFormProperty column = (XDFormProperty) columns.elementAt(i);
			pwriter.print(indent + "    <Property alias=\"" + escape(column.getUniqueIdentificationString())
				+ "\" dbname=\"" + escape(column.getDBName()) + "\" label=\"" + escape(label(column))
				+ "\" datatype=\"" + column.getDataType() + "\"/>\n");
		}
		pwriter.print(indent + "  </Properties>\n");
		StringWriter itemsBuffer = new StringWriter();
		PrintWriter itemsWriter = new PrintWriter(itemsBuffer);

		String range = top ? _model.getRange(itemSet) : ExportModel.RANGE_ALL;
		int count;
		if (range.equals(ExportModel.RANGE_ALL))
			count = writeAllItems(request, itemsWriter, itemSet, columns, top, depth);
		else
		{
			Vector items;
			if (range.equals(ExportModel.RANGE_SELECTION))
				items = _model.getSelectedItems();
			else if (range.equals(ExportModel.RANGE_ITEMS))
				items = _model.getFileSetupOption().getSelectedItemFromTo(request, itemSet);
			else
				items = new Vector();
			int progress = items.size() / 4;
			count = 0;
			for (int i = 0; i < items.size(); i++)
			{
				if (isCancelled(request))
					break;
				if (top)
					reportProgress(request, i + 1, progress);
				writeItem(request, itemsWriter, (XDItem) items.elementAt(i), columns, depth);
				count++;
			}
		}
		itemsWriter.flush();
		pwriter.print(indent + "  <Items count=\"" + count + "\">\n");
		pwriter.print(itemsBuffer.toString());
		pwriter.print(indent + "  </Items>\n");
		pwriter.print(indent + "</AXML>\n");
		pwriter.flush();
		if (Output.Debug)
			Output.write("ExportAXMLHelper wrote " + count + " items", 5);
	}

	/**
	 * Writes every item, page by page, and leaves the list at the page it was on (unless
	 * cancelled).
	 *
	 * @return the number of items written
	 */
	private int writeAllItems(PageRequest request, PrintWriter pwriter, XDItemSet itemSet, Vector columns,
		boolean top, int depth)
		throws Exception
	{
		int origIdx = itemSet.getRelativeStartingItemIndex();
		int progress = itemSet.getTotalItemCount() / 4;
		int count = 0;
		int numItems = itemSet.getPageStartingAtItem(0);
		while (numItems > 0 && !isCancelled(request))
		{
			for (int i = 0; i < numItems; i++)
			{
				count++;
				if (top)
					reportProgress(request, count, progress);
				writeItem(request, pwriter, itemSet.getXDItem(i), columns, depth);
			}
			if (isCancelled(request))
				break;
			numItems = itemSet.getNextPage();
		}
		if (!isCancelled(request))
			itemSet.getPageStartingAtItem(origIdx);
		return count;
	}

	private void writeItem(PageRequest request, PrintWriter pwriter, XDItem item, Vector columns, int depth)
		throws Exception
	{
		String indent = indent(depth) + "    ";
		pwriter.print(indent + "<Item objectid=\"" + escape(item.getObjectID()) + "\">\n");
		for (int i = 0; i < columns.size(); i++)
		{
			XDFormProperty column = (XDFormProperty) columns.elementAt(i);
			if (column.isHidden())
				continue;
			String value = item.getStringValue(column);
			XDUOM uom = item.getColumnXDUOM(column);
			pwriter.print(indent + "  <Value dbname=\"" + escape(column.getDBName()) + "\" label=\"" + escape(label(column)) + "\"");
			if (uom != null)
				pwriter.print(" uom=\"" + escape(uom.getLabel()) + "\"");
			pwriter.print(">" + escape(value == null ? "" : value) + "</Value>\n");
		}
		XDItemSet nested = _model.getNestedXDItemSet(item);
		if (nested != null)
			writeItemSet(request, pwriter, nested, _model.getSelectedForms(nested), false, depth + 3);
		pwriter.print(indent + "</Item>\n");
		pwriter.flush();
	}

	/**
	 * Steps 3, 4 and 5 at a quarter, half and three quarters of the items.
	 */
	private void reportProgress(PageRequest request, int count, int quarter)
	{
		if (!_model.isShowProgressBar() || quarter <= 0)
			return;
		if (count == quarter)
			request.setSessionAttribute("progressbarvalue", "3");
		else if (count == quarter * 2)
			request.setSessionAttribute("progressbarvalue", "4");
		else if (count == quarter * 3)
			request.setSessionAttribute("progressbarvalue", "5");
	}

	private static boolean isCancelled(PageRequest request)
	{
		return request.getSessionAttribute("isExportInProgress") == null;
	}

	private static String label(XDFormProperty column)
		throws XDException
	{
		if (column.isUnderPointer() && column.getPointerXDProperty() != null)
			return column.getPointerXDProperty().getLabel() + "->" + column.getLabel();
		return column.getLabel();
	}

	private static String indent(int depth)
	{
		StringBuffer indent = new StringBuffer();
		for (int i = 0; i < depth; i++)
			indent.append("  ");
		return indent.toString();
	}

	private static String escape(String text)
	{
		if (text == null)
			return "";
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&':
					escaped.append("&amp;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				default:
					if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
						escaped.append(' ');
					else
						escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
