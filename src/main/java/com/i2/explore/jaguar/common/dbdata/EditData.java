package com.i2.explore.jaguar.common.dbdata;

import com.i2.explore.util.ErrorInfo;

import java.io.Serializable;
import java.util.Vector;

/**
 * The rows of an edit as they travel to the server and back: per row the values by column
 * alias, the object ID (kept in the OBJ_ID column), and after the edit the status and any
 * error.
 */
public class EditData implements Serializable
{
	/** Name of the column that holds each row's object ID. */
	public static final String OBJ_ID = "OBJ_ID";

	/** Operation codes. */
	public static final int OP_INSERT = 1;
	public static final int OP_MODIFY = 2;
	public static final int OP_DELETE = 3;

	/** Status codes of a row after the edit. */
	public static final int STATUS_UNSET = 0;
	public static final int STATUS_INSERTED = 1;
	public static final int STATUS_MODIFIED = 2;
	public static final int STATUS_DELETED = 3;
	public static final int STATUS_FAILED = 4;
	public static final int STATUS_CANCELLED = 6;
	public static final int STATUS_MOVED = 7;

	private final Vector _columnInfos;
	private final int _operation;
	private final boolean _returnValues;
	private final String[][] _values;
	private final boolean[][] _specified;
	private final int[] _status;
	private final ErrorInfo[] _errors;

	/**
	 * @param columnInfos the columns, ColumnInfo objects; OBJ_ID among them carries the object IDs
	 * @param numRows the number of rows
	 * @param operation OP_INSERT, OP_MODIFY or OP_DELETE
	 * @param returnValues whether the server is to send the rows' values back
	 */
	public EditData(Vector columnInfos, int numRows, int operation, boolean returnValues)
	{
		_columnInfos = new Vector(columnInfos);
		_operation = operation;
		_returnValues = returnValues;
		_values = new String[numRows][_columnInfos.size()];
		_specified = new boolean[numRows][_columnInfos.size()];
		_status = new int[numRows];
		_errors = new ErrorInfo[numRows];
	}

	public Vector getColumnInfos()
	{
		return new Vector(_columnInfos);
	}

	public int getNumberOfRows()
	{
		return _status.length;
	}

	public int getOperation()
	{
		return _operation;
	}

	/** Index of the column with this alias, or -1 if the edit has no such column. */
	public int getColumnIndex(String alias)
	{
		for (int i = 0; i < _columnInfos.size(); i++)
		{
			if (((ColumnInfo) _columnInfos.elementAt(i)).getName().equals(alias))
				return i;
		}
		return -1;
	}

	/** Sets the row's value for the column; the value counts as specified even if null. */
	public void setValue(int row, String alias, String value)
	{
		int col = getExistingColumnIndex(alias);
		_values[row][col] = value;
		_specified[row][col] = true;
	}

	/** The row's value for the column, or null if none was set or there is no such column. */
	public String getValue(int row, String alias)
	{
		int col = getColumnIndex(alias);
		return col == -1 ? null : _values[row][col];
	}

	/** Whether a value was set for the row's column. */
	public boolean isValueSpecified(int row, String alias)
	{
		int col = getColumnIndex(alias);
		return col != -1 && _specified[row][col];
	}

	public void setObjectId(int row, String objectId)
	{
		setValue(row, OBJ_ID, objectId);
	}

	public String getObjectId(int row)
	{
		return getValue(row, OBJ_ID);
	}

	/** One of the STATUS_ codes; STATUS_UNSET until the server sets it. */
	public int getStatus(int row)
	{
		return _status[row];
	}

	public void setStatus(int row, int status)
	{
		_status[row] = status;
	}

	/** The error of the row's edit, or null. */
	public ErrorInfo getErrorInfo(int row)
	{
		return _errors[row];
	}

	public void setErrorInfo(int row, ErrorInfo error)
	{
		_errors[row] = error;
	}

	private int getExistingColumnIndex(String alias)
	{
		int col = getColumnIndex(alias);
		if (col == -1)
			throw new IllegalArgumentException("The edit has no column " + alias);
		return col;
	}
}
