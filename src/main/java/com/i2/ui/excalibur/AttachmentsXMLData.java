/*
 * Turns an attachments model into the page's XML, using the XMLData, config, model and state id
 * kept by the constructor. toXML writes the list element, with its paging and page settings, and
 * one empty element per attachment of the current page. It adds the download element only when the
 * model is marked for download, then the session info. Last, it hands the model's alerts to the
 * page and clears them.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDName;
import com.i2.explore.xdapi.XDObject;
import com.i2.ui.utils.FileHelper;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the attachments page:
 * <pre>
 * &lt;Attachments total objId subPage selectLocal readOnly invokerPage currentPage pageCount
 *     hasNext hasPrev [itemCount]&gt;
 *   &lt;Attachment row objId label fileName fileType url revision revisionDate status isShared/&gt;...
 * &lt;/Attachments&gt;
 * &lt;Download label fileName url/&gt;   (after an attachment was opened)
 * &lt;SessionInfo STATE/&gt;
 * </pre>
 * followed by the model's alerts. The download URL points to the copy in the session's working
 * folder, or, when there is none, to the attachment's own URL.
 */
public class AttachmentsXMLData extends ExcaliburXMLData
{
	public static final String T_ATTACHMENTS = "Attachments";
	public static final String T_ATTACHMENT = "Attachment";
	public static final String T_DOWNLOAD = "Download";

	private XMLData _data = null;
	private AttachmentsConfigData _configData = null;
	private AttachmentsModel _model = null;
	private String _stateId = null;

	public AttachmentsXMLData(XMLData data, AttachmentsConfigData configData, AttachmentsModel model,
		String stateId, AttachmentsComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_configData = configData;
		_model = model;
		_stateId = stateId;
	}

	public void toXML(XMLData data) throws Exception
	{
		// A null argument falls back to the XMLData given to the constructor; without a model
		// nothing at all is written.
		if (data == null)
			data = _data;
		if (_model == null)
			return;
		addAttachments(data);
		if (_model.isDownload())
			addDownload(data);
		// The state id given to the constructor takes precedence over the state the model holds.
		SessionInfo sessionInfo = new SessionInfo(_stateId != null ? _stateId : _model.getState(), null);
		addSessionInfo(data, sessionInfo);

		Vector alerts = _model.getAlerts();
		if (alerts != null && alerts.size() > 0)
			UIHelper.addAlert(_request, alerts, _model.getExceptions(), _model.getHasError());
		// Clearing after the hand-over means each alert is shown once; a second render of the same
		// model carries none.
		_model.resetAlert();
	}

	private void addAttachments(XMLData data) throws Exception
	{
		XDAttachment[] attachments = _model.getCurrAttachments(_configData);
		int pageSize = _model.getPageSize();
		int total = _model.getTotal();
		Hashtable attributes = new Hashtable();
		attributes.put("total", String.valueOf(total));
		XDObject obj = _model.getXDObject();
		if (obj != null && obj.getObjectID() != null)
			attributes.put("objId", obj.getObjectID());
		put(attributes, "subPage", _model.getSubPageName());
		attributes.put("selectLocal", String.valueOf(_model.getSelectLocal()));
		attributes.put("readOnly", String.valueOf(_model.getReadOnly() == 1));
		put(attributes, "invokerPage", _model.getInvokerPage());
		// The model counts pages from zero, the page from one.
		attributes.put("currentPage", String.valueOf(_model.getCurrPage() + 1));
		// Example: total 23 and page size 10 give (23 + 9) / 10 = 3 pages, and total 0 gives 0. A
		// page size of 0 or less means no paging: one page, and hasNext is then always false.
		int pageCount = pageSize > 0 ? (total + pageSize - 1) / pageSize : 1;
		attributes.put("pageCount", String.valueOf(pageCount));
		attributes.put("hasPrev", String.valueOf(_model.hasPrevPage()));
		attributes.put("hasNext", String.valueOf(pageSize > 0 && _model.hasNextPage()));
		// Only a bulk-update model reports how many items it edits, 0 when it has no item set.
		if (_model instanceof BulkUpdateAttachmentsModel)
		{
			XDItemSet itemSet = ((BulkUpdateAttachmentsModel) _model).getXDItemSet();
			attributes.put("itemCount", String.valueOf(itemSet == null ? 0 : itemSet.getNumberOfRows()));
		}
		data.addStartTag(T_ATTACHMENTS, attributes);
		if (attachments != null)
		{
			for (int i = 0; i < attachments.length; i++)
				addAttachment(data, attachments[i], i);
		}
		data.addEndTag(T_ATTACHMENTS);
	}

	private void addAttachment(XMLData data, XDAttachment attachment, int row) throws XDException
	{
		Hashtable attributes = new Hashtable();
		// Row is the index within the current page, the same index the handler reads from
		// ROW_INDEX for view and detach.
		attributes.put("row", String.valueOf(row));
		put(attributes, "objId", attachment.getObjectID());
		put(attributes, "label", attachment.getLabel());
		put(attributes, "fileName", attachment.getFileName());
		put(attributes, "fileType", attachment.getFileType());
		put(attributes, "url", attachment.getURL());
		put(attributes, "revision", attachment.getRevision());
		put(attributes, "revisionDate", attachment.getRevisionDate());
		put(attributes, "status", attachment.getStatus());
		attributes.put("isShared", String.valueOf(attachment.isShared()));
		XDName host = attachment.getHostName();
		// The host attribute is written only when the attachment names a host.
		if (host != null)
			put(attributes, "host", host.getName());
		data.addStartTag(T_ATTACHMENT, attributes);
		data.addEndTag(T_ATTACHMENT);
	}

	private void addDownload(XMLData data) throws XDException
	{
		Hashtable attributes = new Hashtable();
		XDAttachment attachment = _model.getCurrentXDAttachment();
		if (attachment != null)
			put(attributes, "label", attachment.getLabel());
		String fileName = _model.getFileName();
		// A non-empty file name means the handler copied the file into the session's working
		// folder. The URL is then built as context path, /temp/attachment/, the encoded session id
		// and the file name, each segment URL-encoded.
		if (fileName != null && fileName.length() > 0)
		{
			String sessionId = _request.getServletRequest().getSession().getId();
			String url = _request.getServletRequest().getContextPath() + "/temp/attachment/"
				+ encodePath(FileHelper.encodeFileName(sessionId)) + "/" + encodePath(fileName);
			attributes.put("fileName", fileName);
			attributes.put("url", url);
		}
		else if (attachment != null)
		{
			put(attributes, "url", attachment.getURL());
		}
		data.addStartTag(T_DOWNLOAD, attributes);
		data.addEndTag(T_DOWNLOAD);
	}

	private static String encodePath(String segment)
	{
		// Any plus left in the encoded segment is sent as %20, the form a space takes in a URL
		// path.
		return UIHelper.encodeURL(segment).replace("+", "%20");
	}

	private static void put(Hashtable attributes, String name, String value)
	{
		// Hashtable refuses null values, so a missing value leaves the attribute out instead of
		// failing.
		if (value != null)
			attributes.put(name, value);
	}
}
