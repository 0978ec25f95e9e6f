package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDCFRequest;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDResponder;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;

import javax.servlet.http.HttpSession;

/**
 * Shows the user the message of a server callback (XDCFAlertRequest) and waits until the browser
 * acknowledges it. It also holds the exchange with the browser that the other Excalibur
 * responders use, through the session keys that ResponderServlet serves:
 * <ul>
 * <li>the responder stores the question under {@link #REQUEST_KEY}, as a form-encoded string
 * <code>type=alert|confirm|choice|input&amp;message=M[&amp;choice=C...][&amp;default=D]</code>,
 * and sets {@link #NEW_RESPOND_KEY} to its own name to flag it;</li>
 * <li>the browser polls <code>ResponderServlet?key=Excalibur.Responder.newRespond</code>
 * (reading the flag clears it), reads the question with
 * <code>key=Excalibur.Responder.Request</code> and answers with <code>answer=A</code>
 * (or <code>Excalibur.Responder.Properties.Result=P</code>);</li>
 * <li>the responder, which has been waiting, takes the answer, removes the question and returns.</li>
 * </ul>
 * With no answer within {@link #TIMEOUT_MILLIS} the request is left unanswered.
 */
public class ExcaliburAlertResponder implements XDResponder
{
	public static final String REQUEST_KEY = "Excalibur.Responder.Request";
	public static final String NEW_RESPOND_KEY = "Excalibur.Responder.newRespond";
	public static final String RESULT_KEY = "Excalibur.Responder.Result";
	public static final String PROPERTIES_RESULT_KEY = "Excalibur.Responder.Properties.Result";

	/** How long a responder waits for the user's answer. */
	public static final long TIMEOUT_MILLIS = 5 * 60 * 1000L;

	private static final long POLL_MILLIS = 200L;

	protected HttpSession _session = null;

	public ExcaliburAlertResponder(HttpSession session)
	{
		_session = session;
	}

	/**
	 * Shows the message and waits for the acknowledgement.
	 */
	public void respond(XDCFRequest request) throws XDException
	{
		ask("alert", request.getMessage(), null, null);
	}

	/**
	 * Puts a question to the browser and waits for the answer.
	 * @param type alert, confirm, choice or input
	 * @param message the text to show
	 * @param choices the choices offered, or null
	 * @param defaultValue the preset input, or null
	 * @return the answer, or null if none came before the time-out or the session ended
	 */
	protected String ask(String type, String message, String[] choices, String defaultValue)
	{
		if (_session == null)
			return null;
		StringBuffer question = new StringBuffer();
		question.append("type=").append(UIHelper.encodeURL(type));
		question.append("&message=").append(UIHelper.encodeURL(message));
		for (int i = 0; choices != null && i < choices.length; i++)
			question.append("&choice=").append(UIHelper.encodeURL(choices[i]));
		if (defaultValue != null)
			question.append("&default=").append(UIHelper.encodeURL(defaultValue));

		// One question at a time per session.
		synchronized (_session.getId().intern())
		{
			try
			{
				_session.removeAttribute(RESULT_KEY);
				_session.removeAttribute(PROPERTIES_RESULT_KEY);
				_session.setAttribute(REQUEST_KEY, question.toString());
				_session.setAttribute(NEW_RESPOND_KEY, NEW_RESPOND_KEY);
				if (Output.Debug)
					Output.write("ExcaliburResponder: waiting for the answer to " + question, 5);

				long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
				while (System.currentTimeMillis() < end)
				{
					String answer = (String) _session.getAttribute(RESULT_KEY);
					if (answer == null)
						answer = (String) _session.getAttribute(PROPERTIES_RESULT_KEY);
					if (answer != null)
					{
						clear();
						return answer;
					}
					Thread.sleep(POLL_MILLIS);
				}
				Output.write("ExcaliburResponder: no answer to " + question, 3);
				clear();
			}
			catch (IllegalStateException e)
			{
				// the session was invalidated while waiting
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				clear();
			}
			return null;
		}
	}

	private void clear()
	{
		try
		{
			_session.removeAttribute(RESULT_KEY);
			_session.removeAttribute(PROPERTIES_RESULT_KEY);
			_session.removeAttribute(REQUEST_KEY);
			_session.removeAttribute(NEW_RESPOND_KEY);
		}
		catch (IllegalStateException e)
		{
			// the session has ended
		}
	}
}
