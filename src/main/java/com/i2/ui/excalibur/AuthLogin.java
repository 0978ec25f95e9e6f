/*
 * Builds the XML for a login page from the authentication callbacks of a CISLoginContext, then
 * performs the login and logout that go with it. loadLoginInfo asks a fresh context for callbacks:
 * with none, only the auth type and the DB label list are added; otherwise an inputs element holds
 * one input or select per recognised callback, followed by the DB labels. loginUser builds its own
 * context, logs in, takes the user name from the subject's principals, opens a connection for the
 * submitted dblabel and stores the context in the session under SRM_CIS_LOGIN_CONTEXT. cleanUp
 * reads that attribute back and logs out before the inherited clean up runs.
 */
package com.i2.ui.excalibur;

import com.i2.cis.api.security.auth.CISPrincipal;
import com.i2.cis.api.security.auth.callback.ChoiceParameterCallback;
import com.i2.cis.api.security.auth.callback.NameParameterCallback;
import com.i2.cis.api.security.auth.callback.PasswordParameterCallback;
import com.i2.cis.api.security.auth.callback.TextInputParameterCallback;
import com.i2.cis.api.security.auth.login.CISLoginContext;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.exception.LoginException;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UIPropertyManager;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provides easy access for Authentication Login.
 */
public class AuthLogin extends Login {

	/**
	 * Leaves authType as the superclass sets it; use the String constructor to choose the type.
	 */
	public AuthLogin() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param loginType
	 *            String
	 */
	public AuthLogin(String loginType) {
		// The superclass no-arg constructor still runs implicitly before this assignment to the
		// inherited field.
		this.authType = loginType;
	}

	/**
	 * Loads the login information
	 * 
	 * @param request
	 *            PageRequest
	 * @exception LoginException
	 */
	public void loadLoginInfo(PageRequest request) throws LoginException {
		Output.write("In AuthLogin.loadLoginInfo() :: ");

		// Any failure, including building the context, is rethrown as a LoginException carrying
		// the same localized message.
		try {
			HttpServletRequest req = request.getServletRequest();
			HttpServletResponse res = request.getServletResponse();

			// initialize the login context before getting the callbacks
			CISLoginContext cisloginContext = null;
			// A new context is built on every call from the current servlet request and response;
			// loginUser builds its own rather than reusing this one.
			cisloginContext = new CISLoginContext("SRM", req, res);

			Output.write(
					"In AuthLogin.loadLoginInfo() :: cisloginContext is : "
							+ cisloginContext);

			// Set before getAuthCallbacks so the request's locale is in effect when the callbacks
			// are produced.
			cisloginContext.setClientLocale(req.getLocale());
			Callback[] callbacks = cisloginContext.getAuthCallbacks();

			// Only a null array takes this branch; an empty array goes to the custom page and
			// yields an empty inputs element followed by the DB labels.
			if (callbacks == null) {
				Output.write(
						"In AuthLogin.loadLoginInfo() :: callback is null");
				doDBLabelORRedirection(request);
			} else {

				Output.write(
						"In AuthLogin.loadLoginInfo() :: length of callbacks is "
								+ callbacks.length);
				// write customized Login page for the auth type
				doCustomizedLoginPage(request, callbacks);
			}

		} catch (Exception e) {
			// Logging happens only in debug mode, but the exception is rethrown either way.
			if (Output.Debug)
				Output.write("com.i2.ui.srm.AuthLogin.loadLoginInfo()",
						e.getLocalizedMessage(), 4);
			throw new LoginException(e, e.getLocalizedMessage());
		}
	}

	/**
	 * Adds XML for part of the Login Page, i.e. the auth type and a
	 * choice list of dblabels.
	 * 
	 * @param request
	 *            PageRequest
	 * @exception LoginException
	 *                if the XML could not be added.
	 */
	protected void doDBLabelORRedirection(PageRequest request)
			throws LoginException {
		Output.write("In AuthLogin.doDBLabelORRedirection() :: ");
		try {

			// A null result would fail on size() below and surface as a LoginException.
			Vector dblabels = getDBLabels(request);

			Output.write(
					"In AuthLogin.DBLabelORRedirection() :: size of dblabels is : "
							+ dblabels.size());
			// add the auth type and the dblabel list
			addXMLForAuthType(request);

			// Added after the auth type, so the XML holds the auth type first and then the label
			// list.
			addXMLForDBLabels(request, dblabels);

		} catch (Exception e) {
			if (Output.Debug)
				Output.write(
						"com.i2.ui.srm.AuthLogin.doDBLabelORRedirection()",
						e.getLocalizedMessage(), 4);
			throw new LoginException(e, e.getLocalizedMessage());
		}

	}

