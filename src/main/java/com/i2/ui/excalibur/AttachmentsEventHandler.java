package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDEditException;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDSystemCommand;
import com.i2.ui.utils.FileHelper;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.servlet.ServletRequest;

/**
 * Handles the attachments page of one item (the state attribute attachment_item set by the page
 * that opened it). Events:
 * <br><b>load</b> lists the item's attachments; <b>viewAttachment</b> also opens the first one
 * (or the row ROW_INDEX of the page)
 * <br><b>next</b>, <b>prev</b> page through the list; <b>refresh</b> reads the list again
 * <br><b>view</b> opens the attachment in row ROW_INDEX of the page
 * <br><b>detach</b> removes the attachments in the rows ROW_INDEX (several values)
 * <br><b>selectLocal</b>, <b>cancelLocal</b> show or hide the upload form
 * <br><b>attachLocal</b> (a multipart post, the event in &lt;component&gt;_EVENT) stores the
 * uploaded file (field ATTACH_FILE_PATH) as a new attachment titled title and attaches it
 * <p>
 * An opened attachment is copied to the session's working folder
 * (temp/attachment/&lt;session&gt;/ below the web application), from where the page links it.
 */
public class AttachmentsEventHandler extends ExcaliburEventHandler
{
	/** Request attribute holding the parsed parameters of the request, when a component keeps them. */
	public static final String ATTR_ATTACHMENT_PARAMS = "Excalibur.AttachmentParams";

	/** The user's connection, taken when the request's handling starts. */
	protected XDBaseConnection _connection = null;

	public AttachmentsEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * Takes the user's connection for the work of this request.
	 */
	public void beforeHandleEvent(String event, String curStateId, PageRequest request, ExcaliburComponentModel model)
		throws ExcaliburException
	{
		_connection = (XDBaseConnection) UIHelper.getSavedXDConnection(request);
	}

	/**
	 * @return the parameters the component parsed for this request (kept as the request attribute
	 * ATTR_ATTACHMENT_PARAMS); for a request that is not an upload they are read again
	 */
	protected AttachmentsComponent.AttachmentParams getAttachmentParams(PageRequest request) throws IOException
	{
		Object params = request.getAttribute(ATTR_ATTACHMENT_PARAMS);
		if (params instanceof AttachmentsComponent.AttachmentParams)
			return (AttachmentsComponent.AttachmentParams) params;
		String contentType = request.getServletRequest().getContentType();
		if (contentType != null && contentType.trim().startsWith("multipart/form-data"))
			return null;
		return ((AttachmentsComponent) _handler).getAttachmentParams(request);
	}

	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception
	{
		return handlRedirectEvents(event, curStateId, request, getAttachmentParams(request));
	}

