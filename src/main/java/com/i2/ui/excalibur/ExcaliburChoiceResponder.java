package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDCFChoiceRequest;
import com.i2.explore.xdapi.XDCFRequest;
import com.i2.explore.xdapi.XDException;

import javax.servlet.http.HttpSession;
import java.util.Arrays;

/**
 * Asks the user to pick one of the choices of a server callback (XDCFChoiceRequest) through the
 * browser. The answer is the index of the choice (from 0) or the choice itself; no answer, or an
 * unknown one, leaves nothing selected.
 */
public class ExcaliburChoiceResponder extends ExcaliburAlertResponder
{
	public ExcaliburChoiceResponder(HttpSession session)
	{
		super(session);
	}

	public void respond(XDCFRequest request) throws XDException
	{
		XDCFChoiceRequest choiceRequest = (XDCFChoiceRequest) request;
		String[] choices = choiceRequest.getChoices();
		String answer = ask("choice", choiceRequest.getMessage(), choices, null);
		int selected = -1;
		if (answer != null)
		{
			answer = answer.trim();
			try
			{
				int index = Integer.parseInt(answer);
				if (index >= 0 && index < choices.length && !Arrays.asList(choices).contains(answer))
				{
					selected = index;
				}
				else
				{
					throw new NumberFormatException(answer);
				}
			}
			catch (NumberFormatException e)
			{
				for (int i = 0; i < choices.length; i++)
				{
					if (answer.equals(choices[i]))
					{
						selected = i;
						break;
					}
				}
			}
		}
		choiceRequest.setSelectedIndex(selected);
	}
}