	/**
	 * Constructs the required URL for redirecting the request
	 * 
	 * @param request
	 *            PageRequest
	 * @param dblabel
	 *            String
	 * @exception Exception
	 */
	protected String constructRedirectionURL(PageRequest request, String dblabel)
			throws Exception {

		// With base URL B and SRM.HOMEPAGE set to Home, the result is
		// B?page=LoginPage&firstpage=Home&CheckEntry=valid&SEQNO=1&REQTYPE=LOGIN&isoLanguage=en&isoCountry=US&EVENT=login.
		String baseURL = UIHelper.getBaseURL(request);
		Output.write(
				"In AuthLogin.constructRedirectionURL() :: baseURL is : "
						+ baseURL);
		String firstpage = UIPropertyManager.getProperties().getString(
				"SRM.HOMEPAGE");

		Output.write(
				"In AuthLogin.constructRedirectionURL() :: firstpage after login is : "
						+ firstpage);

		// Every parameter but firstpage is fixed; the language and country are always en and US
		// whatever the request's locale, and the homepage value is inserted as read.
		StringBuffer queryString = new StringBuffer();
		queryString.append("?page=LoginPage");
		queryString.append("&firstpage=" + firstpage);

		queryString.append("&CheckEntry=valid");

		queryString.append("&SEQNO=1");

		queryString.append("&REQTYPE=LOGIN");

		queryString.append("&isoLanguage=en");

		queryString.append("&isoCountry=US");

		queryString.append("&EVENT=login");

		String redirectURL = baseURL + queryString.toString();

		return redirectURL;

	}

	/**
	 * Element and attribute names shared by the XML builders below; the two FIELD_TYPE values go
	 * into an input's type attribute.
	 */
	public static String TEXT_FIELD_TYPE = "text";
	public static String PASSWORD_FIELD_TYPE = "password";
	public static String INPUTS = "inputs";
	public static String INPUT = "input";
	public static String TYPE = "type";
	public static String SELECT = "select";
	public static String SIZE = "size";
	public static String MULTIPLE = "multiple";
	public static String OPTION = "option";
	public static String VALUE = "value";
	public static String SELECTED = "selected";
	public static String NAME = "name";
	public static String LABEL = "label";

	/**
	 * Outputs the custom Login page.
	 * 
	 * @param request
	 *            PageRequest
	 * @param callbacks
	 *            Callback[]
	 * @exception LoginException
	 */

	protected void doCustomizedLoginPage(PageRequest request,
			Callback[] callbacks) throws LoginException {
		Output.write("In AuthLogin.doCustomizedLoginPage() :: ");
		try {

			// Output order is the auth type, then the optional inputs block, then the DB labels.
			addXMLForAuthType(request);
			XMLData xmlData = request.getXMLData();

			// loadLoginInfo never passes null here; with null, the inputs block is left out but
			// the DB labels are still added.
			if (callbacks != null) {
				PasswordParameterCallback passwordParameterCallback = null;
				NameParameterCallback nameParameterCallback = null;
				TextInputParameterCallback textInputParameterCallback = null;
				ChoiceParameterCallback choiceParameterCallback = null;
				// Reused across iterations and overwritten by each matching branch.
				String label = "";
				String name = "";

				xmlData.addStartTag(INPUTS);

				// Fields appear in the callbacks' array order; a callback of any other type is
				// skipped and adds nothing.
				for (int i = 0; i < callbacks.length; ++i) {
					if (callbacks[i] instanceof PasswordParameterCallback) {
						passwordParameterCallback = (PasswordParameterCallback) callbacks[i];
						// The prompt comes from the JAAS callback type and becomes the label; the
						// parameter name becomes the form field name.
						label = ((PasswordCallback) passwordParameterCallback)
								.getPrompt();
						name = passwordParameterCallback.getParameterName();
						addInputField(xmlData, label, PASSWORD_FIELD_TYPE,
								name);
					} else if (callbacks[i] instanceof NameParameterCallback) {
						nameParameterCallback = (NameParameterCallback) callbacks[i];
						label = ((NameCallback) nameParameterCallback)
								.getPrompt();
						name = nameParameterCallback.getParameterName();
						addInputField(xmlData, label, TEXT_FIELD_TYPE, name);
					} else if (callbacks[i] instanceof TextInputParameterCallback) {
						textInputParameterCallback = (TextInputParameterCallback) callbacks[i];
						label = ((TextInputCallback) textInputParameterCallback)
								.getPrompt();
						name = textInputParameterCallback.getParameterName();
						addInputField(xmlData, label, TEXT_FIELD_TYPE, name);
					} else if (callbacks[i] instanceof ChoiceParameterCallback) {
						choiceParameterCallback = (ChoiceParameterCallback) callbacks[i];
						// The whole select element, options included, is written by
						// addSelectField.
						addSelectField(xmlData, choiceParameterCallback);

					}
				}
				xmlData.addEndTag(INPUTS);
			}

			// Reached whether or not callbacks were given, so the label list always follows the
			// inputs.
			Vector dblabels = getDBLabels(request);

			addXMLForDBLabels(request, dblabels);

		} catch (Exception e) {
			if (Output.Debug)
				Output.write("com.i2.ui.srm.AuthLogin.doCustomizedLoginPage()",
						e.getLocalizedMessage(), 4);
			throw new LoginException(e, e.getLocalizedMessage());
		}
	}

