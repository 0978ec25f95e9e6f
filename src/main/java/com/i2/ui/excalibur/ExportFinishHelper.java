/*
 * Streams an export of an item set to the HTTP response as a downloadable attachment, in AXML,
 * DBLoad or a delimited text layout (ascii, csv, odbc), with the layout chosen from the model's
 * file setup options. generateOutput sets the response headers and the download name, then hands
 * the writer to the model's custom-format hook or to generateData. generateData picks the writer
 * for the format; for text layouts it writes a header and then one record per item, paging through
 * the set or walking a list of chosen items. The session attribute "isExportInProgress" is shared
 * with those loops, which check it before each page or item and close the writer and stop once it
 * is absent. Progress goes to the session as "progressbarvalue" stepping from "1" to "5", and each
 * text record writer calls back into generateData for an item's nested item set, so nested rows
 * follow their parent row.
 */
package com.i2.ui.excalibur;

import com.i2.explore.batchimportexport.dbload.DBLoadDebugTracer;
import com.i2.explore.batchimportexport.dbload.DBLoadExportService;
import com.i2.explore.batchimportexport.dbload.DBLoadObserver;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.utils.FileHelper;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.File;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportFinishHelper {
	/**
	 * Source of every option read here; it also receives the results meant for the finish page,
	 * such as alerts, the disabled download flag and the final exported file name.
	 */
	private ExportModel _model;

	private static final String EXPORTFINISH = "ExportFinish";
	private static final String FILENAME = "FileName";

	public ExportFinishHelper(ExportModel model) {
		_model = model;
	}

	/**
	 * Requires an existing session, since getSession(false) is used for its id. The returned File
	 * is only a path in the session's working directory; the export itself goes to the response
	 * writer, not to that file.
	 */
	public File generateOutput(PageRequest request) throws Exception {

		PrintWriter pwriter = null;

		Output.write(" abut to set 1 ", 5);
		request.setSessionAttribute("progressbarvalue",
				"1");
		HttpServletRequest httprequest = request.getServletRequest();
		HttpServletResponse httpresponse = request.getServletResponse();

		String id = httprequest.getSession(false).getId();

		File filetemp = getExportWorkingDir(id);

		// Must run before the exported file name is read below, because createFile is what sets it
		// on the model's finish options.
		File file = createFile(request, filetemp);

		// Both headers are replaced with empty values rather than left to the container.
		httpresponse.setHeader("Pragma", "");
		httpresponse.setHeader("Cache-Control", "");

		String exportfilename = _model.getFinishOption().exportedfilename;
		// the response is encoded with the configured output encoding, UTF-8 by default
		String encoding = "UTF-8";
		// Session config, when present, overrides the UTF-8 default; without it the default stays.
		ExportConfigData configData =
			(ExportConfigData) (request
				.getSessionAttribute("ExportConfigData"));
		if (configData != null) {
			encoding = configData.getOutputEncoding();
		}
		// With the default encoding this yields "text/srm; charset=UTF-8".
		String contentType =
			new StringBuffer()
				.append("text/srm; charset=")
			.append(encoding)
			.toString(); 
		httpresponse.setContentType(contentType);
		// URLEncoder.encode(String) uses the platform default charset, so a name such as "my
		// report.csv" is sent as "my+report.csv".
		httpresponse.setHeader(
			"Content-Disposition",
			new StringBuffer()
				.append(" attachment; filename=")
				.append(URLEncoder.encode(exportfilename))
				.append(";")
				.toString());

		// The writer is fetched only after the content type is set, because the servlet API takes
		// the charset for getWriter from the content type at that point.
		pwriter = httpresponse.getWriter();

		
		// check if user wants to run custom formats
		if (!_model.ExportInCustomFormat(
			pwriter,
			request,
			_model.getFileSetupOption().format)) {
			Vector selectedProperties =
				_model.getColumnOption().getSelectedProperties();
			generateData(request,pwriter, _model._itemset, selectedProperties);
		}

		pwriter.close();
		request.setIsRedirected(true);
		return file;
	}

	
	/**
	 * Called once for the top-level item set and again, through handleNestedXDItemSet, for each
	 * nested set found while records are written. For text layouts the header is written before
	 * the data, so a nested set gets its own header line ahead of its rows.
	 */
	protected void generateData(
		PageRequest request,
		PrintWriter pwriter,
		XDItemSet xdItemSet,
		Vector selectedProperties)
		throws XDException, Exception {
		String format = _model.getFileSetupOption().format;
		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" format is ////////////////////////////  ")
					.append(format)
					.toString(),
				5);
		}
		// The flag set here is read before each page or item by the writing loops; once it is gone
		// they stop. A nested item set (handleNestedXDItemSet) runs inside the outer export and
		// leaves the flag to it.
		boolean outer = xdItemSet == _model._itemset;
		if (outer) {
		request.setSessionAttribute(
			"ExportInProgress.ItemSet",
			xdItemSet);
		// mark the fact that export is in progress
		request.setSessionAttribute(
			"isExportInProgress",
			"true");
		}
		// AXML output is written entirely by ExportAXMLHelper, with no header or row writing from
		// this class.
		if (format.equals("axml")) {
			com.i2.ui.excalibur
				.ExportAXMLHelper axmlHelper =
				new com.i2.ui.excalibur.ExportAXMLHelper(
					_model,
					request);
			axmlHelper.writeXMLfile(request, pwriter);
		} else if (format.equals("dbload")) {
			// DBLoad sets the in-progress session attributes again itself and clears only its own
			// service attribute; the two flags set above are removed after it returns.
			doDBLoadExport(request, pwriter);
		} else {
			generateNonXmlHeaders(pwriter, selectedProperties, xdItemSet);
			// Progress goes to "2" once the header is written; the data loops move it to "3", "4"
			// and "5".
			Output.write(" abut to set 2 ", 5);
			request.setSessionAttribute(
				"progressbarvalue",
				"2");
			generateNonXmlData(
				request,
				pwriter,
				xdItemSet,
				selectedProperties);
		}
		// Only the outer call clears the flags, so a nested call returning does not stop the rest
		// of the outer export.
		if (outer) {
		request
			.getServletRequest()
			.getSession()
			.removeAttribute(
			"ExportInProgress.ItemSet");
		request
			.getServletRequest()
			.getSession()
			.removeAttribute(
			"isExportInProgress");
		}
	}

	// end of generate data
	private void generateNonXmlHeaders(
		PrintWriter pwriter,
		Vector selectedProperties,
		XDItemSet xdItemSet)
		throws Exception {
		String header = _model.getFileSetupOption().header;
		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" header is ////////////////////////////  ")
					.append(header)
					.toString(),
				5);
		}
		if (header.equals("aspect")) { //aspect
			// write header
			writeAspectHeader(pwriter, selectedProperties, xdItemSet);
		} else if (header.equals("csv")) { // csv
			// write the header information
			writeCSVHeader(pwriter, selectedProperties);
		} //odbc
		else if (header.equals("odbc")) {
			writeODBCHeader(pwriter, selectedProperties);
		}
	}

	/**
	 * Two paths: for range "all" the item set is read page by page from the start, otherwise a
	 * vector of chosen items is walked. The data format decides the per-item writer; an unknown
	 * format writes nothing for an item but the loop still advances.
	 */
	private void generateNonXmlData(
		PageRequest request,
		PrintWriter pwriter,
		XDItemSet xdItemSet,
		Vector selectedProperties)
		throws Exception {
		XDItem item = null;
		String format = _model.getFileSetupOption().format;
		int progressindicator = 0;

		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" range is ////////////////////////////  ")
					.append(_model.getFileSetupOption().range)
					.toString(),
				5);
		}

		// The range here comes from the model for this item set, while the "items" test further
		// down reads the raw file setup option.
		String range = _model.getRange(xdItemSet);
		int numItems;

		String isExportInProgress = null;
		if (range.equals("all")) {
			// simple case
			// request all the data
			int origIdx = xdItemSet.getRelativeStartingItemIndex();
			// Moves to the first page and returns the number of items on it, which bounds the
			// inner loop.
			numItems = xdItemSet.getPageStartingAtItem(0);
			// Quarter of the total drives the milestones: with 1000 items the indicator is 250 and
			// progress becomes "3" at item 250, "4" at 500 and "5" at 750. With fewer than four
			// items it is 0, and the counter, which starts at 1, never matches.
			if (_model.isShowProgressBar())
				progressindicator = xdItemSet.getTotalItemCount() / 4;
			int counter = 0;
			// Kept so the batch size grown by adjustBatchSize can be put back afterwards.
			int currentPageSize = xdItemSet.getBatchSize();
			isExportInProgress =
				(String) request.getSessionAttribute(
					"isExportInProgress");
			// loop till there is data
			while (numItems > 0) {

				// check if export has been cancelled
				isExportInProgress =
					(String) request.getSessionAttribute(
						"isExportInProgress");
				if (isExportInProgress == null) {
					// close the output stream and return
					pwriter.close();
					break;
				}
				// j indexes within the current page, while counter keeps counting across all pages
				// so the milestones refer to the whole set.
				for (int j = 0; j < numItems; j++) {
					// get each item and write the data
					counter++;
					if (_model.isShowProgressBar()) {
						if (counter == progressindicator) {
							Output.write(
								new StringBuffer()
									.append(" value of counter before 3 is ")
									.append(counter)
									.toString(),
								5);
							request.setSessionAttribute(
								"progressbarvalue",
								"3");
						}
						if (counter == progressindicator * 2) {
							Output.write(
								new StringBuffer()
									.append(" value of counter before 4 is ")
									.append(counter)
									.toString(),
								5);
							request.setSessionAttribute(
								"progressbarvalue",
								"4");
						}
						if (counter == progressindicator * 3) {
							Output.write(
								new StringBuffer()
									.append(" value of counter before 5 is ")
									.append(counter)
									.toString(),
								5);
							request.setSessionAttribute(
								"progressbarvalue",
								"5");
						}
					}
					item = xdItemSet.getXDItem(j);
					if (format.equals("ascii")) {
						writeAsciiFormatData(
							request,
							pwriter,
							item,
							selectedProperties);
					} else if (format.equals("csv")) {
						writeCSVFormatData(
							request,
							pwriter,
							item,
							selectedProperties);
					} else if (format.equals("odbc")) {
						writeODBCFormatData(
							request,
							pwriter,
							item,
							selectedProperties);
					}

				} // end of for (int j=0; j < numItems; j++)
				// get next page
				isExportInProgress =
					(String) request.getSessionAttribute(
						"isExportInProgress");
				if (isExportInProgress != null) {
					// Growing the batch before getNextPage makes the next fetch use the new size.
					adjustBatchSize(xdItemSet, counter);
								numItems = xdItemSet.getNextPage();
				}
			}
			isExportInProgress =
				(String) request.getSessionAttribute(
					"isExportInProgress");
			// The original batch size and page are restored only when the export was not
			// cancelled.
			if (isExportInProgress != null) {
				xdItemSet.setBatchSize(currentPageSize);
				xdItemSet.getPageStartingAtItem(origIdx);
			}
			// Returns here so the selection and items path below is not also run for range "all".
			return;
		} // end of if
		// for selection / items

		Vector items = null;

		// For "selection" the model's selected items are used as they are; for "items" the from/to
		// range in the request picks them out of the set.
		if (range.equals("selection")) {
			items = _model.getSelectedItems();
			numItems = items.size();
		} else if (_model.getFileSetupOption().range.equals("items")) {

			items =
				_model.getFileSetupOption().getSelectedItemFromTo(
					request,
					xdItemSet);
			numItems = items.size();
			// An empty from/to result sets an alert made of the localized message followed by the
			// total count, for example the message plus "250", disables the download and shows a
			// back button; the loop below then runs zero times.
			if (numItems == 0) {
				String successMsg =
					LocalizationHelper.getLocalizedAlertMessage(
						request,
						"Excalibur.ExportComponent.FROM_EXCEED_RANGE");
				_model.setTotal(xdItemSet.getTotalItemCount());
				_model.setAlert(successMsg + _model.getTotal());
				_model.setDisableDownload(true);
				_model.setShowBackButtonInFinish(true);
			}

		} else {
			// Any other range writes no data rows.
			numItems = 0;

		}

		// Milestones here fire one index early: with 8 items the indicator is 2, so "3", "4" and
		// "5" are set at i = 1, 3 and 5. With fewer than four items it is 0, i never equals -1,
		// and progress stays at "2". This path does not check isShowProgressBar.
		progressindicator = numItems / 4;
		for (int i = 0; i < numItems; i++) {

			// check if export has been cancelled
			isExportInProgress =
				(String) request.getSessionAttribute(
					"isExportInProgress");
			if (isExportInProgress == null) {
				// close the output stream and return
				pwriter.close();
				break;
			}
			if (i == progressindicator - 1) {
				Output.write(
					new StringBuffer()
						.append(" value of i before 3 is ")
						.append(i)
						.toString(),
					5);
				request.setSessionAttribute(
					"progressbarvalue",
					"3");

			}
			if (i == (progressindicator * 2 - 1)) {
				Output.write(
					new StringBuffer()
						.append(" value of i before 4 is ")
						.append(i)
						.toString(),
					5);

				request.setSessionAttribute(
					"progressbarvalue",
					"4");

			}
			if (i == (progressindicator * 3 - 1)) {
				Output.write(
					new StringBuffer()
						.append(" value of i before 5 is ")
						.append(i)
						.toString(),
					5);

				request.setSessionAttribute(
					"progressbarvalue",
					"5");

			}
			// The vector must hold XDItem objects; anything else fails this cast.
			item = (XDItem) items.elementAt(i);

			if (format.equals("ascii")) {
				writeAsciiFormatData(
					request,
					pwriter,
					item,
					selectedProperties);
			} else if (format.equals("csv")) {
				writeCSVFormatData(request, pwriter, item, selectedProperties);
			} else if (format.equals("odbc")) {
				writeODBCFormatData(
					request,
					pwriter,
					item,
					selectedProperties);
			}
		}
	}

	/**
	 * Grows the page size used by the "all" loop. Sizes already at 1000 or more are returned
	 * untouched; otherwise the size is multiplied by 5 only when counter is even, then capped at
	 * 1000. Starting at 10 with even counters it goes 10, 50, 250, 1000 (1250 capped). counter is
	 * the running item count, so its parity depends on how many items were written so far.
	 */
	public int adjustBatchSize(XDItemSet xdItemSet, int counter)
		throws XDException {
		int batchSize = xdItemSet.getBatchSize();
		// we want to limit the batch size to 1000

		if (batchSize >= 1000) {
			return batchSize;
		}
		// the batch size grows fivefold when the counter is even
		if ((counter % 2) == 0) {
			batchSize *= 5;
		}
		if (batchSize > 1000) {
			batchSize = 1000;
		}
		xdItemSet.setBatchSize(batchSize);
		return batchSize;
	}

	/**
	 * Returns an empty string when the form has no base class, so the header still prints #BASE
	 * CLASS "".
	 */
	private String getBaseClassLabel(XDItemSet xdItemSet) throws XDException {
		String label = "";
		XDClass xdclass = (xdItemSet.getXDForm()).getBaseXDClass();
		if (xdclass != null) {
			label = xdclass.getLabel();
		}
		return label;
	}

	/**
	 * Writes a header such as #FIELD DELIMITED BY then the delimiter, #BASE CLASS "label", #FIELDS
	 * = {ObjectId, A, B} and #BEGINDATA. The first two lines end with the platform line separator
	 * from println; the rest end with the configured record delimiter. Inside the braces the
	 * separator is always ", ", whatever the field delimiter is.
	 */
	private void writeAspectHeader(
		PrintWriter pWriter,
		Vector formProperties,
		XDItemSet xdItemSet)
		throws XDException {

		String recDelmStr = _model.getCommonOption().getRecordDelimiter();
		String delimiter = _model.getCommonOption().getFieldDelimiterString();
		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" recDelmStr is ////////////////////////////  ")
					.append(recDelmStr)
					.toString(),
				5);
		}
		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" delimiter is ////////////////////////////  ")
					.append(delimiter)
					.toString(),
				5);
		}
		pWriter
			.println(
				new StringBuffer()
					.append("#FIELD DELIMITED BY ")
					.append(delimiter)
					.toString());

		pWriter
			.println(
				new StringBuffer()
					.append("#BASE CLASS \"")
					.append(getBaseClassLabel(xdItemSet))
					.append("\"")
					.toString());

		pWriter.print("#FIELDS = {");

		// firs check if object id is choosen then dump that first
		if (_model.getCommonOption().objectid != null) {
			pWriter.print(
				new StringBuffer().append("ObjectId").append(", ").toString());
		}

		int numCols = formProperties.size();
		for (int col = 0; col < numCols; col++) {
			XDFormProperty column =
				(XDFormProperty) formProperties.elementAt(col);

			if (!((XDProperty) column).isHidden()) {
				// Columns before the last get a trailing ", " and, when under a pointer, a
				// "pointer->label" name; the last visible column is printed with its plain label
				// and closes the list.
				if (col < (numCols - 1)) {
					if (!((XDProperty) column).isUnderPointer()) {
						pWriter.print(
							new StringBuffer()
								.append(column.getLabel())
								.append(", ")
								.toString());
					} else {
						pWriter.print(
							new StringBuffer()
								.append(
									(
										((XDProperty) column)
											.getPointerXDProperty())
										.getLabel())
								.append("->")
								.append(column.getLabel())
								.append(", ")
								.toString());

					}
				} else {
					pWriter.print(
						new StringBuffer()
							.append(column.getLabel())
							.append("}")
							.append(recDelmStr)
							.toString());
				}
			} else if (((XDProperty) column).isHidden() && (col == (numCols - 1))) {
				pWriter.print(
					new StringBuffer().append("}").append(recDelmStr).toString());

			}
		}
		pWriter.print(
			new StringBuffer().append("#BEGINDATA").append(recDelmStr).toString());
		// Flushing pushes the header to the response before the data loop starts.
		pWriter.flush();
	}

	/**
	 * Writes one comma-separated line of labels, each passed through applyQuotes, with an optional
	 * leading ObjectId. Hidden columns are skipped; if the last column is hidden the line ends
	 * with a comma, for example A, then a hidden B gives "A," then the record delimiter. Only
	 * labels before the last column get the pointer prefix.
	 */
	private void writeCSVHeader(PrintWriter pWriter, Vector formProperties)
		throws XDException {

		String recDelmStr = _model.getCommonOption().getRecordDelimiter();
		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" recDelmStr is ////////////////////////////  ")
					.append(recDelmStr)
					.toString(),
				5);
		}

		// firs check if object id is choosen then dump that first
		if (_model.getCommonOption().objectid != null) {
			pWriter.print(
				new StringBuffer().append("ObjectId").append(",").toString());
		}

		int numCols = formProperties.size();
		for (int col = 0; col < numCols; col++) {
			XDFormProperty column =
				(XDFormProperty) formProperties.elementAt(col);
			String propVal = null;
			if (!((XDProperty) column).isHidden()) {
				if (col < (numCols - 1)) {
					if (!((XDProperty) column).isUnderPointer()) {
						propVal = applyQuotes(column.getLabel());
					} else {
						propVal =
							applyQuotes(
								new StringBuffer()
									.append(
										(
											((XDProperty) column)
												.getPointerXDProperty())
											.getLabel())
									.append("->")
									.append(column.getLabel())
									.toString());
					}
					pWriter.print(
						new StringBuffer().append(propVal).append(",").toString());
				} else {
					propVal = applyQuotes(column.getLabel());
					pWriter.print(propVal);
				}
			}
		}
		pWriter.print(recDelmStr);
		pWriter.flush();
	}

	/**
	 * Used only on string-typed CSV values after applyQuotes, so a value that was quoted there, or
	 * any value holding a double quote, passes unchanged; abc becomes ="abc". Null and empty input
	 * are returned as given.
	 */
	private String applyTextConversion(String origStr) {
		/*
		 * A non-empty value without quotes is written as ="value" so that
		 * it is read as text.
		 */
		if (null != origStr) {
			if (!origStr.equals("")) {
				if (origStr.indexOf("\"") == -1) {
					Output.write(
						" abut to convert the string to correct format ************************"
							+ origStr);

					origStr =
						new StringBuffer().append("=\"").append(origStr).append(
							"\"").toString();

					Output.write(" converted correct format ************************" + origStr);
					return origStr;
				}
			}

			return origStr;
		}
		return origStr;
	}

	/**
	 * Quotes a CSV field only when it holds a comma, double quote, tab, newline or carriage
	 * return: abc stays abc, x,y becomes "x,y", and a"b becomes "a""b". The argument must be
	 * non-null, since indexOf is called on it directly.
	 */
	private String applyQuotes(String origStr) {
		String retStr = null;

		// lofical flow of the if branch:
		// if ',' or " or tab or newline or return character not found
		// we do not put the string value between quotes since there are none of the characters that require us to use quotes for str

		int commaIdx = origStr.indexOf(",");
		int quoteIdx = origStr.indexOf("\"");

		if ((commaIdx == -1)
			&& (quoteIdx == -1)
			&& (origStr.indexOf('\t') == -1)
			&& (origStr.indexOf('\n') == -1)
			&& (origStr.indexOf('\r') == -1)) {
			retStr = origStr;
		} else {
			if (quoteIdx != -1) {
				retStr = escapeQuoteForCsv(origStr);
			} else {
				retStr = origStr;
			}
			retStr =
				new StringBuffer()
					.append("\"")
					.append(retStr)
					.append("\"")
					.toString();
		}
		return retStr;
	}

	/**
	 * Doubles each double quote character and copies the rest unchanged, so a"b becomes a""b; the
	 * caller adds the surrounding quotes.
	 */
	private String escapeQuoteForCsv(String origStr) {

		int numChars = origStr.length();
		String newStr = "";
		for (int i = 0; i < numChars; i++) {
			char c = origStr.charAt(i);
			if (c == '"') {
				// add double quote for every " in string
				newStr =
					new StringBuffer()
						.append(newStr)
						.append("\"")
						.append(c)
						.toString();
			} else {
				newStr = new StringBuffer().append(newStr).append(c).toString();
			}
		}
		return newStr;
	}

	/**
	 * Writes labels joined by the configured field delimiter, placed after each label for option
	 * "after" or before it for "before". With ";" and "after", columns A and B give A;B; then the
	 * record delimiter. Any other option value writes no labels, only the record delimiter. Labels
	 * are not quoted.
	 */
	private void writeODBCHeader(PrintWriter pWriter, Vector formProperties)
		throws XDException {

		String fieldDelmChar =
			_model.getCommonOption().getFieldDelimiterString();
		String fieldDelimOpt =
			_model.getCommonOption().getFieldDelimiterOption();
		String recDelmStr = _model.getCommonOption().getRecordDelimiter();

		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" recDelmStr is ////////////////////////////  ")
					.append(recDelmStr)
					.toString(),
				5);
			Output.write(
				new StringBuffer()
					.append(
						" field delimiter char is ////////////////////////////  ")
					.append(fieldDelmChar)
					.toString(),
				5);
			Output.write(
				new StringBuffer()
					.append(
						" field delimiter option is ////////////////////////////  ")
					.append(fieldDelimOpt)
					.toString(),
				5);
		}

		// firs check if object id is choosen then dump that first
		if (_model.getCommonOption().objectid != null) {
			if (fieldDelimOpt.equals("after")) {
				pWriter.print(
					new StringBuffer()
						.append("ObjectId")
						.append(fieldDelmChar)
						.toString());
			} else if (fieldDelimOpt.equals("before")) {
				pWriter.print(
					new StringBuffer()
						.append(fieldDelmChar)
						.append("ObjectId")
						.toString());
			}
		}

		int numCols = formProperties.size();
		for (int col = 0; col < numCols; col++) {
			XDFormProperty column =
				(XDFormProperty) formProperties.elementAt(col);
			String propVal = null;

			if (!((XDProperty) column).isHidden()) {
				if (!((XDProperty) column).isUnderPointer()) {
					propVal = column.getLabel();
				} else {
					propVal =
						new StringBuffer()
							.append(
								(((XDProperty) column).getPointerXDProperty()).getLabel())
							.append("->")
							.append(column.getLabel())
							.toString();

				}
				if (fieldDelimOpt.equals("after")) {
					pWriter.print(
						new StringBuffer()
							.append(propVal)
							.append(fieldDelmChar)
							.toString());
				} else if (fieldDelimOpt.equals("before")) {
					pWriter.print(
						new StringBuffer()
							.append(fieldDelmChar)
							.append(propVal)
							.toString());
				}
			}
		}
		pWriter.print(recDelmStr);
		pWriter.flush();
	}

	/**
	 * Writes one fixed-width record: each value is padded with spaces to its column's display
	 * length, then optionally stripped of leading and trailing blanks, then joined with the
	 * configured delimiter. Because padding comes first, the trailing option removes the padding
	 * it just added. Values longer than the width are kept whole.
	 */
	private void writeAsciiFormatData(
		PageRequest request,
		PrintWriter pWriter,
		XDItem item,
		Vector formProperties)
		throws XDException, Exception {

		int numCols = formProperties.size();
		int colWidth = 0;
		String recDelmStr = _model.getCommonOption().getRecordDelimiter();
		String fieldDelm = _model.getCommonOption().getFieldDelimiterString();
		String fieldDelmOpt = _model.getCommonOption().getFieldDelimiterOption();

		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" recDelmStr is ////////////////////////////  ")
					.append(recDelmStr)
					.toString(),
				5);
			Output.write(
				new StringBuffer()
					.append(
						" field delimiter char is ////////////////////////////  ")
					.append(fieldDelm)
					.toString(),
				5);
			Output.write(
				new StringBuffer()
					.append(
						" field delimiter option is ////////////////////////////  ")
					.append(fieldDelmOpt)
					.toString(),
				5);
			Output.write(
				new StringBuffer()
					.append(
						" object id is ////////////////////////////  ")
					.append(_model.getCommonOption().objectid)
					.toString(),
				5);
			Output.write(
				new StringBuffer()
					.append(
						" leading is ////////////////////////////  ")
					.append(_model.getCommonOption().leading)
					.toString(),
				5);
			Output.write(
				new StringBuffer()
					.append(
						" trailing is ////////////////////////////  ")
					.append(_model.getCommonOption().trailing)
					.toString(),
				5);
		}

		// first check if object id is chosen then dump that first
		if (_model.getCommonOption().objectid != null) {
			String objId = ((XDObject) item).getObjectID();
			// Object ids are padded to 15 characters, for example a 6-character id gets 9 trailing
			// spaces before any trimming.
			String objIdVal = getDisplayStr(objId, 15); // 15 is fixed size for the display width

			if (_model.getCommonOption().leading != null) {
				objIdVal = removeLeadingBlanks(objIdVal);
			}
			if (_model.getCommonOption().trailing != null) {
				objIdVal = removeTrailingBlanks(objIdVal);
			}

			if (fieldDelmOpt.equals("after")) {
				pWriter.print(
					new StringBuffer()
						.append(objIdVal)
						.append(fieldDelm)
						.toString());
			} else if (fieldDelmOpt.equals("before")) {
				pWriter.print(
					new StringBuffer()
						.append(fieldDelm)
						.append(objIdVal)
						.toString());
			}
		}

		for (int col = 0; col < numCols; col++) {
			XDFormProperty column =
				(XDFormProperty) formProperties.elementAt(col);
			colWidth = ((XDProperty) column).getDisplayLength();
			String origValue = item.getStringValue(column);
			// A null value becomes empty so it is padded to the full column width instead of
			// failing in getDisplayStr.
			if (origValue == null) {
				origValue = "";
			}

			String value = getDisplayStr(origValue, colWidth);

			if (_model.getCommonOption().leading != null) {
				value = removeLeadingBlanks(value);
			}

			if (_model.getCommonOption().trailing != null) {
				value = removeTrailingBlanks(value);
			}

			// check if it is a hidden col ??
			if (!((XDProperty) column).isHidden()) {
				if (fieldDelmOpt.equals("after")) {
					pWriter.print(
						new StringBuffer()
							.append(value)
							.append(fieldDelm)
							.toString());
				} else if (fieldDelmOpt.equals("before")) {
					pWriter.print(
						new StringBuffer()
							.append(fieldDelm)
							.append(value)
							.toString());
				}
			}

		}
		pWriter.print(recDelmStr);
		pWriter.flush();

		// check the xditemset for nested item now
		handleNestedXDItemSet(request, pWriter, item);

	}

	/**
	 * When the model finds a nested set for the item, its selected columns are looked up and
	 * generateData is run on it with the same writer. Since that set is not the model's top-level
	 * set, the session flags are left alone, and deeper nesting recurses again through the record
	 * writers.
	 */
	private void handleNestedXDItemSet(
		PageRequest request,
		PrintWriter pwriter,
		XDItem xdItem)
		throws XDException, Exception {
		XDItemSet nestedXDItemSet = _model.getNestedXDItemSet(xdItem);
		if (nestedXDItemSet != null) {
			Vector formPropertiesForNestedXDItemSet =
				_model.getSelectedForms(nestedXDItemSet);
			generateData(
				request,
				pwriter,
				nestedXDItemSet,
				formPropertiesForNestedXDItemSet);
		}
	}

	/**
	 * Writes one CSV record with a fixed comma separator; every visible column, the last included,
	 * is followed by a comma, so a row ends with "," before the record delimiter. The object id,
	 * when chosen, is written first without quoting.
	 */
	private void writeCSVFormatData(
		PageRequest request,
		PrintWriter pWriter,
		XDItem item,
		Vector formProperties)
		throws XDException, Exception {

		int numCols = formProperties.size();
		String recDelmStr = _model.getCommonOption().getRecordDelimiter();

		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" recDelmStr is ////////////////////////////  ")
					.append(recDelmStr)
					.toString(),
				5);
		}
		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" object id is ////////////////////////////  ")
					.append(_model.getCommonOption().objectid)
					.toString(),
				5);
		}

		// objectid
		String fieldDelm = ",";

		// first check if object id is choosen then dump that first
		if (_model.getCommonOption().objectid != null) {
			String objId = ((XDObject) item).getObjectID();
			pWriter.print(
				new StringBuffer().append(objId).append(fieldDelm).toString());
		}

		for (int col = 0; col < numCols; col++) {
			XDFormProperty column =
				(XDFormProperty) formProperties.elementAt(col);
			// get string value to write out

			String origValue = item.getStringValue(column);

			// Null value should be returned as empty string
			// issue: the seems null returns the actual string "null" rather than the object
			if (origValue == null || origValue.equals("null"))
				origValue = "";

			// for a string need to apply escape to " char if it occurs
			String value = applyQuotes(origValue);
			// if your computer local is set to a regional setting where ';'
			// is used as the list separator, then need to add equal to the
			// value in front
			XDProperty theProperty = (XDProperty) column;
			// The display type decides this step, so a string value 007 is written as ="007",
			// while a,b was already quoted to "a,b" and stays that way.
			if (theProperty.getDisplayType() == XDDataTypeENC.STRING) {
				value = applyTextConversion(value);
			}

			// check if it is a hidden col ??
			if (!((XDProperty) column).isHidden()) {
				pWriter.print(
					new StringBuffer().append(value).append(fieldDelm).toString());
			}

		}
		pWriter.print(recDelmStr);
		pWriter.flush();
		// look for nested itemset
		handleNestedXDItemSet(request, pWriter, item);

	}

	/**
	 * Writes one record with the configured field delimiter placed before or after each value.
	 * String columns, chosen by data type rather than display type, are wrapped in double quotes
	 * as is, so a null string value is written as two quote characters. Any other delimiter option
	 * prints no fields but still ends the record.
	 */
	private void writeODBCFormatData(
		PageRequest request,
		PrintWriter pWriter,
		XDItem item,
		Vector formProperties)
		throws XDException, Exception {
		int numCols = formProperties.size();
		String value = null;

		String recDelmStr = _model.getCommonOption().getRecordDelimiter();
		String fieldDelm = _model.getCommonOption().getFieldDelimiterString();
		String fieldDelmOpt = _model.getCommonOption().getFieldDelimiterOption();

		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" recDelmStr is ////////////////////////////  ")
					.append(recDelmStr)
					.toString(),
				5);
		}
		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" field delimiter char is ////////////////////////////  ")
					.append(fieldDelm)
					.toString(),
				5);
		}
		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" field delimiter option is ////////////////////////////  ")
					.append(fieldDelmOpt)
					.toString(),
				5);
		}
		if (Output.Debug) {
			Output.write(
				new StringBuffer()
					.append(
						" object id is ////////////////////////////  ")
					.append(_model.getCommonOption().objectid)
					.toString(),
				5);
		}
		// first check if object id is choosen then dump that first
		if (_model.getCommonOption().objectid != null) {
			String objId = ((XDObject) item).getObjectID();
			if (fieldDelmOpt.equals("after")) {
				pWriter.print(
					new StringBuffer().append(objId).append(fieldDelm).toString());
			} else if (fieldDelmOpt.equals("before")) {
				pWriter.print(
					new StringBuffer().append(fieldDelm).append(objId).toString());
			}
		}

		for (int col = 0; col < numCols; col++) {
			XDFormProperty column =
				(XDFormProperty) formProperties.elementAt(col);
			// get string value to write out
			value = item.getStringValue(column);
			if (value == null) {
				value = "";
			}
			// Quotes inside the value are left as they are here; unlike applyQuotes, nothing is
			// doubled.
			if (((Object) ((XDProperty) column).getDataType()).equals(
				XDDataTypeENC.STRING)) {
				value =
					new StringBuffer()
						.append("\"")
						.append(value)
						.append("\"")
						.toString();
			}
			// check if it is a hidden col ??
			if (!((XDProperty) column).isHidden()) {
				if (fieldDelmOpt.equals("after")) {
					pWriter.print(
						new StringBuffer()
							.append(value)
							.append(fieldDelm)
							.toString());
				} else if (fieldDelmOpt.equals("before")) {
					pWriter.print(
						new StringBuffer()
							.append(fieldDelm)
							.append(value)
							.toString());
				}
			}
		}
		pWriter.print(recDelmStr);
		pWriter.flush();
		// look for nested item
		handleNestedXDItemSet(request, pWriter, item);
	}

	/**
	 * Runs the DBLoad export service with this writer as its export handler, for the whole set or
	 * for an array of chosen items. The target path is the session working directory plus the
	 * encoded export name, for example approot/temp/export/sessionid/name.dbl.
	 */
	public void doDBLoadExport(PageRequest request, PrintWriter pwriter)
		throws Exception {
		{
			HttpServletRequest httprequest = request.getServletRequest();

			String id = httprequest.getSession(false).getId();
			String fileName = _model.getFinishOption().exportedfilename;
			fileName =
				new StringBuffer()
					.append(getExportWorkingDir(id))
					.append(File.separator)
					.append(encodeExportFileName(fileName))
					.toString();
			XDConfigurator config = null;
			DBLoadObserver observer = null;
			DBLoadDebugTracer tracer = null;
			DBLoadExportService dbLoadExport =
				new DBLoadExportService(config);
			dbLoadExport.initialize(
				observer,
				tracer,
				_model.getDBLoadOption().getXDExportOptions());
			if (Output.Debug)
				Output.write("DBloadexport initialized", 5);

			// Sets the same in-progress attributes as generateData, and also keeps the service in
			// the session under its own key while the export runs.
			request.setSessionAttribute(
				"ExportInProgress.ItemSet",
				_model.getItemSet());
			// mark the fact that export is in progress
			request.setSessionAttribute(
				"isExportInProgress",
				"true");

			request.setSessionAttribute(
				"ExportInProgress.DBLoadExportService",
				dbLoadExport);

			try {
			dbLoadExport.setExportHandler(pwriter);
			String range = _model.getRange(_model.getItemSet());
			if (range.equals("all")) {
				// simple case
				dbLoadExport.exportData(fileName, _model.getItemSet());
			} else {
				Vector items = null;
				if (range.equals("selection")) {
					items = _model.getSelectedItems();
				} else if (_model.getFileSetupOption().range.equals("items")) {
					items =
						_model.getFileSetupOption().getSelectedItemFromTo(
							request,
							_model.getItemSet());
				}

				// The chosen items are copied into an array because the service's item overload of
				// exportData takes XDItem[].
				XDItem[] xdItems = new XDItem[items.size()];

				items.copyInto(xdItems);

				dbLoadExport.exportData(fileName, xdItems);
			}
			pwriter.close();
			} finally {
			dbLoadExport.close();
			request
				.getServletRequest()
				.getSession()
				.removeAttribute(
				"ExportInProgress.DBLoadExportService");
			}
		}
	}

	/**
	 * Encodes the base name and the extension separately and keeps the last dot between them, so
	 * report.v2.csv becomes the encoded report.v2, then ".", then the encoded csv. A name without
	 * a dot is encoded whole.
	 */
	private String encodeExportFileName(String fileName) {
		int dotIdx = fileName.lastIndexOf(".");
		if (dotIdx == -1) {
			return FileHelper.encodeFileName(fileName);
		}
		return new StringBuffer()
			.append(FileHelper.encodeFileName(fileName.substring(0, dotIdx)))
			.append(".")
			.append(FileHelper.encodeFileName(fileName.substring(dotIdx + 1)))
			.toString();
	}

	/**
	 * Strips only space characters, not tabs; "  ab " becomes "ab ".
	 */
	private String removeLeadingBlanks(String str) {
		while (str.length() > 0 && str.substring(0, 1).equals(" ")) {
			str = str.substring(1, str.length());
		}
		return str;
	}

	/**
	 * Strips only trailing space characters; " ab  " becomes " ab".
	 */
	private String removeTrailingBlanks(String str) {
		while (str.length() > 0
			&& str.substring(str.length() - 1).equals(" ")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Pads on the right with spaces up to colWidth: "ab" with width 5 becomes "ab   ". Strings
	 * already that long or longer, and any width of zero or less, come back unchanged.
	 */
	private String getDisplayStr(String origValue, int colWidth) {
		int origLength = origValue.length();
		int diff = colWidth - origLength;

		if (diff > 0) {
			for (int i = 0; i < diff; i++)
				origValue = new StringBuffer().append(origValue).append(" ").toString();
			return origValue;
		}
		return origValue;
	}

	/**
	 * Static so other code can find the same per-session directory: application root, temp,
	 * export, then the encoded session id, ending with a separator. Missing directories are
	 * created. Throws ExcaliburException when no application root is configured.
	 */
	public static File getExportWorkingDir(String sesstionId)
		throws Exception {
		String approot = FileHelper.getApplicationRoot();

		if (approot == null)
			throw new ExcaliburException("com.i2.ui.excaliber.ExportFinisHelper.generateOutput() : applicatiod root path (SRM.ApplicationRoot) not specified in UIProperties.properties file");
		String tempdir = "";
		tempdir =
			new StringBuffer()
				.append(approot)
				.append(File.separator)
				.append("temp")
				.append(File.separator)
				.append("export")
				.append(File.separator)
				.append(FileHelper.encodeFileName(sesstionId))
				.append(File.separator)
				.toString();

		File filetemp = new File(tempdir);
		if (!filetemp.exists()) {
			Output.write(" abut to make dirs ", 5);
			filetemp.mkdirs();
		}
		return filetemp;
	}

	/**
	 * Builds the download name from the user's file name and the format. A trimmed name
	 * report.final.csv gives extension csv, taken after the last dot, and name report, taken
	 * before the first dot. The name abc. keeps the format default extension and becomes abc, and
	 * an empty name gives the millisecond timestamp followed by "_export". The model gets the
	 * plain name while the File uses the encoded parts.
	 */
	private File createFile(PageRequest request, File filetemp)
		throws Exception {
			
		String filename = _model.getFileSetupOption().filename;
		Output.write(new StringBuffer().append(" filename from helper1 is").append(filename).append("sam").toString(), 5);

		String timeStamp = new StringBuffer().append("").append((new Date()).getTime()).append("_").toString();
		filename = filename.trim();

		// keep this the default in case there is no filename in the text box
		String name = new StringBuffer().append(timeStamp).append("export").toString();
		// Default extensions are xml for axml, csv for csv, dbl for dbload, and txt for any other
		// format.
		String extension = "txt";
		if (_model.getFileSetupOption().format.equals("axml")) {
			extension = "xml";
		} else if (_model.getFileSetupOption().format.equals("csv")) {
			extension = "csv";
		} else if (_model.getFileSetupOption().format.equals("dbload")) {
			extension = "dbl";
		}

		// if a filename is supplied start from here

		if (!filename.equals("")) {
			//we have a filename lets get the extension from the filename
			if ((filename.lastIndexOf(".") != -1)
				&& (filename.lastIndexOf(".") != filename.length() - 1)) {
				// we are doing this because I do not want "abc." to be the string I want just "abc"
				extension = filename.substring(filename.lastIndexOf(".") + 1);
			}
			// yes we have an extension in the file name
			if (filename.indexOf(".") != -1) {
				name = filename.substring(0, filename.indexOf("."));
			} else {
				/*
				 * The filename has no extension; the default extension for
				 * the export format is kept.
				 */
				Output.write(" abut to se the name ", 5);
				name = filename;
			}
		}
		// A name left empty, as from .csv, falls back to the timestamped default while keeping the
		// extension found.
		if (name.equals("") || name.equals(" ")) {
			name = new StringBuffer().append(timeStamp).append("export").toString();
		}

		Output.write(new StringBuffer().append(" name is ").append(name).toString(), 5);

		Output.write(new StringBuffer().append(" extension is ").append(extension).toString(), 5);

		String exportfilename =
			new StringBuffer()
				.append(FileHelper.encodeFileName(name))
				.append(".")
				.append(FileHelper.encodeFileName(extension))
				.toString();
		File file = new File(filetemp, exportfilename);

		//set exportedfilename to be the final file name
		_model.getFinishOption().exportedfilename =
			new StringBuffer()
				.append(name)
				.append(".")
				.append(extension)
				.toString();

		return file;
	}
	// end of create file
}
