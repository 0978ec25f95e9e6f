/*
 * Handles the bulk-update attachment flow. A "load" event builds a BulkUpdateAttachmentsModel from
 * the state's saved item set and stores it. An "attachLocal" redirect event takes the first
 * uploaded file from the multipart request, creates one graphics record for it, stores the file,
 * and attaches that one attachment to every item in the model's item set. attachToItemSet checks
 * the upload, insertIntoGraphics creates and links the record through the edit form, and
 * setupValues fills the record's fields from the session config data and the file name. Failures
 * set an alert and an error flag on this model before rethrowing; success puts an alert on the
 * BulkUpdateComponent model.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditException;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDSystemCommand;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletRequest;

public class BulkUpdateAttachmentsEventHandler extends AttachmentsEventHandler
{
	public BulkUpdateAttachmentsEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * Returns true only when the event is "attachLocal", the upload succeeded and the redirect to
	 * BulkUpdatePage's refresh was issued. Any exception, including one from the redirect, is
	 * swallowed and yields false; alerts set by the attach steps stay on the model.
	 */
	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request, AttachmentsComponent.AttachmentParams attachParams) throws Exception
	{
		if( !eventTargetedForThisComponent(request) )
			return false;
		UIHelper.getSavedXDConnection(request);

		boolean bEventHandled = false;
		String url = null;
		try
		{
			// Handle upload request from local
			if (event.equals("attachLocal"))
			{
				boolean success = attachToItemSet(curStateId, request, attachParams);
				BulkUpdateAttachmentsModel model = (BulkUpdateAttachmentsModel) ExcaliburUtil.getModel(curStateId,_handler.getComponentName(), request);
				// set up invoker page and sub page name
				String invokerPage = "BulkUpdatePage";
				// STATE is carried in the URL so the bulk update page reloads the same state,
				// where the models stored under curStateId are found again.
				url = UIHelper.createPageURL(request, invokerPage, "refresh", "STATE=" + curStateId);
				if (success)
				{
					bEventHandled = true;
				}
			}

			// A rejected upload returns false without redirecting, so the attach page can be shown
			// again with the zero-size alert.
			if (bEventHandled)
				UIHelper.redirect(request, url);
		}
		catch (Exception err)
		{
			bEventHandled = false;
		}
		return bEventHandled;
	}

	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) throws ExcaliburException
	{
		return null;
	}

	/**
	 * For events not targeted here, and for any event other than "load", it returns the model
	 * already stored for this state, which is null if "load" never ran. Failures are printed and
	 * wrapped in ExcaliburException.
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId,
			PageRequest request, AttachmentsComponent.AttachmentParams attachParams) throws ExcaliburException
	{
		ExcaliburComponentModel model = null;
		try
		{
			if( !eventTargetedForThisComponent(request) )
				return (BulkUpdateAttachmentsModel) ExcaliburUtil.getModel(
						curStateId, _handler.getComponentName(), request);

			if( event.equals("load") )
				model = doInitModel(curStateId, request);
			else
				// Otherwise it's an internal state modification event we just
				// retrieve the model
				model = (BulkUpdateAttachmentsModel) ExcaliburUtil.getModel(
					curStateId, _handler.getComponentName(), request);

			return model;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * Must run before attachLocal, because attachToItemSet and insertIntoGraphics read the model
	 * stored here, including the item set taken from the state attribute "attachments_itemset".
	 * The sub page starts as "selectLocal".
	 */
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{
		XDConnection con = UIHelper.getSavedXDConnection(request);
		String page = (String) ExcaliburUtil.getParameter(request, _handler, "page");
		new ExcaliburUtil( );
		XDItemSet itemSet = (XDItemSet) ExcaliburUtil.getStateAttribute(
				curStateId, request, "attachments_itemset");

		BulkUpdateAttachmentsModel model =
			new BulkUpdateAttachmentsModel(con, curStateId, page, itemSet);

		// check if the attachments component is in read-only mode
		String isReadOnly = getQueryString( request,
				"isReadOnly" );
		// Read-only is set only when the query string carries the flag; otherwise the model keeps
		// its own default.
		if( isReadOnly != null )
		{
			model.setReadOnly(isReadOnly);
		}

		// set up invoker page and sub page name
		String invokerPage = (String) ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		String invokerComponent = (String) ExcaliburUtil.getParameter(request, _handler, "invokerComponent");
		model.setInvokerPage(invokerPage);
		model.setInvokerComponent(invokerComponent);
		String subPageName = "selectLocal";

		model.setSubPageName(subPageName);

		ExcaliburUtil.setModel( curStateId, _handler.getComponentName(),
				request, model );
		return model;
	}

	/**
	 * Only the first file name in the multipart request is processed. With no files it returns
	 * true without inserting anything, so the caller still redirects. A missing or empty file sets
	 * the alert, the error flag and selectLocal on the model and returns false.
	 */
	protected boolean attachToItemSet( String curStateId,
			PageRequest request, AttachmentsComponent.AttachmentParams attach ) throws XDException,
			IOException, Exception
	{
		BulkUpdateAttachmentsModel
			model = (BulkUpdateAttachmentsModel) ExcaliburUtil.getModel(
				curStateId, _handler.getComponentName(), request);

		//get mulitpart request from AttachmentParams object
		MultipartRequest multi = attach.multi;

		Enumeration files = multi.getFileNames();
		// get title
		String title = (String) ExcaliburUtil.getParameter(request, _handler, "title");
		if (files.hasMoreElements())
		{
			String filename = (String) files.nextElement();

			if ( Output.Debug )
			{
				Output.write("............. attachLocal: filename ="+filename, 5);
			}

			String fileSysName = multi.getFilesystemName(filename);

			// get mime type of file
			String type = multi.getContentType(filename);
			if ( Output.Debug )
			{
				Output.write("............. attachLocal: fileSysName ="+fileSysName, 5);
			}
			if ( Output.Debug )
			{
				Output.write("............. attachLocal: type ="+type, 5);
			}

			File file = multi.getFile(filename);

			// check if the file size is zero
			if (file == null || file.length() <= 0)
			{
				// The error text is prefixed with the ATTACH_FILE_PATH string, and the title is
				// put back on the request as AttachFileTitle so the reloaded attach page can show
				// it again.
				String errMsg = getString(multi, "ATTACH_FILE_PATH") + " " +
					LocalizationHelper.getLocalizedAlertMessage(request,
						"Excalibur.AttachmentsComponent.FILE_SPECIFIED_ZERO_SIZE");
				((ServletRequest)request.getServletRequest()).setAttribute("AttachFileTitle", title);
				// reload attach local page
				model.setSelectLocal(true);
				model.setAlert(errMsg);
				model.setHasError(true);
				return false;
			}
			Output.write("............. attachLocal: filename =" + filename, 5);


			// fileSysName, the name the multipart library saved the upload under, becomes the
			// stored file name, not the form field name.
			insertIntoGraphics(request, curStateId, model, title, fileSysName, file);
		}
		return true;
	}

	/**
	 * Builds one S_GPH_CLASS record through the DETAIL edit form: clear rows, add one row, mark it
	 * INSERT, fill values, execute. On INSERTED it writes the file into the attachment and links
	 * it to each row of the model's item set. On any other status the edit exception is localized,
	 * with a duplicate primary key replaced by a PRIMARY_KEYS_ALREADY_USED message, set as the
	 * alert and thrown.
	 */
	protected void insertIntoGraphics(PageRequest request, String curStateId,
			BulkUpdateAttachmentsModel model, String title, String filename, File file)
		throws XDException, Exception
	{
		XDClass xdClass =
			((XDBaseConnection) model.getXDConnection()).getXDClassByDBName(
				"S_GPH_CLASS");
		XDForm xdForm = xdClass.getEditXDForm("DETAIL");

		XDItemSet graphicsItemSet = xdForm.getXDItemSet();
		// Clearing first makes the new row the only one, so index 0 below is that row.
		graphicsItemSet.removeAllRows();
		graphicsItemSet.insertRowAtEnd();
		XDItem graphicsItem = graphicsItemSet.getXDItem(0);
		graphicsItem.setEditOperation( XDEditOperationENC.INSERT );
		xdForm.setDataReturnMode(true);
		xdForm.setPermissionCheckingMode(true);
		setupValues(request, model, xdForm, graphicsItem, title, filename, file);

		try
		{
			graphicsItem.executeEdit();
		}
		catch (XDEditException.EnumValueException ex)
		{
			String errMsg = ((XDException)ex).getLocalizedMessage(
				((XDBaseConnection) model.getXDConnection()).getXDLocaleInfo().getLocale());
			model.setAlert(errMsg);
			model.setHasError(true);
			throw ex;
		}
		XDEditStatusENC status = graphicsItem.getEditStatus();

		// executeEdit can return without throwing yet leave a status other than INSERTED; that
		// case goes to the else branch, which reads getEditXDException.
		if (status == XDEditStatusENC.INSERTED)
		{
			try
			{
				XDAttachment attachment = (XDAttachment)((XDObject) graphicsItem).getMetamodelXDObject() ;
				// From here on the attachment returned by getUniqueAttachmentFileName is the one
				// that receives the file and the links.
				attachment = getUniqueAttachmentFileName(filename, attachment);

				attachment.putImageFile(file);

				BulkUpdateAttachmentsConfigData configData =
					(BulkUpdateAttachmentsConfigData) request.getSessionAttribute("BulkUpdateAttachmentsConfigData");

				// Sharing is the inverse of the config flag, e.g. isHiddenFromAddExisting true
				// gives isShared false.
				boolean isShared = !configData.isHiddenFromAddExisting();
				XDItemSet itemSet = model.getXDItemSet();
				int rows = itemSet.getNumberOfRows();
				// With an empty item set the file is stored but linked to nothing, and the success
				// message is still set.
				for (int i = 0; i < rows; i++)
				{
					XDItem xditem = itemSet.getXDItem(i);
					attachment.attachToXDObject(xditem, isShared);
				}

				// SUCCESS Message
				String message = LocalizationHelper.getLocalizedAlertMessage(request,
						"Excalibur.BulkUpdateAttachmentComponent.SUCCESS_INFO");

				// set the success message to the invoker component
				String invokerComponent = "BulkUpdateComponent";
				// The success message goes on the BulkUpdateComponent model for this state,
				// because the redirect returns to that page.
				ExcaliburComponentModel invokerModel = ExcaliburUtil.getModel(curStateId, invokerComponent, request);
				// reset the alert image that was set initially
				invokerModel.resetAlert();
				// set new success alert message
				invokerModel.setAlert(message);


			}
			catch (XDException e)
			{
				String errMsg = e.getLocalizedMessage(
					((XDBaseConnection) model.getXDConnection()).getXDLocaleInfo().getLocale());
				model.setAlert(errMsg);
				model.setHasError(true);
				throw e;
			}
		}
		else
		{
			XDException ex = graphicsItem.getEditXDException();
			String errMsg = ex.getLocalizedMessage(
				((XDBaseConnection) model.getXDConnection()).getXDLocaleInfo().getLocale());

			if (ex instanceof XDEditException.PKeyUsedException)
			{
				errMsg = LocalizationHelper.getLocalizedAlertMessage(request,
					"Excalibur.AttachmentsComponent.PRIMARY_KEYS_ALREADY_USED");
			}

			model.setAlert(errMsg);
			model.setHasError(true);
			throw (ex);
		}
	}

	/**
	 * Reads the base path and graphics subdirectory from the session config data, so that
	 * attribute must be present.
	 */
	protected void setupValues(PageRequest request, BulkUpdateAttachmentsModel model,
			XDForm form, XDItem xditem, String title,
			String filename, File file) throws Exception
	{
		String defaultBasePath = null, defalutGraphicsSubdirectory = null;

		BulkUpdateAttachmentsConfigData configData =
			(BulkUpdateAttachmentsConfigData) request.getSessionAttribute("BulkUpdateAttachmentsConfigData");

		defaultBasePath = configData.getDefaultBasePath();
		defalutGraphicsSubdirectory = configData.getDefaultGrapicsSubdirecotry();

		String fileExt = "";
		// The extension is the text after the last dot, e.g. "report.final.pdf" gives "pdf" and
		// type "PDF"; with no dot both are empty.
		if( filename.lastIndexOf(".") != -1 )
		{
			fileExt = filename.substring(filename.lastIndexOf(".") + 1);
		}

		XDSystemCommand xdSystemCommand = getSystemCommand(model, fileExt);

		// When no system command matches the extension, the command reference is left unset.
		if( xdSystemCommand != null )
		{
			XDFormProperty graCommProp =
				form.getXDFormPropertyByDBName("S_GPH_CMD_ID");
			XDFormProperty
				graCommNameProp =
				(XDFormProperty) ((XDProperty) graCommProp).getPointedPrimaryKeyByDBName(
					"S_CMD_NAME");
			xditem.setStringValue(graCommNameProp, xdSystemCommand.getLabel());
		}

		//set property
		xditem.setStringValue(form.getXDFormPropertyByDBName("S_GPH_CHAR_VERSION"),"1.0");
		xditem.setStringValue(form.getXDFormPropertyByDBName("S_GPH_TYPE"), fileExt.toUpperCase());
		xditem.setStringValue(form.getXDFormPropertyByDBName("S_GPH_TITLE"), title);

		XDFormProperty
			graFileHostNameProp =
			form.getXDFormPropertyByDBName("S_GPH_FILE_HOST_ALS_PTR");
		XDFormProperty
			hostNameAliasProp =
			(XDFormProperty) ((XDProperty) graFileHostNameProp).getPointedPrimaryKeyByDBName(
				"S_ALS_NAME");

		XDFormProperty
			graFileBasePathProp =
			form.getXDFormPropertyByDBName("S_GPH_FILE_BASEPATH_ALS_PTR");
		XDFormProperty
			basePathAliasProp =
			(XDFormProperty) ((XDProperty) graFileBasePathProp).getPointedPrimaryKeyByDBName(
				"S_ALS_NAME");
		// The host alias is fixed to "DEF_HOST" and the base path comes from config. The
		// subdirectory stores the system alias value resolved from the configured name, not the
		// name itself.
		xditem.setStringValue(hostNameAliasProp, "DEF_HOST");
		xditem.setStringValue(basePathAliasProp, defaultBasePath);

		String subDir = ((XDBaseConnection) model.getXDConnection()).getXDSystemAdmin().
			getSystemAlias(defalutGraphicsSubdirectory);
		xditem.setStringValue(form.getXDFormPropertyByDBName("S_GPH_FILE_SUBDIR"),subDir);

		xditem.setStringValue(form.getXDFormPropertyByDBName("S_GPH_FILE_NAME"), filename);

	}

}
