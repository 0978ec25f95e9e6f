package com.i2.ui.corealerts.user;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.File;
import java.util.Vector;

import javax.servlet.http.HttpServlet;

/**
 * Model of the page that forwards inbox entries: the entries (log ids "a|b" and their alert
 * names), the users to copy them to, and the e-mail to send (address list, header, subject,
 * whether to add the detail), with the user's own address as reply-to.
 */
public class InboxForwardModel extends ExcaliburComponentModel
{
	public InboxForwardModel(XDConnection conn, String stateId, String page, String invokerPage)
	{
		super(conn, stateId, page);
		_invokerPage = invokerPage;
		if (invokerPage != null)
			setReturnHandler(invokerPage);
	}

	/**
	 * @return the folder (made if needed) that receives the files uploaded with a forward form of
	 * the session: alertforward/&lt;session id&gt; in the web application's temporary folder
	 */
	public static File getAttachmentWorkingDir(String sessionId, PageRequest request)
	{
		File tempDir = null;
		HttpServlet servlet = request.getHttpServlet();
		if (servlet != null && servlet.getServletContext() != null)
		{
			Object dir = servlet.getServletContext().getAttribute("javax.servlet.context.tempdir");
			if (dir instanceof File)
				tempDir = (File) dir;
		}
		if (tempDir == null)
			tempDir = new File(System.getProperty("java.io.tmpdir"));
		String name = sessionId == null ? "nosession" : sessionId.replaceAll("[^A-Za-z0-9._-]", "_");
		File dir = new File(new File(tempDir, "alertforward"), name);
		dir.mkdirs();
		return dir;
	}

	public String getInvokerPage()
	{
		return _invokerPage;
	}

	/**
	 * @return the log ids of the entries to forward, "a|b"; empty when none
	 */
	public String getSelectedLogIDs()
	{
		return _selectedLogIDs == null ? "" : _selectedLogIDs;
	}

	public void setSelectedLogIDs(String logIDs)
	{
		_selectedLogIDs = logIDs;
	}

	/**
	 * @return the alert names of the entries, "a|b", or null
	 */
	public String getSelectedAlerts()
	{
		return _selectedAlerts;
	}

	public void setSelectedAlerts(String alerts)
	{
		_selectedAlerts = alerts;
	}

	/**
	 * @return the connected user's mail address, or null
	 */
	public String getReplyAddr()
	{
		return _replyAddr;
	}

	public void setReplyAddr(String replyAddr)
	{
		_replyAddr = replyAddr;
	}

	/**
	 * @return the names of all users
	 */
	public Vector getAllUsers()
	{
		return _allUsers;
	}

	public void setAllUsers(Vector users)
	{
		_allUsers = users == null ? new Vector() : users;
	}

	/**
	 * @return the users the entries are copied to, or null
	 */
	public String[] getSelectedUsers()
	{
		return _selectedUsers;
	}

	public void setSelectedUsers(String[] users)
	{
		_selectedUsers = users;
	}

	public boolean isSelectedUser(String user)
	{
		for (int i = 0; _selectedUsers != null && i < _selectedUsers.length; i++)
		{
			if (_selectedUsers[i] != null && _selectedUsers[i].equals(user))
				return true;
		}
		return false;
	}

	public String getEmailAddress()
	{
		return _emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		_emailAddress = emailAddress;
	}

	public String getEmailHeader()
	{
		return _emailHeader;
	}

	public void setEmailHeader(String emailHeader)
	{
		_emailHeader = emailHeader;
	}

	public String getEmailSubject()
	{
		return _emailSubject;
	}

	public void setEmailSubject(String emailSubject)
	{
		_emailSubject = emailSubject;
	}

	public boolean isShowDetail()
	{
		return _showDetail;
	}

	public void setShowDetail(boolean showDetail)
	{
		_showDetail = showDetail;
	}

	private String _invokerPage = null;
	private String _selectedLogIDs = null;
	private String _selectedAlerts = null;
	private String _replyAddr = null;
	private Vector _allUsers = new Vector();
	private String[] _selectedUsers = null;
	private String _emailAddress = null;
	private String _emailHeader = null;
	private String _emailSubject = null;
	private boolean _showDetail = false;
}
