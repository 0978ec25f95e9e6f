/*
 * Drives the alert administration pages over HTTP as a logged-in browser would, through WebApp
 * sessions for admin and testuser. Each page carries a STATE number that state extracts, and later
 * requests of that page send it back. The wizard moves from definition through notificationmsg,
 * condition and permissions to subscriptions by posting EVENT=nextstep with the current STEP, and
 * finish ends it with a redirect. One test defines an alert, reopens it and lets testuser
 * subscribe; the other saves a timer alert and edits housekeeping schedules.
 */
package com.i2.ui.corealerts.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The administrator's alert pages, through the running web app: the alert wizard
 * (AlertConfigurationPage) defines alerts, a user subscribes to one on the alert home page, and
 * the housekeeping page changes the schedule of a timer agent.
 */
public class AlertConfigurationTest
{
	@Test
	public void alertIsDefinedAndSubscribedTo() throws Exception
	{
		WebApp admin = new WebApp();
		admin.login("admin", "admin");
		String page = admin.get("xslt?page=AlertConfigurationPage&EVENT=load&invokerPage=AlertHomePage");
		// This STATE is sent with every step below, so all the posts act on the same wizard.
		String state = state(page);

		// The first step checks the name.
		page = definitionStep(admin, state, "", "changeevent");
		// An empty name keeps the wizard on the definition step with an error, and the next post
		// shows that a name already in use is refused too.
		assertTrue(page, page.contains("<p class=\"error\">Enter a name for the alert.</p>"));
		assertTrue(page, page.contains("name=\"STEP\" value=\"definition\""));
		page = definitionStep(admin, state, "AC motor price changed", "changeevent");
		assertTrue(page, page.contains("An alert of this name exists already: AC motor price changed"));

		// Alert: name, class, classification (whose action is renamed on the way)
		page = definitionStep(admin, state, "AC motor expensive", "changeevent", "SELECTED_CLASSIF", "0",
				"CLASSIF_ACTION_NAME_0", "Open");
		// The extra pairs chose classification 0 and renamed its action to Open. The wizard now
		// stands on the message step and lists the class's properties with their DB names, which
		// the message placeholders and the conditions use.
		assertTrue(page, page.contains("name=\"STEP\" value=\"notificationmsg\""));
		assertTrue(page, page.contains("<td>List Price</td><td>S_MOT_PRICE</td>"));
		// Message
		page = admin.post("xslt", "page", "AlertConfigurationPage", "STATE", state, "STEP", "notificationmsg", "EVENT",
				"nextstep", "NOTIFICATION_MSG", "Motor ${S_MOT_PART_NUMBER} now costs ${S_MOT_PRICE}");
		assertTrue(page, page.contains("name=\"STEP\" value=\"condition\""));
		// Condition: two simple ones and both together
		condition(admin, state, "S_MOT_PRICE", "GREATER", "500");
		condition(admin, state, "S_MOT_POWER", "GREATER_EQUAL", "1.5");
		page = admin.post("xslt", "page", "AlertConfigurationPage", "STATE", state, "EVENT", "create", "CONDITION_TYPE",
				"compound", "LHS", "0", "RHS", "1", "OPERATOR", "AND");
		assertTrue(page, page.contains("<td>retValue = S_MOT_PRICE &gt; 500</td>"));
		assertTrue(page, page.contains("<td>2</td>"));
		admin.get("xslt?page=AlertConfigurationPage&STATE=" + state + "&EVENT=save&CONDITION_ID=2");
		page = admin.post("xslt", "page", "AlertConfigurationPage", "STATE", state, "STEP", "condition", "EVENT", "nextstep",
				"FORM_NAME", "");
		// Permissions, subscriptions
		assertTrue(page, page.contains("name=\"STEP\" value=\"permissions\""));
		// PERMITTED_GROUPS is sent once per group, so both groups may subscribe.
		page = admin.post("xslt", "page", "AlertConfigurationPage", "STATE", state, "STEP", "permissions", "EVENT",
				"nextstep", "PERMITTED_GROUPS", "USERS", "PERMITTED_GROUPS", "ADMINISTRATORS");
		assertTrue(page, page.contains("name=\"STEP\" value=\"subscriptions\""));
		// finish answers with a 302 to the definitions view of the home page, which follow then
		// loads.
		admin.post("xslt", "page", "AlertConfigurationPage", "STATE", state, "STEP", "subscriptions", "EVENT", "finish",
				"FINISH_STEP", "subscriptions", "SUBSCRIBED_USERS", "admin");
		assertEquals(302, admin.status);
		assertTrue(admin.location, admin.location.endsWith("xslt?page=AlertHomePage&EVENT=changeview&VIEW=definition"));
		String definitions = admin.follow();
		assertTrue(definitions, definitions.contains("<td>AC motor expensive</td>"));

		// Opened again, the wizard shows what was saved.
		page = admin.get("xslt?page=AlertConfigurationPage&EVENT=load&EDIT_DEFINITION=true&ALERT_NAME=0_AC+motor+expensive");
		assertTrue(page, page.contains("name=\"classlabel\" value=\"Motor, AC\""));
		assertTrue(page, page.contains("name=\"SELECTED_CLASSIF\" value=\"0\" checked"));
		assertTrue(page, page.contains("name=\"CLASSIF_ACTION_NAME_0\" value=\"Open\""));
		String edit = state(page);
		page = admin.post("xslt", "page", "AlertConfigurationPage", "STATE", edit, "EVENT", "nextstep");
		assertTrue(page, page.contains(">Motor ${S_MOT_PART_NUMBER} now costs ${S_MOT_PRICE}</textarea>"));
		// Three more nextstep posts lead from the message through condition and permissions to the
		// subscriptions step, where admin is still checked.
		for (int i = 0; i < 3; i++)
			page = admin.post("xslt", "page", "AlertConfigurationPage", "STATE", edit, "EVENT", "nextstep");
		assertTrue(page, page.contains("name=\"SUBSCRIBED_USERS\" value=\"admin\" checked>"));

		// testuser (group USERS) may subscribe to it.
		WebApp user = new WebApp();
		user.login("testuser", "testuser");
		String subs = user.get("xslt?page=AlertHomePage&EVENT=load&VIEW=subscription");
		String userState = state(subs);
		assertTrue(subs, subs.contains("EVENT=subscribe&amp;SELECTED_SUB=AC motor expensive"));
		subs = user.get("xslt?page=AlertHomePage&STATE=" + userState + "&EVENT=subscribe&SELECTED_SUB=");
		assertTrue(subs, subs.contains("<p class=\"error\">Select one or more alerts to subscribe to.</p>"));
		// After subscribing, testuser sees an unsubscribe link for the new alert next to the one
		// for the alert already subscribed.
		subs = user.get("xslt?page=AlertHomePage&STATE=" + userState + "&EVENT=subscribe&SELECTED_SUB=AC+motor+expensive");
		assertTrue(subs, subs.contains("EVENT=unsubscribe&amp;SELECTED_SUB=AC motor expensive"));
		assertTrue(subs, subs.contains("EVENT=unsubscribe&amp;SELECTED_SUB=AC motor price changed"));

		// Subscribing from a page opened before admin deleted the alert
		String defs = admin.get("xslt?page=AlertHomePage&EVENT=load&VIEW=definition");
		// Definition rows are valued as digits, an underscore and the alert name, and the captured
		// value is what trydefdelete expects. The delete goes through here, so testuser's page,
		// whose STATE dates from before it, fails to save the subscription.
		Matcher row = Pattern.compile("value=\"([0-9]+_AC motor expensive)\"").matcher(defs);
		assertTrue(defs, row.find());
		admin.post("xslt", "page", "AlertHomePage", "STATE", state(defs), "EVENT", "trydefdelete", "selected_row", row.group(1));
		subs = user.get("xslt?page=AlertHomePage&STATE=" + userState + "&EVENT=subscribe&SELECTED_SUB=AC+motor+expensive");
		assertTrue(subs, subs.contains("<p class=\"error\">The subscription could not be saved: 'AC motor expensive'</p>"));
	}