	/**
	 * Adds an input tag built from the passed values
	 * 
	 * @param xmlData
	 *            XMLData
	 * @param label
	 *            String
	 * @param type
	 *            String
	 * @param name
	 *            String
	 */
	protected void addInputField(XMLData xmlData, String label, String type,
			String name) {

		Output.write("In AuthLogin.addInputField() :: label:type:name::" + label
				+ ":" + type + ":" + name);
		// Null values simply drop their attribute; label User, type text and name uid give an
		// input with all three attributes and no body.
		Hashtable tableAttrs = new Hashtable();
		if (name != null)
			tableAttrs.put(NAME, name);

		if (type != null)
			tableAttrs.put(TYPE, type);

		if (label != null)
			tableAttrs.put(LABEL, label);

		xmlData.addStartTag(INPUT, tableAttrs);
		xmlData.addEndTag(INPUT);

	}

	/**
	 * Adds a select tag with an option for each choice of the callback
	 * 
	 * @param xmlData
	 *            XMLData
	 * @param choiceParameterCallback
	 *            ChoiceParameterCallback
	 */
	protected void addSelectField(XMLData xmlData,
			ChoiceParameterCallback choiceParameterCallback) {

		// A null callback adds nothing, not even an empty select.
		if (choiceParameterCallback == null)
			return;

		String label = ((ChoiceCallback) choiceParameterCallback).getPrompt();
		String name = choiceParameterCallback.getParameterName();

		Output.write("In AuthLogin.addSelectField() :: label:name::" + label
				+ ":" + name);

		Hashtable tableAttrs = new Hashtable();

		if (name != null)
			tableAttrs.put(NAME, name);

		if (label != null)
			tableAttrs.put(LABEL, label);

		// Size counts null choices too: four choices with one null give size 4 but only three
		// options.
		if (((ChoiceCallback) choiceParameterCallback).allowMultipleSelections()) {
			int size = ((ChoiceCallback) choiceParameterCallback).getChoices().length;
			tableAttrs.put(SIZE, size + "");
			tableAttrs.put(MULTIPLE, "true");
		}

		// The start tag is written before the map is cleared, so the same Hashtable can be reused
		// for each option's attributes.
		xmlData.addStartTag(SELECT, tableAttrs);
		tableAttrs.clear();

		String[] choices = ((ChoiceCallback) choiceParameterCallback)
				.getChoices();

		// Skipping a null keeps i as the original index, so selected indexes stay aligned: choices
		// a, null, b with selected index 2 mark b.
		for (int i = 0; i < choices.length; i++) {
			if (choices[i] == null)
				continue;

			if (isSelected(choiceParameterCallback, i)) {
				tableAttrs.put(SELECTED, "true");
			}

			// The choice string is both the option's value attribute and its text.
			tableAttrs.put(VALUE, choices[i]);
			xmlData.addString(OPTION, choices[i], tableAttrs);
			// Cleared so a selected flag from one option does not carry over to the next.
			tableAttrs.clear();
		}

		Output.write(
				"In AuthLogin.addSelectField() :: done adding the Select tag");
		xmlData.addEndTag(SELECT);

	}

	/**
	 * Tells whether the choice at the given index is selected
	 * 
	 * @param choiceParameterCallback
	 *            ChoiceParameterCallback
	 * @param cnt
	 *            int
	 * @return boolean
	 */
	protected boolean isSelected(
			ChoiceParameterCallback choiceParameterCallback, int cnt) {

		// The selected indexes are re-read on every call and scanned linearly, so a select costs
		// choices times selections.
		int[] indexes = ((ChoiceCallback) choiceParameterCallback)
				.getSelectedIndexes();

		boolean selected = false;

		// A null index array ends the loop at once, so nothing is marked selected.
		for (int j = 0; indexes != null && j < indexes.length; j++) {
			if (cnt == indexes[j]) {
				selected = true;
				break;
			}

		}

		return selected;

	}

