/*
 * Keeps an attachment array, loaded from an XDObject or passed in directly, and shows it one page
 * at a time using a page size and a zero-based current page index. getCurrAttachments, nextPage,
 * prevPage, hasNextPage and refresh all work from those two values. The page size must be non-zero
 * before refresh, nextPage or hasNextPage run, because they divide by it; getCurrAttachments sets
 * it from config when it is still zero. The model also carries per-request flags and ids, and
 * detaches, attaches or locates working files for attachments.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDObject;
import com.i2.ui.utils.FileHelper;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.File;

public class AttachmentsModel extends ExcaliburComponentModel
{
	private XDObject _obj;
	private XDAttachment[] xdAttachment;
	private int pageSize;
	private int _currPageIndex;
	private boolean _selectLocal;
	private String _invokerPage;

	public AttachmentsModel(XDConnection con, String state, String page, XDObject obj)
		throws XDException
	{
		super(con, state, page);
		_obj = obj;
		// A null object leaves the array null, so getTotal reports zero.
		if(obj != null)
			xdAttachment = obj.getAttachments(true);

		pageSize = 0;
		_currPageIndex = 0;
		_selectLocal = false;

	}

	public AttachmentsModel(XDConnection con, String state, String page, XDAttachment[] attachments)
		throws XDException
	{
		super(con, state, page);
		// With no owning object, refresh returns at once and keeps this array as given.
		_obj = null;
		xdAttachment = attachments;
		pageSize = 0;
		_currPageIndex = 0;
		_selectLocal = false;
	}

	public void setPageSize(int size)
	{
		pageSize = size;
	}

	public int getPageSize()
	{
		return pageSize;
	}
	public void refresh() throws XDException
	{
		if (_obj == null)
			return;
		xdAttachment = _obj.getAttachments(true);
		
		// Rounds up to whole pages, then clamps the index if the list shrank: total 7 with page
		// size 5 gives 2 pages, so index 3 becomes 1; total 0 gives index -1, raised to 0.
		int totalPage = (getTotal() + pageSize - 1) / pageSize;
		if (_currPageIndex + 1 > totalPage)
		{
			_currPageIndex = totalPage - 1;
			if (_currPageIndex < 0)
				_currPageIndex = 0;
		}
	}
	
	/**
	 * -1 means unset; setReadOnly maps "true" to 1 and "false" to 0, and leaves any other string
	 * without effect.
	 */
	private int _readOnly = -1;
	public void setReadOnly(String readOnly)
	{
		if(readOnly.equals("true"))
			_readOnly = 1;
		else if(readOnly.equals("false"))
			_readOnly = 0;
	}
	public int getReadOnly()
	{
		return _readOnly;
	}
	// used for single attachment being downloaded
	public boolean isDownload()
	{
		return _download;
	}

	public void setDownload(boolean download)
	{
		_download = download;
	}

	private boolean _download = false;
	
	public String getFormId() {
		return _formId;
	}

	public void setFormId(String formId) {
		this._formId = formId;
	}

	public String getRowId() {
		return _rowId;
	}

	public void setRowId(String id) {
		this._rowId = id;
	}

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String filename) {
		this._fileName = filename;
	}

	private String _formId = "";
	private String _fileName = "";
	private String _rowId = "0";
	private boolean _checkin = false;

	public String getSubPageName() {
		return _subPageName;
	}

	public void setSubPageName(String pageName) {
		this._subPageName = pageName;
	}

	private String _subPageName = "attachments";
	
	public void setCurrentXDAttachment(XDAttachment xdAttachment)
    {
	    _currentXDAttachment = xdAttachment;
    }

	public XDAttachment getCurrentXDAttachment()
	{
		return _currentXDAttachment;
	}
	private XDAttachment _currentXDAttachment = null;
	
	public void setSelectLocal(boolean selectLocal)
	{
		_selectLocal = selectLocal;
	}

	public boolean getSelectLocal()
	{
		return _selectLocal;
	}

	public XDAttachment[] getCurrAttachments(AttachmentsConfigData configData)
	{
		// A page size of zero is taken as not yet set and is filled lazily from config.
		if (pageSize == 0 && configData != null)
		{
			pageSize = configData.getAttachmentPageSize();
		}
		int startIndex = _currPageIndex * pageSize;
		
		// Returns null rather than an empty array when there are no attachments.
		if (getTotal() == 0)
			return null;

		int endIndex;
		// On a short last page the slice holds only the remainder: total 7, page size 5, index 1
		// gives start 5, end 5 + 2 - 1 = 6, so two items.
		if (getTotal() < (startIndex + pageSize)) 
		{
			endIndex = startIndex + getTotal()%pageSize -1;
		}
		else
		{	
			endIndex = startIndex + pageSize - 1;
		}
			

		XDAttachment[] attachments = new XDAttachment[endIndex - startIndex + 1];
		if (Output.Debug)
		{
			Output.write(".................... startIndex = " + startIndex, 5);
			Output.write(".................... endIndex = " + endIndex, 5);
			Output.write(".................... total = " + getTotal(), 5);
			Output.write(".................... pageSize = " + pageSize, 5);
			Output.write(".................... attachments.length = "
				+ attachments.length,
				5);
			Output.write(".................... _currPageIndex = " + _currPageIndex, 5);
		}

		for (int i = 0; i < attachments.length; i++)
		{
			attachments[i] = xdAttachment[_currPageIndex * pageSize + i];
		}

		return attachments;
	}

	public void nextPage()
	{
		_currPageIndex++;
		int totalPage = (getTotal() + pageSize - 1) / pageSize;
		// Steps forward but stays on the last page: with 2 pages, index 1 remains 1.
		if (_currPageIndex + 1 > totalPage)
			_currPageIndex = totalPage - 1;
	}

	public void prevPage()
	{
		_currPageIndex--;
		if (_currPageIndex < 0)
			_currPageIndex = 0;
	}

	public boolean hasPrevPage()
	{
		return _currPageIndex > 0;
	}

	public boolean hasNextPage()
	{
		// (total - 1) / pageSize is the last page index, for example 1 when total is 7 and page
		// size is 5.
		return _currPageIndex < (getTotal() - 1) / pageSize;
	}
	
	public int getCurrPage()
	{
		return _currPageIndex;
	}

	public int getTotal()
	{
		int total = 0; 
		if(xdAttachment != null)
		{
			total = xdAttachment.length;
		}
		return total;
	}

	public void detach(String[] rowIndex) throws XDException
	{
		for (int i = 0; i < rowIndex.length; i++)
		{
			// Row numbers are relative to the current page; a non-numeric entry throws
			// NumberFormatException.
			int row = new Integer(rowIndex[i]).intValue();
			// Rows outside the page, or past the end of the list on a short last page, are
			// skipped. With page size 0 the row is used as an absolute index.
			if (row < 0 || (pageSize > 0 && row >= pageSize))
				continue;
			int index = _currPageIndex * pageSize + row;
			if (index >= getTotal())
				continue;
			xdAttachment[index].detach();
		}
	}

	public void attachExisting(String[] objIds) throws XDException
	{
		for (int i = 0; i < objIds.length; i++)
		{
			// Each id is looked up on the connection, and its metamodel object is attached to this
			// model's object.
			XDObject xdObject = ((XDBaseConnection) getXDConnection()).getXDObject(objIds[i]);
			XDAttachment attachment = (XDAttachment) xdObject.getMetamodelXDObject();
			attachment.attachToXDObject(_obj);
		}
	}

	// does nothing
	public void attachLocal(File file) throws XDException
	{
	}

	public XDObject getXDObject()
	{
		return _obj;
	}

	public static File getAttachmentWorkingDir(String sessionId)
	{
		String approot = FileHelper.getApplicationRoot();
		if (Output.Debug)
			Output.write(" approot  is " + approot,5);
		// The directory is the application root plus temp/attachment and the encoded session id,
		// giving each session its own folder; it is created on first use.
		String tempdir = approot + File.separator + "temp" + File.separator +
				"attachment" + File.separator + FileHelper.encodeFileName(sessionId) + File.separator;
		File filetemp = new File(tempdir);
		if (!filetemp.exists())
		{
			if (Output.Debug)
				Output.write(" abut to make dirs ",5);
			filetemp.mkdirs();
		}

		return filetemp;
	}
	/*
	 * Resolves the application root from the request
	 */
	public static File getAttachmentWorkingDir(String sessionId, PageRequest request)
	{
		String approot = FileHelper.getApplicationRoot(request);
		if (Output.Debug)
			Output.write(" approot  is " + approot,5);
		String tempdir = approot + File.separator + "temp" + File.separator +
				"attachment" + File.separator + FileHelper.encodeFileName(sessionId) + File.separator;
		File filetemp = new File(tempdir);
		if (!filetemp.exists())
		{
			if (Output.Debug)
				Output.write(" abut to make dirs ",5);
			filetemp.mkdirs();
		}

		return filetemp;
	}

	public String getInvokerPage()
	{
		return _invokerPage;
	}

	public void setInvokerPage(String invokerPage)
	{
		// A null invoker page is stored as "no", so getInvokerPage returns null only before this
		// setter is first called.
		if(invokerPage == null)
			_invokerPage = "no";
		else
			_invokerPage = invokerPage;
	}

}
