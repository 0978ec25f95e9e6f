package com.i2.ui.excalibur;

import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.IOException;

import javax.servlet.ServletRequest;

/**
 * Component of the bulk attachments page: it uploads a file and attaches it to every item of
 * the bulk update (state attribute attachments_itemset), then returns to the bulk update page.
 * <p>
 * An upload's form fields (title, ATTACH_FILE_PATH) are in the multipart body, which the servlet
 * request does not show; the component parses the body once and hands the handler a request that
 * reads those fields too.
 */
public class BulkUpdateAttachmentsComponent extends AttachmentsComponent
{
	public BulkUpdateAttachmentsComponent()
	{
		super();
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		return new BulkUpdateAttachmentsConfigData(this);
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new BulkUpdateAttachmentsEventHandler(this);
	}

	public void invoke(PageRequest request) throws ExcaliburException
	{
		String contentType = request.getServletRequest().getContentType();
		if (contentType == null || !contentType.trim().startsWith("multipart/form-data"))
		{
			super.invoke(request);
			return;
		}
		AttachmentParams params;
		try
		{
			params = getAttachmentParams(request);
		}
		catch (IOException e)
		{
			throw new ExcaliburException(e, "eXcalibur: " + e.getLocalizedMessage());
		}
		super.invoke(new MultipartPageRequest(request, params.multi));
	}

	/**
	 * Parses the request once and keeps the result as a request attribute, so that later calls
	 * (and the handler) see the same parameters. The configuration is put in the session as
	 * BulkUpdateAttachmentsConfigData, where the handler reads it.
	 */
	public AttachmentParams getAttachmentParams(PageRequest request) throws IOException
	{
		ServletRequest servletRequest = request.getServletRequest();
		request.setSessionAttribute("BulkUpdateAttachmentsConfigData", getConfigDataSource());
		Object cached = servletRequest.getAttribute(AttachmentsEventHandler.ATTR_ATTACHMENT_PARAMS);
		if (cached instanceof AttachmentParams)
			return (AttachmentParams) cached;
		AttachmentParams params = super.getAttachmentParams(request);
		if (params.multi != null && params.state == null)
			params.state = params.multi.getParameter("STATE");
		servletRequest.setAttribute(AttachmentsEventHandler.ATTR_ATTACHMENT_PARAMS, params);
		return params;
	}
}
