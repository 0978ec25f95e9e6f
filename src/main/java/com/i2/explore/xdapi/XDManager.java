package com.i2.explore.xdapi;

import com.i2.explore.jaguar.xdapiimp.CatalogueServer;

import java.io.File;
import java.util.Vector;

/**
 * Entry point of the data API: the databases of the configuration, logins and the licence. The
 * catalogue server runs in-process (com.i2.explore.jaguar.xdapiimp.CatalogueServer); its
 * databases are listed in the settings file catalogue-db.properties.
 */
public class XDManager
{
	private XDManager()
	{
	}

	/** The databases that can be logged in to, as XDDBInfoConfig objects. */
	public static Vector readDBInfoConfig(XDConfigEntry configEntry) throws XDException
	{
		return CatalogueServer.readDBInfoConfig(configEntry);
	}

	/** One entry per database of a configuration file in the format of catalogue-db.properties. */
	public static XDConfigEntry[] readConfig(File file) throws XDException
	{
		return CatalogueServer.readConfig(file);
	}

	/**
	 * Logs the user in to the database of the entry's label. An unknown user or a wrong password
	 * gives com.i2.explore.jaguar.server.db.BadLoginException.
	 */
	public static XDConnection createXDConnection(XDConfigEntry config, String user, String password) throws XDException
	{
		return CatalogueServer.login(config, user, password);
	}

	/**
	 * Logs in a user whom the caller has authenticated already (the key proves the caller); the
	 * user must exist. A key other than the settings' autologinKey gives BadLoginException.
	 */
	public static XDConnection createXDConnectionWithAutologin(XDConfigEntry config, String user, String key)
			throws XDException
	{
		return CatalogueServer.autologin(config, user, key);
	}

	/** The licence of the catalogue server, which is read-only. */
	public static XDLicenseInfo getXDLicenseInfo(XDConfigEntry config) throws XDException
	{
		return CatalogueServer.getLicenseInfo(config);
	}
}