	@Test
	public void timerAlertAndHousekeepingSchedules() throws Exception
	{
		WebApp admin = new WebApp();
		admin.login("admin", "admin");
		String page = admin.get("xslt?page=AlertConfigurationPage&EVENT=load&invokerPage=AlertHomePage");
		String state = state(page);
		// A timer alert, saved from its first step: its timer agent bears its name.
		definitionStep(admin, state, "Weekly motor check", "timer", "TIMER_HOUR", "6", "TIMER_MINUTE", "30",
				"TIMER_DAY_OF_WEEK", "2");
		// The definition step above, with timer type, hour, minute and day of week, gives the
		// alert its timer agent. finish at the message step saves it without any condition.
		admin.post("xslt", "page", "AlertConfigurationPage", "STATE", state, "STEP", "notificationmsg", "EVENT", "finish",
				"FINISH_STEP", "notificationmsg", "NOTIFICATION_MSG", "Check the motors");
		assertEquals(302, admin.status);
		// Opened again, the wizard shows its schedule.
		page = admin.get("xslt?page=AlertConfigurationPage&EVENT=load&EDIT_DEFINITION=true&ALERT_NAME=0_Weekly+motor+check");
		assertTrue(page, page.contains("name=\"TIMER_HOUR\" value=\"6\""));
		assertTrue(page, page.contains("name=\"TIMER_DAY_OF_WEEK\" value=\"2\""));

		// The housekeeping page lists the purge jobs and the new alert's timer agent by name. The
		// captured OBJ_ID opens that agent with the schedule set in the wizard.
		String housekeeping = admin.get("xslt?page=HouseKeepingEditPage");
		assertTrue(housekeeping, housekeeping.contains(">Purge Alert Archive</a>"));
		assertTrue(housekeeping, housekeeping.contains(">Purge Alert Log</a>"));
		Matcher m = Pattern.compile("OBJ_ID=([0-9]+)\">Weekly motor check</a>").matcher(housekeeping);
		assertTrue(housekeeping, m.find());
		page = admin.get("xslt?page=HouseKeepingEditPage&OBJ_ID=" + m.group(1));
		assertTrue(page, page.contains("<td>Hour</td><td>6</td>"));
		assertTrue(page, page.contains("<td>Day of Week</td><td>2</td>"));

		// The schedule of a housekeeping job
		page = admin.get("xslt?page=HouseKeepingEditPage&OBJ_ID=90003");
		state = state(page);
		page = admin.post("xslt", "page", "HouseKeepingEditPage", "STATE", state, "EVENT", "modify", "FREQUENCY", "weekly",
				"TIMER_DAY", "3", "TIMER_HOUR", "4", "TIMER_MINUTE", "15", "TIMER_START_TIME", "03/01/2025",
				"TIMER_EMAILSTATUS", "ALWAYS", "TIMER_STATUS", "ACTIVE");
		assertTrue(page, page.contains("<p class=\"alert\">The housekeeping schedule was saved.</p>"));
		assertTrue(page, page.contains("<td>Day of Week</td><td>3</td>"));
		assertTrue(page, page.contains("<td>Hour</td><td>4</td>"));
		assertTrue(page, page.contains("<td>Status</td><td>ACTIVE</td>"));
		assertTrue(page, page.contains("<td>Start</td><td>03/01/2025 00:00:00</td>"));
		assertTrue(page, page.contains("<td>Send E-Mail</td><td>ALWAYS</td>"));

		// A date not in the locale's format is refused.
		page = admin.post("xslt", "page", "HouseKeepingEditPage", "STATE", state, "EVENT", "modify", "FREQUENCY", "weekly",
				"TIMER_START_TIME", "2025-03-01", "TIMER_EMAILSTATUS", "");
		// The refused post leaves the start shown before, so a failed parse saves nothing of that
		// field.
		assertTrue(page, page.contains("Unparseable date: \"2025-03-01\""));
		assertTrue(page, page.contains("<td>Start</td><td>03/01/2025 00:00:00</td>"));
	}

