package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertItemStatusENC;
import com.i2.explore.axapi.AXAlertPriorityENC;
import com.i2.explore.axapi.AXAttributeValueDataTypeENC;
import com.i2.explore.axapi.AXAttributeValueTypeENC;
import com.i2.explore.axapi.AXOperatorTypeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDGroup;
import com.i2.explore.xdapi.XDUser;

import java.util.Vector;

import org.apache.commons.codec.base64.Base64;

/**
 * Helpers of the alert implementation: who administers alerts, the stored names of the
 * enumerations, and the Base64 pieces of long texts.
 */
public final class AXUtils
{
	private AXUtils()
	{
	}

	/**
	 * Tells whether the connected user administers alerts: a super user, or a member of the group
	 * AXConstants.ADMIN_GROUP.
	 */
	public static boolean isAdminUser(XDConnection conn) throws XDException
	{
		XDUser user = conn.getXDUser();
		if (user == null)
			return false;
		if (user.isSuperUser())
			return true;
		return isMember(user, AXConstants.ADMIN_GROUP);
	}

	/**
	 * Tells whether the user belongs to the group of the given name.
	 */
	static boolean isMember(XDUser user, String groupName) throws XDException
	{
		XDGroup[] groups = user.getXDGroups();
		for (int i = 0; groups != null && i < groups.length; i++)
		{
			if (groups[i].getName().equalsIgnoreCase(groupName))
				return true;
		}
		return false;
	}

	/**
	 * The names of the user's groups.
	 */
	static String[] groupNames(XDUser user) throws XDException
	{
		XDGroup[] groups = user.getXDGroups();
		String[] names = new String[groups == null ? 0 : groups.length];
		for (int i = 0; i < names.length; i++)
			names[i] = groups[i].getName();
		return names;
	}

	/**
	 * The status of the stored name, or null.
	 */
	static AXAlertItemStatusENC toStatus(String name)
	{
		AXAlertItemStatusENC[] all = { AXAlertItemStatusENC.NEW, AXAlertItemStatusENC.READ, AXAlertItemStatusENC.SAVED,
				AXAlertItemStatusENC.ARCHIVED };
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].toString().equalsIgnoreCase(name))
				return all[i];
		}
		return null;
	}

	private static final AXAlertPriorityENC[] PRIORITIES = { AXAlertPriorityENC.LOW, AXAlertPriorityENC.NORMAL,
			AXAlertPriorityENC.HIGH, AXAlertPriorityENC.URGENT };

	/**
	 * The priority stored as the number 1 (LOW) to 4 (URGENT), or its name; null if neither.
	 */
	static AXAlertPriorityENC toPriority(String stored)
	{
		if (stored == null)
			return null;
		try
		{
			int n = (int) Math.round(Double.parseDouble(stored.trim()));
			return n >= 1 && n <= PRIORITIES.length ? PRIORITIES[n - 1] : null;
		}
		catch (NumberFormatException e)
		{
			for (int i = 0; i < PRIORITIES.length; i++)
			{
				if (PRIORITIES[i].toString().equalsIgnoreCase(stored.trim()))
					return PRIORITIES[i];
			}
			return null;
		}
	}

	/**
	 * The number the priority is stored as, or null for null.
	 */
	static String fromPriority(AXAlertPriorityENC priority)
	{
		for (int i = 0; i < PRIORITIES.length; i++)
		{
			if (PRIORITIES[i] == priority)
				return Integer.toString(i + 1);
		}
		return null;
	}

	static AXOperatorTypeENC toOperatorType(String name)
	{
		AXOperatorTypeENC[] all = { AXOperatorTypeENC.PLUS, AXOperatorTypeENC.MINUS, AXOperatorTypeENC.MULTIPLY,
				AXOperatorTypeENC.DIVIDE, AXOperatorTypeENC.EQUAL, AXOperatorTypeENC.NOTEQUAL, AXOperatorTypeENC.GREATER,
				AXOperatorTypeENC.GREATER_EQUAL, AXOperatorTypeENC.LESSER, AXOperatorTypeENC.LESSER_EQUAL,
				AXOperatorTypeENC.NOOP, AXOperatorTypeENC.AND, AXOperatorTypeENC.OR };
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].toString().equals(name))
				return all[i];
		}
		return null;
	}

	static AXAttributeValueDataTypeENC toDataType(String name)
	{
		AXAttributeValueDataTypeENC[] all = { AXAttributeValueDataTypeENC.BOOLEAN, AXAttributeValueDataTypeENC.DATE,
				AXAttributeValueDataTypeENC.NUMBER, AXAttributeValueDataTypeENC.STRING };
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].toString().equals(name))
				return all[i];
		}
		return null;
	}

	static AXAttributeValueTypeENC toValueType(String name)
	{
		AXAttributeValueTypeENC[] all = { AXAttributeValueTypeENC.ATTRIBUTE, AXAttributeValueTypeENC.CONSTANT,
				AXAttributeValueTypeENC.VARIABLE };
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].toString().equals(name))
				return all[i];
		}
		return null;
	}

	/**
	 * The name of an enumeration constant, or null.
	 */
	static String name(Object enc)
	{
		return enc == null ? null : enc.toString();
	}

	/**
	 * Splits the text, Base64 encoded from UTF-8, into pieces of at most the given length (a
	 * multiple of 4, so that each piece is whole Base64). An empty text gives one empty piece.
	 */
	static Vector toBase64Pieces(String text, int length)
	{
		Vector pieces = new Vector();
		String encoded;
		try
		{
			encoded = new String(Base64.encode(text.getBytes("UTF-8")), "US-ASCII");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
		do
		{
			int end = Math.min(length, encoded.length());
			pieces.addElement(encoded.substring(0, end));
			encoded = encoded.substring(end);
		}
		while (encoded.length() > 0);
		return pieces;
	}

	/**
	 * Joins the pieces and decodes them from Base64 to UTF-8 text; pieces that are not Base64 are
	 * taken as plain text. Null if there are no pieces.
	 */
	static String fromBase64Pieces(Vector pieces)
	{
		if (pieces.isEmpty())
			return null;
		StringBuffer encoded = new StringBuffer();
		StringBuffer plain = new StringBuffer();
		boolean allBase64 = true;
		for (int i = 0; i < pieces.size(); i++)
		{
			String piece = (String) pieces.elementAt(i);
			if (piece == null)
				continue;
			encoded.append(piece);
			plain.append(piece);
			allBase64 &= Base64.isBase64(piece);
		}
		if (!allBase64)
			return plain.toString();
		try
		{
			return new String(Base64.decode(encoded.toString().getBytes("US-ASCII")), "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * The text as a Python string literal.
	 */
	static String pythonString(String text)
	{
		StringBuffer out = new StringBuffer("\"");
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\' || c == '"')
				out.append('\\').append(c);
			else if (c == '\n')
				out.append("\\n");
			else if (c == '\r')
				out.append("\\r");
			else if (c == '\t')
				out.append("\\t");
			else
				out.append(c);
		}
		return out.append('"').toString();
	}
}
