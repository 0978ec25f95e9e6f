package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.jaguar.server.db.BadLoginException;
import com.i2.explore.jaguar.server.ejbimp.PasswordExpiredException;
import com.i2.explore.jaguar.server.ejbimp.TemporaryPasswordException;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDLicenseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * The part of the catalogue server that runs in-process: the database list, logins and the
 * licence. XDManager hands its static calls on to this class.
 */
public final class CatalogueServer
{
	private CatalogueServer()
	{
	}

	/** The databases of the settings file, as XDDBInfoConfig objects, in their order. */
	public static Vector readDBInfoConfig(XDConfigEntry entry) throws XDException
	{
		List entries = DBSettings.load().getEntries();
		Vector out = new Vector();
		for (int i = 0; i < entries.size(); i++)
			out.addElement(new XDDBInfoConfigImp(((DBSettings.Entry) entries.get(i)).label));
		return out;
	}

	/** One configuration entry per database of a settings file of the format of catalogue-db.properties. */
	public static XDConfigEntry[] readConfig(File file) throws XDException
	{
		DBSettings settings;
		try
		{
			settings = DBSettings.load(new FileInputStream(file), file.getPath());
		}
		catch (IOException e)
		{
			throw new XDException(e);
		}
		List entries = settings.getEntries();
		XDConfigEntry[] out = new XDConfigEntry[entries.size()];
		for (int i = 0; i < out.length; i++)
		{
			DBSettings.Entry e = (DBSettings.Entry) entries.get(i);
			out[i] = new XDConfigEntry(e.label, e.url);
		}
		return out;
	}

	/** The licence: always read-only, as the in-process server holds none. */
	public static XDLicenseInfo getLicenseInfo(XDConfigEntry config)
	{
		return new XDLicenseInfoImp();
	}

	/**
	 * Logs the user in to the database of the entry's label (the first database if the entry has
	 * none). An unknown or inactive user, or a wrong password, gives BadLoginException; a
	 * temporary password (S_USR_PWD_IS_TEMP) TemporaryPasswordException, a password past its
	 * expiry date (S_USR_PWD_EXPIRY_DATE) PasswordExpiredException.
	 */
	public static XDBaseConnectionImp login(XDConfigEntry config, String user, String password) throws XDException
	{
		if (password == null)
			throw new BadLoginException("Invalid user name or password");
		return connect(DBSettings.load(), config, user, password, true);
	}

	/**
	 * Logs in a user who was authenticated elsewhere; the caller's key must be the settings'
	 * autologinKey, and the user must exist and be active.
	 */
	public static XDBaseConnectionImp autologin(XDConfigEntry config, String user, String key) throws XDException
	{
		DBSettings settings = DBSettings.load();
		String expected = settings.getAutologinKey();
		if (expected == null || !expected.equals(key))
			throw new BadLoginException("Invalid autologin key");
		return connect(settings, config, user, null, false);
	}

	private static XDBaseConnectionImp connect(DBSettings settings, XDConfigEntry config, String user, String password,
			boolean checkPassword) throws XDException
	{
		DBSettings.Entry entry = settings.find(config == null ? null : config.getDBLabel());
		Database db = Database.get(entry);
		Connection jdbc = db.openConnection();
		try
		{
			long userId = authenticate(jdbc, user, password, checkPassword);
			XDBaseConnectionImp conn = new XDBaseConnectionImp(db, jdbc, settings.getDefaultBatchSize());
			conn.setAttachmentsDir(new File(settings.getAttachmentsDir()));
			conn.start(userId);
			jdbc = null;
			return conn;
		}
		finally
		{
			Database.close(jdbc);
		}
	}

	private static long authenticate(Connection jdbc, String user, String password, boolean checkPassword) throws XDException
	{
		if (user == null || user.trim().length() == 0)
			throw new BadLoginException("Invalid user name or password");
		try
		{
			PreparedStatement ps = jdbc.prepareStatement(
					"SELECT OBJ_ID, S_USR_NAME, S_USR_PASSWORD, S_USR_ACTIVE_STATUS, S_USR_PWD_IS_TEMP, S_USR_PWD_EXPIRY_DATE "
					+ "FROM S_USR_CLASS WHERE S_USR_NAME = ?");
			try
			{
				ps.setString(1, user.trim());
				ResultSet rs = ps.executeQuery();
				if (!rs.next())
					throw new BadLoginException(checkPassword ? "Invalid user name or password" : "Unknown user " + user);
				long id = rs.getLong(1);
				String name = rs.getString(2);
				String stored = rs.getString(3);
				String status = rs.getString(4);
				boolean temporary = rs.getBoolean(5);
				java.sql.Timestamp expires = rs.getTimestamp(6);
				rs.close();
				if (checkPassword && (stored == null || !stored.equalsIgnoreCase(passwordHash(name, password))))
					throw new BadLoginException("Invalid user name or password");
				if ("INACTIVE".equalsIgnoreCase(status))
					throw new BadLoginException("User " + name + " may not log in");
				if (checkPassword && temporary)
					throw new TemporaryPasswordException("The password of " + name + " is temporary; choose a new one");
				if (checkPassword && expires != null && expires.getTime() <= System.currentTimeMillis())
					throw new PasswordExpiredException("The password of " + name + " has expired; choose a new one");
				return id;
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw new XDException(e);
		}
	}

	/** The stored form of a password: SHA-256 of "user name:password", in hex. */
	static String passwordHash(String user, String password) throws XDException
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] h = md.digest((user + ":" + password).getBytes("UTF-8"));
			StringBuffer out = new StringBuffer();
			for (int i = 0; i < h.length; i++)
			{
				String x = Integer.toHexString(h[i] & 0xff);
				if (x.length() == 1)
					out.append('0');
				out.append(x);
			}
			return out.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new XDException(e);
		}
		catch (IOException e)
		{
			throw new XDException(e);
		}
	}
}
