package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDLocaleInfo;

import java.util.Locale;
import java.util.Vector;

/**
 * The state of one component for one conversation state: the connection, the state id, the page
 * it belongs to, where to return or cancel to, and the alerts and exceptions to show next.
 */
public class ExcaliburComponentModel
{
	protected XDConnection _xdConnection = null;
	protected String _state = null;
	protected String _page = null;
	protected String _returnHandler = null;
	protected String _cancelURL = null;
	protected Vector _alerts = new Vector();
	protected Vector _exceptions = new Vector();
	protected boolean _hasError = false;

	/**
	 * @param xdConnection the user's connection (may be null)
	 * @param stateId the conversation state the model belongs to (may be null)
	 * @param page the page the model was built for (may be null)
	 */
	public ExcaliburComponentModel(XDConnection xdConnection, String stateId, String page)
	{
		_xdConnection = xdConnection;
		_state = stateId;
		_page = page;
	}

	public XDConnection getXDConnection()
	{
		return _xdConnection;
	}

	public String getState()
	{
		return _state;
	}

	/**
	 * Moves the model to another state.
	 */
	public void setState(String stateId)
	{
		_state = stateId;
	}

	public String getPage()
	{
		return _page;
	}

	/**
	 * @return the locale of the connection's user, or the default locale without a connection
	 */
	public Locale getLocale()
	{
		try
		{
			if (_xdConnection != null)
			{
				XDLocaleInfo localeInfo = _xdConnection.getXDLocaleInfo();
				if (localeInfo != null && localeInfo.getLocale() != null)
					return localeInfo.getLocale();
			}
		}
		catch (Exception e)
		{
			// fall back to the default locale
		}
		return Locale.getDefault();
	}

	public String getReturnHandler()
	{
		return _returnHandler;
	}

	public void setReturnHandler(String returnHandler)
	{
		_returnHandler = returnHandler;
	}

	public String getCancelURL()
	{
		return _cancelURL;
	}

	public void setCancelURL(String cancelURL)
	{
		_cancelURL = cancelURL;
	}

	/**
	 * @return the alert messages (String) waiting to be shown
	 */
	public Vector getAlerts()
	{
		return _alerts;
	}

	/**
	 * @return the waiting alert messages on separate lines, or null when there is none
	 */
	public String getAlert()
	{
		if (_alerts.isEmpty())
			return null;
		StringBuffer alert = new StringBuffer();
		for (int i = 0; i < _alerts.size(); i++)
		{
			if (i > 0)
				alert.append('\n');
			alert.append(_alerts.elementAt(i));
		}
		return alert.toString();
	}

	/**
	 * Adds an alert message to show with the next page; null is ignored.
	 */
	public void setAlert(String alert)
	{
		if (alert != null)
			_alerts.addElement(alert);
	}

	/**
	 * Clears the alerts, the exceptions and the error flag once they have been shown.
	 */
	public void resetAlert()
	{
		_alerts = new Vector();
		_exceptions = new Vector();
		_hasError = false;
	}

	/**
	 * @return the exceptions behind the waiting alerts
	 */
	public Vector getExceptions()
	{
		return _exceptions;
	}

	public void setException(Exception e)
	{
		if (e != null)
			_exceptions.addElement(e);
	}

	public boolean getHasError()
	{
		return _hasError;
	}

	public void setHasError(boolean hasError)
	{
		_hasError = hasError;
	}
}