	/** Sends the wizard's first step and goes on (nextstep); more fields may follow. */
	private static String definitionStep(WebApp b, String state, String name, String type, String... more)
		throws Exception
	{
		// The fixed pairs come first and the caller's pairs are appended, so more must hold names
		// and values alternately.
		String[] fields = { "page", "AlertConfigurationPage", "STATE", state, "STEP", "definition", "EVENT", "nextstep",
				"NAME", name, "ALERT_TYPE", type, "classlabel", "Motor, AC" };
		String[] all = new String[fields.length + more.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return b.post("xslt", all);
	}

	/** Adds a simple condition: a property compared with a constant. */
	private static void condition(WebApp b, String state, String property, String operator, String value)
		throws Exception
	{
		String page = b.post("xslt", "page", "AlertConfigurationPage", "STATE", state, "EVENT", "create", "CONDITION_TYPE",
				"simple", "LHS", property, "PREEDITLHS", "false", "OPERATOR", operator, "RHS", value, "ISCONSTANT", "true",
				"ISVARIABLE", "false", "ISATTRIBUTE", "false", "PREEDITRHS", "false");
		assertTrue(page, page.contains(property));
	}

	private static String state(String html)
	{
		// Matches STATE either as a hidden field (STATE" value="n) or as a URL parameter (STATE=n)
		// and takes the first. A page with neither fails the test at once.
		Matcher m = Pattern.compile("STATE(?:\" value=\"|=)([0-9]+)").matcher(html);
		if (!m.find())
			throw new IllegalStateException("No STATE in " + html);
		return m.group(1);
	}
}
