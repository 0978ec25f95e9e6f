/*
 * Answers progress-bar polls by writing the session's "progressbarvalue" string as the raw
 * response body, or "error" when there is no session or no value; POST takes the same path as GET.
 */
package com.i2.ui.servlet;

import com.i2.ui.utils.Output;

import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/************************************************
 * Servlet for fetching value of Progress bar from the session
 *
 *
 */

public class ProgressServlet extends HttpServlet {
	
	int counter = 1;

    public void doGet (final HttpServletRequest req,final HttpServletResponse res) {
    	Output.write("In com.i2.ui.servlet.ProgressServlet.doGet()");
        try {
	        // getSession(false) keeps a poll from creating a new session; without one the reply is
	        // "error".
	        HttpSession session = req.getSession(false);
			OutputStream out = res.getOutputStream();
			if (session != null) {
				String progressvalue = (String) session.getAttribute("progressbarvalue");
				Output.write(" value of progressvalue  is " + progressvalue, 1);
	        	if(progressvalue != null && !(progressvalue.equals(""))){
		        	out.write(progressvalue.getBytes());
		        	// The terminal values "done" and "error" are removed once sent, so later polls
		        	// find no value and get "error" until a new value is stored.
		        	if(progressvalue.equals("done") || progressvalue.equals("error")){
		        		Output.write(" abut to clear from session");
						session.removeAttribute("progressbarvalue");
		        	}
	        	}else{
		         	out.write("error".getBytes());
	        	}
			}else{
				Output.write(" session is null");
				out.write("error".getBytes());
			}

			out.close();
		
		} catch (Exception e) {
			Output.write("com.i2.ui.srm.ProgressServlet.doGet()", e.getLocalizedMessage(), 2);
			e.printStackTrace();
		}
		
    }

    public void doPost (HttpServletRequest req, HttpServletResponse res) {

        doGet (req, res);
    }

 
}
