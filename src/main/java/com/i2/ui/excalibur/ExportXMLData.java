/*
 * Builds the export page's XML from an ExportModel. toXML opens Export with attributes taken from
 * the file setup and common options, then adds the format, header and range choice lists, the
 * column list, the Finish element and any pending alerts, closes Export and adds the session info
 * after it. addChoices and addColumns write their elements into the same _data stream, between the
 * Export start and end tags.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDFormProperty;
import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the export page as XML:
 * <pre>
 * &lt;Export format header range filename fromitem toitem fielddelimiter fielddelimiterchar
 *         fielddelimiteroption recorddelimiter objectid leading trailing total selectedCount
 *         showProgressBar&gt;
 *   &lt;Formats&gt;&lt;Format type selected/&gt;...&lt;/Formats&gt;
 *   &lt;Headers&gt;&lt;Header type selected/&gt;...&lt;/Headers&gt;
 *   &lt;Ranges&gt;&lt;Range type selected/&gt;...&lt;/Ranges&gt;
 *   &lt;Columns&gt;&lt;Column alias label displaytype selected/&gt;...&lt;/Columns&gt;
 *   &lt;Finish exported exportedfilename downloadfile disableDownload showBackButton/&gt;
 *   &lt;Alert&gt;message&lt;/Alert&gt;...
 * &lt;/Export&gt;
 * &lt;SessionInfo STATE returnHandler/&gt;
 * </pre>
 * The alerts are shown once, on the first page after the export.
 */
public class ExportXMLData extends ExcaliburXMLData
{
	public static final String T_EXPORT = "Export";

	/**
	 * Every tag in toXML and its helpers is written to this object, not to toXML's argument.
	 */
	private XMLData _data;
	private ExportModel _model;
	private String _stateId;

	public ExportXMLData(XMLData data, ExportConfigData configData, ExportModel model, String stateId,
		ExportComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_model = model;
		_stateId = stateId;
	}

	public void toXML(XMLData data) throws Exception
	{
		ExportModel.FileSetupOption fileSetup = _model.getFileSetupOption();
		ExportModel.CommonOption common = _model.getCommonOption();

		Hashtable attributes = new Hashtable();
		attributes.put("format", fileSetup.format);
		attributes.put("header", fileSetup.header);
		attributes.put("range", fileSetup.range);
		attributes.put("filename", fileSetup.filename);
		attributes.put("fromitem", String.valueOf(fileSetup.fromItem));
		// A toItem of zero or below means no upper bound and is written empty; for example 0 gives
		// "" and 25 gives "25".
		attributes.put("toitem", fileSetup.toItem > 0 ? String.valueOf(fileSetup.toItem) : "");
		attributes.put("fielddelimiter", common.fieldDelimiter);
		attributes.put("fielddelimiterchar", common.fieldDelimiterChar == null ? "" : common.fieldDelimiterChar);
		attributes.put("fielddelimiteroption", common.fieldDelimiterOption);
		attributes.put("recorddelimiter", common.recordDelimiter);
		// objectid, leading and trailing only report whether each option is set (non-null), never
		// its value.
		attributes.put("objectid", String.valueOf(common.objectid != null));
		attributes.put("leading", String.valueOf(common.leading != null));
		attributes.put("trailing", String.valueOf(common.trailing != null));
		attributes.put("total", String.valueOf(_model.getTotal()));
		attributes.put("selectedCount", String.valueOf(_model.getSelectedItems().size()));
		attributes.put("showProgressBar", String.valueOf(_model.isShowProgressBar()));
		_data.addStartTag(T_EXPORT, attributes);

		addChoices("Formats", "Format", _model.getFormats(), fileSetup.format);
		addChoices("Headers", "Header", ExportModel.HEADERS, fileSetup.header);
		// The selection range is offered only when items are selected, and then it comes first.
		// For example, with nothing selected the list is all and items.
		String[] ranges = _model.getSelectedItems().isEmpty()
			? new String[] { ExportModel.RANGE_ALL, ExportModel.RANGE_ITEMS }
			: new String[] { ExportModel.RANGE_SELECTION, ExportModel.RANGE_ALL, ExportModel.RANGE_ITEMS };
		addChoices("Ranges", "Range", ranges, fileSetup.range);
		addColumns();

		Hashtable finish = new Hashtable();
		finish.put("exported", String.valueOf(_model.isExported()));
		String exportedFileName = _model.getFinishOption().exportedfilename;
		finish.put("exportedfilename", exportedFileName == null ? "" : exportedFileName);
		finish.put("downloadfile", _model.getDownloadFileName() == null ? "" : _model.getDownloadFileName());
		finish.put("disableDownload", String.valueOf(_model.isDisableDownload()));
		finish.put("showBackButton", String.valueOf(_model.isShowBackButtonInFinish()));
		_data.addStartTag("Finish", finish);
		_data.addEndTag("Finish");

		// the answer to an export is the file, so its alerts wait for the next page
		Vector alerts = _model.getAlerts();
		for (int i = 0; i < alerts.size(); i++)
			_data.addString("Alert", String.valueOf(alerts.elementAt(i)));
		// A redirected request keeps the alerts, so the page reached by the redirect still shows
		// them. The reset happens only after they have been written here.
		if (!_request.isRedirected())
			_model.resetAlert();

		_data.addEndTag(T_EXPORT);
		// Session info is added after Export is closed, so it becomes a sibling of Export rather
		// than a child.
		addSessionInfo(_data, new SessionInfo(_stateId, _model.getReturnHandler()));
	}

	/**
	 * Writes listTag with one empty tag per entry of types. An entry is marked selected when it
	 * equals selected. A null selected marks none, and an entry listed twice is marked twice.
	 */
	private void addChoices(String listTag, String tag, String[] types, String selected)
	{
		_data.addStartTag(listTag);
		for (int i = 0; i < types.length; i++)
		{
			Hashtable attributes = new Hashtable();
			attributes.put("type", types[i]);
			attributes.put("selected", String.valueOf(types[i].equals(selected)));
			_data.addStartTag(tag, attributes);
			_data.addEndTag(tag);
		}
		_data.addEndTag(listTag);
	}

	private void addColumns() throws Exception
	{
		Vector available = _model.getColumnOption().getAvailableProperties();
		Vector selected = _model.getColumnOption().getSelectedProperties();
		_data.addStartTag("Columns");
		for (int i = 0; i < available.size(); i++)
		{
			XDFormProperty property = (XDFormProperty) available.elementAt(i);
			Hashtable attributes = new Hashtable();
			attributes.put("alias", property.getUniqueIdentificationString());
			String label = property.getLabel();
			// A property reached through a pointer is labelled with the pointer's label first, for
			// example "Owner->Name". Without a pointer property it keeps its own label.
			if (property.isUnderPointer() && property.getPointerXDProperty() != null)
				label = property.getPointerXDProperty().getLabel() + "->" + label;
			attributes.put("label", label);
			attributes.put("displaytype", property.getDisplayType().toString());
			// Selection is tested with Vector.contains, which compares by equals. A selected
			// property that is not among the available ones is never written.
			attributes.put("selected", String.valueOf(selected.contains(property)));
			_data.addStartTag("Column", attributes);
			_data.addEndTag("Column");
		}
		_data.addEndTag("Columns");
	}
}
