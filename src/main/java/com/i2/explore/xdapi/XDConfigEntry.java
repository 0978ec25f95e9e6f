package com.i2.explore.xdapi;

/**
 * Where and how to reach one database: its label, the server URL and kind, and the image
 * server.
 */
public class XDConfigEntry
{
	private String _dbLabel;
	private String _serverURL;
	private String _j2eeServer;
	private String _serverType;
	private String _imageServerUrl;
	private XDObserverModeENC _observerMode;

	public XDConfigEntry()
	{
	}

	public XDConfigEntry(String dbLabel, String serverURL)
	{
		_dbLabel = dbLabel;
		_serverURL = serverURL;
	}

	/**
	 * Sets the label and the server and image server addresses; the URLs are built as
	 * protocol://host:port.
	 */
	public void setAllServerValues(String dbLabel, String serverHost, int serverPort, String j2eeServer,
			String protocol, String imageServerHost, int imageServerPort, String imageProtocol)
	{
		_dbLabel = dbLabel;
		_serverURL = protocol + "://" + serverHost + ":" + serverPort;
		_j2eeServer = j2eeServer;
		_imageServerUrl = imageProtocol + "://" + imageServerHost + ":" + imageServerPort;
	}

	/** The label of the entry, which is the label of its database. */
	public String getLabel()
	{
		return _dbLabel;
	}

	public String getDBLabel()
	{
		return _dbLabel;
	}

	public String getServerURL()
	{
		return _serverURL;
	}

	public String getJ2EEServer()
	{
		return _j2eeServer;
	}

	public void setJ2EEServer(String j2eeServer)
	{
		_j2eeServer = j2eeServer;
	}

	public void setServerType(String serverType)
	{
		_serverType = serverType;
	}

	public void setImageServerUrl(String imageServerUrl)
	{
		_imageServerUrl = imageServerUrl;
	}

	public void setObserverMode(XDObserverModeENC observerMode)
	{
		_observerMode = observerMode;
	}
}