	/**
	 * The attachments page of an item redirects for no event.
	 */
	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request,
		AttachmentsComponent.AttachmentParams attachParams) throws Exception
	{
		return false;
	}

	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
		throws ExcaliburException
	{
		try
		{
			return handleEvent(event, curStateId, request, getAttachmentParams(request));
		}
		catch (IOException e)
		{
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * An XD error of an event is shown as the model's alert (in the user's locale); any other
	 * failure, or one without a model, is thrown.
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request,
		AttachmentsComponent.AttachmentParams attachParams) throws ExcaliburException
	{
		AttachmentsModel model = null;
		try
		{
			if (!eventTargetedForThisComponent(request))
				return (AttachmentsModel) ExcaliburUtil.getModel(curStateId, _handler.getComponentName(), request);
			if (event == null)
				event = "noop";

			if (event.equals("load"))
				return doInitModel(curStateId, request);
			if (event.equals("viewAttachment"))
			{
				model = (AttachmentsModel) doInitModel(curStateId, request);
				doViewAttachment(model, request);
				return model;
			}

			model = getSavedModel(curStateId, request);
			// a refresh shows the outcome that the page before it (the attachment selector) left
			if (!event.equals("refresh"))
				model.resetAlert();
			model.setDownload(false);
			if (event.equals("next"))
				model.nextPage();
			else if (event.equals("prev"))
				model.prevPage();
			else if (event.equals("refresh"))
				model.refresh();
			else if (event.equals("view"))
				doViewAttachment(model, request);
			else if (event.equals("detach"))
				doDetach(model, request);
			else if (event.equals("selectLocal"))
				model.setSelectLocal(true);
			else if (event.equals("cancelLocal"))
				model.setSelectLocal(false);
			else if (event.equals("attachLocal"))
				doAttachLocal(model, request, attachParams);
			return model;
		}
		catch (XDException e)
		{
			e.printStackTrace();
			if (model == null)
				throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
			model.setAlert(e.getLocalizedMessage(model.getLocale()));
			model.setException(e);
			model.setHasError(true);
			return model;
		}
		catch (ExcaliburException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * @return the model saved for the state
	 * @throws ExcaliburException when there is none (the session has probably expired)
	 */
	protected AttachmentsModel getSavedModel(String curStateId, PageRequest request) throws ExcaliburException
	{
		AttachmentsModel model =
			(AttachmentsModel) ExcaliburUtil.getModel(curStateId, _handler.getComponentName(), request);
		if (model == null)
			throw new ExcaliburException("Model not available for : " + _handler.getComponentName()
				+ ".Session has probably expired");
		return model;
	}

	protected AttachmentsConfigData getConfigData()
	{
		return (AttachmentsConfigData) ((DefaultExcaliburComponent) _handler).getConfigDataSource();
	}

	/**
	 * Builds the model of the item stored as the state attribute attachment_item (looked up in
	 * the state handed over and, failing that, in the request's STATE) and saves it for the state.
	 */
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{
		Object item = ExcaliburUtil.getStateAttribute(curStateId, request, "attachment_item");
		if (item == null)
			item = ExcaliburUtil.getStateAttribute(request.getParameter("STATE"), request, "attachment_item");
		if (item == null)
			throw new ExcaliburException("No item selected for attachments. Session has probably expired");
		String page = ExcaliburUtil.getParameter(request, _handler, "page");
		AttachmentsModel model = new AttachmentsModel(UIHelper.getSavedXDConnection(request), curStateId, page,
			(XDObject) item);
		model.setPageSize(getConfigData().getAttachmentPageSize());
		String isReadOnly = getQueryString(request, "isReadOnly");
		if (isReadOnly != null)
			model.setReadOnly(isReadOnly);
		model.setInvokerPage(ExcaliburUtil.getParameter(request, _handler, "invokerPage"));
		model.setSubPageName("attachments");
		ExcaliburUtil.setModel(curStateId, _handler.getComponentName(), request, model);
		return model;
	}

	/**
	 * @return the row of the current page named by ROW_INDEX, 0 without it
	 */
	private int getRowIndex(PageRequest request)
	{
		String row = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");
		if (row == null || row.trim().length() == 0)
			return 0;
		return Integer.parseInt(row.trim());
	}

	/**
	 * Copies the attachment of the row to the working folder and marks the model for download.
	 */
	protected void doViewAttachment(AttachmentsModel model, PageRequest request) throws Exception
	{
		XDAttachment[] attachments = model.getCurrAttachments(getConfigData());
		int row = getRowIndex(request);
		if (attachments == null || row < 0 || row >= attachments.length)
		{
			model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request,
				"Excalibur.AttachmentsComponent.NO_ATTACHMENT"));
			return;
		}
		XDAttachment attachment = attachments[row];
		model.setCurrentXDAttachment(attachment);
		model.setRowId(String.valueOf(row));
		String fileName = attachment.getFileName();
		String fullPath = attachment.getFullPath();
		File source = fullPath == null ? null : new File(fullPath);
		if (source != null && source.isFile() && fileName != null)
		{
			String sessionId = request.getServletRequest().getSession().getId();
			File dir = AttachmentsModel.getAttachmentWorkingDir(sessionId, request);
			String name = FileHelper.encodeFileName(new File(fileName).getName());
			copyFile(source, new File(dir, name));
			model.setFileName(name);
		}
		else
		{
			model.setFileName("");
		}
		model.setDownload(true);
	}

	private static void copyFile(File from, File to) throws IOException
	{
		InputStream in = new FileInputStream(from);
		try
		{
			OutputStream out = new FileOutputStream(to);
			try
			{
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Detaches the attachments of the rows ROW_INDEX of the current page and reads the list again.
	 */
	protected void doDetach(AttachmentsModel model, PageRequest request) throws Exception
	{
		String[] rows = ExcaliburUtil.getParameterValues(request, _handler, "ROW_INDEX");
		if (rows == null || rows.length == 0)
			return;
		if (model.getPageSize() == 0)
			model.setPageSize(getConfigData().getAttachmentPageSize());
		model.detach(rows);
		model.refresh();
	}

	/**
	 * Stores the uploaded file as a new attachment and attaches it to the model's item. An empty
	 * file is refused and the upload form shown again.
	 */
	protected void doAttachLocal(AttachmentsModel model, PageRequest request,
		AttachmentsComponent.AttachmentParams attachParams) throws Exception
	{
		MultipartRequest multi = attachParams == null ? null : attachParams.multi;
		Enumeration files = multi == null ? null : multi.getFileNames();
		if (files == null || !files.hasMoreElements())
		{
			model.setSelectLocal(true);
			model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request,
				"Excalibur.AttachmentsComponent.NO_FILE_SPECIFIED"));
			model.setHasError(true);
			return;
		}
		String field = (String) files.nextElement();
		File file = multi.getFile(field);
		String title = multi.getParameter("title");
		if (file == null || file.length() <= 0)
		{
			if (file != null)
				file.delete();
			String errMsg = getString(multi, "ATTACH_FILE_PATH") + " "
				+ LocalizationHelper.getLocalizedAlertMessage(request,
					"Excalibur.AttachmentsComponent.FILE_SPECIFIED_ZERO_SIZE");
			((ServletRequest) request.getServletRequest()).setAttribute("AttachFileTitle", title);
			model.setSelectLocal(true);
			model.setAlert(errMsg);
			model.setHasError(true);
			return;
		}
		String fileName = multi.getFilesystemName(field);
		if (title == null || title.trim().length() == 0)
			title = fileName;
		XDObject item = model.getXDObject();
		AttachmentsConfigData configData = getConfigData();
		try
		{
			XDAttachment attachment = createAttachment(request, model, configData, title, fileName, file);
			attachment.attachToXDObject(item, !configData.isHiddenFromAddExisting());
		}
		catch (XDEditException.PKeyUsedException e)
		{
			model.setSelectLocal(true);
			model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request,
				"Excalibur.AttachmentsComponent.PRIMARY_KEYS_ALREADY_USED"));
			model.setException(e);
			model.setHasError(true);
			return;
		}
		finally
		{
			file.delete();
		}
		model.setSelectLocal(false);
		model.refresh();
		model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request,
			"Excalibur.AttachmentsComponent.SUCCESS_INFO"));
	}

	/**
	 * Inserts an attachment row (S_GPH_CLASS) for the file: title, type (the upper-case
	 * extension), revision 1.0, the command opening files of that type, host DEF_HOST, the
	 * configured base path and subdirectory, and the file name made unique; then stores the file.
	 *
	 * @return the new attachment
	 * @throws XDException the edit's error when the row was not inserted
	 */
	protected XDAttachment createAttachment(PageRequest request, AttachmentsModel model,
		AttachmentsConfigData configData, String title, String fileName, File file) throws Exception
	{
		XDBaseConnection conn = (XDBaseConnection) model.getXDConnection();
		XDClass xdClass = conn.getXDClassByDBName("S_GPH_CLASS");
		XDForm form = xdClass.getEditXDForm("DETAIL");
		XDItemSet itemSet = form.getXDItemSet();
		itemSet.removeAllRows();
		itemSet.insertRowAtEnd();
		XDItem item = itemSet.getXDItem(0);
		item.setEditOperation(XDEditOperationENC.INSERT);
		form.setDataReturnMode(true);
		form.setPermissionCheckingMode(true);

		String fileExt = "";
		if (fileName.lastIndexOf(".") != -1)
			fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
		XDSystemCommand command = getSystemCommand(model, fileExt);
		if (command != null)
		{
			XDFormProperty commandProp = form.getXDFormPropertyByDBName("S_GPH_CMD_ID");
			if (commandProp != null)
				setValue(item, (XDFormProperty) commandProp.getPointedPrimaryKeyByDBName("S_CMD_NAME"),
					command.getLabel());
		}
		setValue(item, form.getXDFormPropertyByDBName("S_GPH_CHAR_VERSION"), "1.0");
		setValue(item, form.getXDFormPropertyByDBName("S_GPH_TYPE"), fileExt.toUpperCase());
		setValue(item, form.getXDFormPropertyByDBName("S_GPH_TITLE"), title);
		XDFormProperty hostProp = form.getXDFormPropertyByDBName("S_GPH_FILE_HOST_ALS_PTR");
		if (hostProp != null)
			setValue(item, (XDFormProperty) hostProp.getPointedPrimaryKeyByDBName("S_ALS_NAME"), "DEF_HOST");
		XDFormProperty basePathProp = form.getXDFormPropertyByDBName("S_GPH_FILE_BASEPATH_ALS_PTR");
		if (basePathProp != null)
			setValue(item, (XDFormProperty) basePathProp.getPointedPrimaryKeyByDBName("S_ALS_NAME"),
				configData.getDefaultBasePath());
		String subDir = conn.getXDSystemAdmin().getSystemAlias(configData.getDefaultGrapicsSubdirecotry());
		setValue(item, form.getXDFormPropertyByDBName("S_GPH_FILE_SUBDIR"), subDir);
		setValue(item, form.getXDFormPropertyByDBName("S_GPH_FILE_NAME"), fileName);

		item.executeEdit();
		if (item.getEditStatus() != XDEditStatusENC.INSERTED)
		{
			XDException ex = item.getEditXDException();
			if (ex == null)
				ex = new XDException("The attachment " + fileName + " could not be stored.");
			throw ex;
		}
		XDAttachment attachment = (XDAttachment) ((XDObject) item).getMetamodelXDObject();
		attachment = getUniqueAttachmentFileName(fileName, attachment);
		attachment.putImageFile(file);
		return attachment;
	}

	private static void setValue(XDItem item, XDFormProperty prop, String value) throws XDException
	{
		if (prop != null)
			item.setStringValue(prop, value);
	}

	/**
	 * @return the form field of the upload request; for a file field the name of the file on the
	 * user's machine; "" when there is neither
	 */
	protected String getString(MultipartRequest multi, String name)
	{
		if (multi == null || name == null)
			return "";
		String value = multi.getParameter(name);
		if (value == null)
			value = multi.getOriginalFileName(name);
		return value == null ? "" : value;
	}

	/**
	 * @return the system command (S_CMD_CLASS) that opens files with the extension (compared
	 * without regard to case), or null when there is none
	 */
	protected XDSystemCommand getSystemCommand(AttachmentsModel model, String fileExt) throws XDException
	{
		if (fileExt == null || fileExt.length() == 0)
			return null;
		XDClass commandClass = ((XDBaseConnection) model.getXDConnection()).getXDClassByDBName("S_CMD_CLASS");
		if (commandClass == null)
			return null;
		XDForm form = commandClass.getDefaultXDForm();
		XDFormProperty nameProp = form.getXDFormPropertyByDBName("S_CMD_NAME");
		XDFormProperty extProp = form.getXDFormPropertyByDBName("S_CMD_EXTENSION");
		if (nameProp == null || extProp == null)
			return null;
		XDForm helper = form.getHelperXDForm();
		if (helper != null)
			helper.clearAllValues();
		XDItemSet itemSet = form.getXDItemSet();
		int rows = itemSet.executeQuery();
		for (int i = 0; i < rows; i++)
		{
			String ext = itemSet.getStringValue(i, extProp);
			if (ext != null && ext.trim().equalsIgnoreCase(fileExt))
			{
				final String label = itemSet.getStringValue(i, nameProp);
				return new XDSystemCommand()
				{
					public String getLabel()
					{
						return label;
					}
				};
			}
		}
		return null;
	}

	/**
	 * Gives the attachment a file name no other attachment in the same subdirectory has: when the
	 * name is taken, the new attachment's file is named &lt;name&gt;_&lt;object id&gt;.&lt;ext&gt;.
	 *
	 * @return the attachment as stored with its final file name
	 */
	protected XDAttachment getUniqueAttachmentFileName(String fileName, XDAttachment attachment) throws XDException
	{
		String objectId = attachment.getObjectID();
		XDBaseConnection conn = _connection;
		if (objectId == null || conn == null)
			return attachment;
		XDObject obj = conn.getXDObject(objectId);
		if (obj == null)
			return attachment;
		XDClass xdClass = conn.getXDClassByDBName("S_GPH_CLASS");
		XDForm form = xdClass.getDefaultXDForm();
		XDForm helper = form.getHelperXDForm();
		if (helper == null)
			return attachment;
		XDFormProperty nameCriterion = helper.getXDFormPropertyByDBName("S_GPH_FILE_NAME");
		if (nameCriterion == null)
			return attachment;
		helper.clearAllValues();
		nameCriterion.setLiteralStringValue(fileName);
		XDItemSet itemSet = form.getXDItemSet();
		int rows;
		try
		{
			rows = itemSet.executeQuery();
		}
		finally
		{
			helper.clearAllValues();
		}
		String subDir = attachment.getSubdirectory();
		boolean taken = false;
		for (int i = 0; i < rows && !taken; i++)
		{
			XDAttachment other = (XDAttachment) itemSet.getXDObject(i).getMetamodelXDObject();
			if (objectId.equals(other.getObjectID()))
				continue;
			String otherDir = other.getSubdirectory();
			taken = subDir == null ? otherDir == null : subDir.equals(otherDir);
		}
		if (!taken)
			return attachment;

		int dot = fileName.lastIndexOf('.');
		String unique = dot == -1 ? fileName + "_" + objectId
			: fileName.substring(0, dot) + "_" + objectId + fileName.substring(dot);
		XDForm editForm = xdClass.getEditXDForm("DETAIL");
		XDItemSet editSet = editForm.getXDItemSet();
		editSet.removeAllRows();
		editSet.insertRowAtEnd();
		editSet.setXDObject(0, obj);
		editSet.fetchValues(0);
		editSet.setStringValue(0, editForm.getXDFormPropertyByDBName("S_GPH_FILE_NAME"), unique);
		editSet.setEditOperation(0, XDEditOperationENC.MODIFY);
		if (!editSet.executeEdit(0))
			throw editSet.getEditXDException(0);
		if (Output.Debug)
			Output.write("Attachment file " + fileName + " stored as " + unique, 5);
		return (XDAttachment) conn.getXDObject(objectId).getMetamodelXDObject();
	}
}
