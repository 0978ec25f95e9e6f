package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertLogEntry;
import com.i2.explore.axapi.AXException;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDValue;

import java.util.Date;
import java.util.Vector;

/**
 * One firing of an alert, a row of the log entry class, which inbox items point at. The detail
 * (XML) is stored Base64 encoded in numbered pieces of the description class, which point at the
 * log entry and are saved with it.
 */
public class AXAlertLogEntryImp extends AXItemImp implements AXAlertLogEntry
{
	/**
	 * Creates a new, unsaved log entry.
	 */
	public AXAlertLogEntryImp(XDConnection conn) throws AXException
	{
		super(conn, AXConstants.CLASS_ALERT_LOG_ENTRY);
		_connection = conn;
	}

	/**
	 * Wraps a row of the log entry class.
	 */
	public AXAlertLogEntryImp(XDItem item) throws AXException
	{
		super(item);
		try
		{
			_connection = item.getConnection();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public String getId() throws AXException
	{
		return getObjectID();
	}

	public void setAlertName(String alertName) throws AXException
	{
		set(AXConstants.ALERT_LOG_PROP_ALERT_NAME, alertName);
	}

	public void setDescription(String description) throws AXException
	{
		set(AXConstants.ALERT_LOG_PROP_DESCRIPTION, description);
	}

	/**
	 * Sets the detail; it is written on the next save, replacing the stored one.
	 */
	public void setDetailDescription(String detail) throws AXException
	{
		_detail = detail;
		_detailSet = true;
	}

	/**
	 * Sets the time, in the user's date and time format or as yyyy-MM-dd HH:mm:ss; a log entry
	 * saved without one gets the time of the save.
	 */
	public void setTimeStamp(String timeStamp) throws AXException
	{
		set(AXConstants.ALERT_LOG_PROP_TIME_STAMP, timeStamp);
	}

	/**
	 * Sets the object that raised the alert, stored by its object ID.
	 */
	public void setItemObject(XDObject object) throws AXException
	{
		try
		{
			set(AXConstants.ALERT_LOG_PROP_ITEM_ID, object == null ? null : object.getObjectID());
		}
		catch (AXException ax)
		{
			throw ax;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Saves the log entry with its detail pieces.
	 */
	public boolean saveToDB() throws AXException
	{
		checkItem();
		try
		{
			XDFormProperty time = prop(AXConstants.ALERT_LOG_PROP_TIME_STAMP);
			if (getStringValue(time) == null)
				_item.setXDValue(time, new XDValue(new Date()));
			if (_detailSet)
				stageDetail();
		}
		catch (XDException xd)
		{
			throw failedSaving(toString());
		}
		boolean saved = super.saveToDB();
		if (saved)
			_detailSet = false;
		return saved;
	}

	/**
	 * Stages the detail pieces on the related description form, numbered in order; the stored
	 * pieces of a saved entry are deleted first.
	 */
	private void stageDetail() throws XDException
	{
		if (_item.getObjectID() != null)
			deletePointing(_connection, AXConstants.CLASS_ALERT_LOG_DESCRIPTION, AXConstants.ALERT_LOG_DESC_PTR_LOG_ENTRY,
					_item.getObjectID());
		if (_detail == null)
			return;

		XDClass descClass = _connection.getXDClassByDBName(AXConstants.CLASS_ALERT_LOG_DESCRIPTION);
		XDFormProperty pointer = descClass.getDetailXDForm().getXDFormPropertyByDBName(
				AXConstants.ALERT_LOG_DESC_PTR_LOG_ENTRY);
		XDForm form = _item.getXDForm();
		XDRelationPath path = form.getOwningXDClass().getInitialXDRelationPath().getXDRelationPathIn(pointer);
		XDForm related = null;
		XDForm[] forms = form.getRelatedXDForms();
		for (int i = 0; i < forms.length; i++)
		{
			if (forms[i].getXDRelationPath().toString().equals(path.toString()))
				related = forms[i];
		}
		if (related == null)
			related = form.insertRelatedXDFormAt(0, AXConstants.DETAIL_FORM, path.getTerminalXDRelationNode()
					.getXDClass(), path);
		related.setCascadeResultMode(new XDObject[] { _item }, form);

		pointer = related.getXDFormPropertyByDBName(AXConstants.ALERT_LOG_DESC_PTR_LOG_ENTRY);
		XDFormProperty number = related.getXDFormPropertyByDBName(AXConstants.ALERT_LOG_DESC_PROP_ID);
		XDFormProperty text = related.getXDFormPropertyByDBName(AXConstants.ALERT_LOG_DESC_PROP_DESCRIPTION);
		XDItemSet set = related.getXDItemSet();
		Vector pieces = AXUtils.toBase64Pieces(_detail, AXConstants.DESCRIPTION_TEXT_LENGTH);
		for (int i = 0; i < pieces.size(); i++)
		{
			int row = set.insertRowAtEnd();
			XDItem piece = set.getXDItem(row);
			piece.setVirtualPointerValue(pointer, _item.getXDVirtualPointer());
			piece.setStringValue(number, Integer.toString(i + 1));
			piece.setStringValue(text, (String) pieces.elementAt(i));
			piece.setEditOperation(XDEditOperationENC.INSERT);
		}
	}

	/**
	 * Reads the detail of the log entry with the given object ID, or null if it has none.
	 */
	static String readDetail(XDConnection conn, String logID) throws XDException
	{
		if (logID == null)
			return null;
		XDForm form = conn.getXDClassByDBName(AXConstants.CLASS_ALERT_LOG_DESCRIPTION).getDefaultXDForm();
		form.getXDFormPropertyByDBName(AXConstants.ALERT_LOG_DESC_PTR_LOG_ENTRY).setLiteralStringValue(logID);
		form.getXDFormPropertyByDBName(AXConstants.ALERT_LOG_DESC_PROP_ID).setSort(1, XDSortDirectionENC.ASCENDING);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(-1);
		set.executeQuery();
		return detailOf(set, logID);
	}

	/**
	 * Joins and decodes the pieces of the given log entry among the rows of the set, which are in
	 * number order; null if the set holds none.
	 */
	static String detailOf(XDItemSet set, String logID) throws XDException
	{
		if (set == null || logID == null)
			return null;
		XDForm form = set.getXDForm();
		XDFormProperty pointer = form.getXDFormPropertyByDBName(AXConstants.ALERT_LOG_DESC_PTR_LOG_ENTRY);
		XDFormProperty text = form.getXDFormPropertyByDBName(AXConstants.ALERT_LOG_DESC_PROP_DESCRIPTION);
		Vector pieces = new Vector();
		for (int i = 0; i < set.getNumberOfRows(); i++)
		{
			XDItem piece = set.getXDItem(i);
			if (logID.equals(piece.getStringValue(pointer)))
				pieces.addElement(piece.getStringValue(text) == null ? "" : piece.getStringValue(text));
		}
		return AXUtils.fromBase64Pieces(pieces);
	}

	private XDConnection _connection = null;
	private String _detail = null;
	private boolean _detailSet = false;
}
