/*
 * Relays responder traffic through session attributes as plain text. A request with "key" echoes
 * the session attribute named by it. Without "key", an "answer" parameter is stored as
 * "Excalibur.Responder.Result" and echoed back. Otherwise an
 * "Excalibur.Responder.Properties.Result" parameter is stored and "done" returned. A missing
 * session or value yields "error".
 */
package com.i2.ui.servlet;

import com.i2.ui.utils.Output;

import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/************************************************
 * Servlet for exchanging responder requests and answers through the session
 *
 *
 */
public class ResponderServlet extends HttpServlet {
	public void doGet(final HttpServletRequest req, final HttpServletResponse res) {
		if (Output.Debug) {
			Output.write("In com.i2.ui.servlet.ResponderServlet.doGet()", 5);
		}
		try {
			HttpSession session = req.getSession(false);
			res.setContentType("text/plain");
			OutputStream out = res.getOutputStream();
			if (session != null) {
				String requestKey = req.getParameter("key");

				Output.write(" value of requestKey  is " + requestKey, 5);

				// Parameters are checked in a fixed order (key, then answer, then properties), and
				// only the first one present is acted on.
				if (requestKey == null) {
					String answer = req.getParameter("answer");
					if (answer == null) {
						String properties = req.getParameter("Excalibur.Responder.Properties.Result");
						if (properties == null) {
							out.write("error".getBytes());
						} else {
							session.setAttribute("Excalibur.Responder.Properties.Result", properties);
							out.write("done".getBytes());
						}
					} else {
						session.setAttribute("Excalibur.Responder.Result", answer);
						out.write(answer.getBytes());
					}
				} else {
					String newRequest = (String) session.getAttribute(requestKey);

					Output.write(" value of the key  is " + newRequest, 5);

					if (newRequest != null && !(newRequest.equals(""))) {
						out.write(newRequest.getBytes());
						// Removal depends on the value, not the key: only the attribute named
						// "Excalibur.Responder.newRespond" is dropped. When the key is that same
						// name, the pending request is delivered once.
						if (newRequest.equals("Excalibur.Responder.newRespond")) {
							Output.write(".............................. in ExcaliburChoiceResponder: RESPONDER_QUERY_NEW removed", 5);
							session.removeAttribute("Excalibur.Responder.newRespond");
						}
					} else {
						out.write("error".getBytes());
					}
				}
			} else {
				Output.write(" session is null", 5);
				out.write("error".getBytes());
			}

			out.close();
		} catch (Exception e) {
			Output.write("com.i2.ui.srm.ProgressServlet.doGet()", e.getMessage(), 2);
			e.printStackTrace();
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) {
		doGet(req, res);
	}
}