	/**
	 * Does the internal JAAS login
	 * 
	 * @param request
	 *            PageRequest
	 */
	public void loginUser(PageRequest request) {
		Output.write("In AuthLogin.loginUser() :: ");

		XDConnection conn = null;
		try {
			HttpServletRequest req = request.getServletRequest();
			HttpServletResponse res = request.getServletResponse();

			// initialize the login context before logging in
			CISLoginContext cisloginContext = null;
			// This context is separate from the one loadLoginInfo used; the form values it needs
			// come from the current request.
			cisloginContext = new CISLoginContext("SRM", req, res);

			Output.write(
					"In AuthLogin.loginUser() :: cisloginContext is : "
							+ cisloginContext);

			cisloginContext.setClientLocale(req.getLocale());

			// A failed authentication throws here and ends in the catch block, so no connection is
			// made and nothing is stored.
			cisloginContext.login();

			Subject subject = cisloginContext.getSubject();

			String userName = getUserName(subject);
			// No password is passed on; createXDConnection receives only the user name taken from
			// the subject.
			String password = null;
			// Read from the submitted form parameter dblabel.
			String dblabel = request.getParameter("dblabel");

			Output.write(
					"In AuthLogin.loginUser() :: userName:dblabel:: " + userName
							+ ":" + dblabel);

			XDConfigEntry configEntry = getConfig(dblabel);
			conn = createXDConnection(request, configEntry, userName,
					password);
			// Saved only after the connection is created, so a failed login leaves no context for
			// cleanUp to log out.
			request.setSessionAttribute("SRM_CIS_LOGIN_CONTEXT",
					cisloginContext);

		} catch (Exception e) {
			// The failure is not rethrown; an abort message is set instead, falling back to the
			// localized ERROR_FOR_AUTH text when the exception has no message.
			String alertMsg = e.getLocalizedMessage();
			if (alertMsg == null)
				alertMsg = LocalizationHelper.getLocalizedAlertMessage(request,
						"Excalibur.LoginComponent.ERROR_FOR_AUTH");
			if (Output.Debug)
				Output.write("com.i2.ui.excalibur.AuthLogin.loginUser()",
						alertMsg, 4);
			e.printStackTrace();
			UIHelper.setAbortLogin(request, alertMsg);
			conn = null;
		}

	}

	/**
	 * Returns the user name from the Subject passed
	 * 
	 * @param subject
	 *            Subject
	 * @return String
	 */
	protected String getUserName(Subject subject) throws LoginException {
		Output.write("In AuthLogin.getUserName() :: ");
		String userName = null;
		try {
			Set authPrincipals = subject.getPrincipals();

			// With no principal set the user name stays null.
			if (authPrincipals == null)
				return userName;

			Iterator iter = authPrincipals.iterator();
			CISPrincipal prin = null;
			// Every principal is read and the last one in the set's iteration order wins; an empty
			// set gives null, and a principal that is not a CISPrincipal raises
			// ClassCastException, rethrown as LoginException.
			while (iter.hasNext()) {
				prin = (CISPrincipal) iter.next();
				userName = prin.getName();
			}

		} catch (Exception e) {
			if (Output.Debug)
				Output.write("com.i2.ui.srm.AuthLogin.getUserName()",
						e.getLocalizedMessage(), 4);
			throw new LoginException(e, e.getLocalizedMessage());
		}

		Output.write("In AuthLogin.getUserName() :: userName is:  " + userName);
		return userName;
	}

	/**
	 * Logs out the stored loginContext and does the base clean up
	 * 
	 * @param request
	 *            PageRequest
	 * @exception LoginException
	 */
	public void cleanUp(PageRequest request) throws LoginException {
		Output.write("In AuthLogin.cleanUp() :: ");
		try {
			// Null when loginUser never completed for this session, in which case only the base
			// clean up runs.
			CISLoginContext cisloginContext = (CISLoginContext) request
					.getSessionAttribute("SRM_CIS_LOGIN_CONTEXT");

			Output.write(
					"In AuthLogin.cleanUp() :: cisloginContext is : "
							+ cisloginContext);

			if (cisloginContext != null) {
				// If logout throws, the inherited clean up is skipped and the error is rethrown as
				// a LoginException.
				cisloginContext.logout();
			}
			super.cleanUp(request);

		} catch (Exception e) {
			if (Output.Debug)
				Output.write("com.i2.ui.srm.AuthLogin.cleanUp()",
						e.getLocalizedMessage(), 4);
			throw new LoginException(e, e.getLocalizedMessage());
		}
	}

}
