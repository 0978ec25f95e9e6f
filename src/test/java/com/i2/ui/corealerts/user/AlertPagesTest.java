/*
 * Exercises a user's alert pages over HTTP with WebApp sessions, plus a direct data-layer
 * connection where many subscriptions are needed. Pages carry a STATE number that state pulls out
 * and later requests send back, and inbox rows are addressed by selected_row values found with
 * selectedRow and logIds. Tests that change admin's inbox first get their own entries from
 * copySeedAlertToAdmin, which has testuser forward the seed alert to admin and returns the new log
 * ids by comparing admin's inbox before and after. sendForward posts the multipart forward form,
 * and a local GreenMail SMTP server catches forwarded mail.
 */
package com.i2.ui.corealerts.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefManager;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.axapi.AXSubscriptionManager;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDBInfoConfig;
import com.i2.explore.xdapi.XDManager;
import com.i2.ui.test.WebApp;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * The alert pages of a user, through the running web app: the alert home page with its inbox,
 * definitions and subscriptions views, an inbox entry's detail, archiving and deleting, the
 * archive, and forwarding alerts to other inboxes and by mail. The seed gives testuser one
 * delivered alert (log id 90017) of the alert "AC motor price changed"; the tests give admin
 * copies of it by forwarding and leave testuser's inbox as it was.
 */
public class AlertPagesTest
{
	/**
	 * The name and message of the seed alert; the message shows in inbox rows, the entry detail,
	 * the archive and forwarded mail.
	 */
	private static final String SEED_ALERT = "AC motor price changed";
	private static final String SEED_MESSAGE = "Price of MAC-1500 changed to 264.5";

	@Test
	public void homePageShowsInboxDefinitionsAndSubscriptions() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String inbox = b.get("xslt?page=AlertHomePage&EVENT=load");
		assertTrue(inbox, inbox.contains("<h2>Inbox</h2>"));
		// The seed entry appears as selected_row o_0_90017: row 0 of the inbox, log id 90017.
		assertTrue(inbox, inbox.contains("value=\"o_0_90017\""));
		assertTrue(inbox, inbox.contains("<td>" + SEED_MESSAGE + "</td>"));
		String state = state(inbox);

		// The same STATE switches the home page between its views with changeview.
		String definitions = b.get("xslt?page=AlertHomePage&STATE=" + state + "&EVENT=changeview&VIEW=definition");
		assertTrue(definitions, definitions.contains("<td>" + SEED_ALERT + "</td><td>The list price of an AC motor changed.</td>"));

		String subscriptions = b.get("xslt?page=AlertHomePage&STATE=" + state + "&EVENT=changeview&VIEW=subscription");
		assertTrue(subscriptions, subscriptions.contains("EVENT=unsubscribe&amp;SELECTED_SUB=" + SEED_ALERT));

		// A definition that has inbox entries is kept when deleted with trydefdelete.
		WebApp admin = new WebApp();
		admin.login("admin", "admin");
		String defs = admin.get("xslt?page=AlertHomePage&EVENT=load&VIEW=definition");
		// Admin's definitions page has its own STATE, and the row value is found by pattern
		// because its numeric prefix is matched rather than spelled out.
		String row = selectedRow(defs, "[0-9]+_" + Pattern.quote(SEED_ALERT));
		defs = admin.post("xslt", "page", "AlertHomePage", "STATE", state(defs), "EVENT", "trydefdelete", "selected_row", row);
		assertTrue(defs, defs.contains("The alert definition could not be deleted: "));
		assertTrue(defs, defs.contains("<td>" + SEED_ALERT + "</td>"));
	}

	@Test
	public void subscriptionsOnTwoPagesAreRemovedTogether() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		// Admin connects to the data layer directly, through the first configured database, to
		// create the alerts and subscriptions that the page then shows.
		XDDBInfoConfig db = (XDDBInfoConfig) XDManager.readDBInfoConfig(new XDConfigEntry(null, "")).elementAt(0);
		XDConnection conn = XDManager.createXDConnection(new XDConfigEntry(db.getDataBaseLabel(), ""), "admin", "admin");
		AXAlertDefManager defManager = AXFramework.createAXAlertDefManager(conn);
		AXSubscriptionManager subManager = AXFramework.createAXSubscriptionManager(conn);
		// The loop creates 26 alerts, Watch 10 to Watch 35, each with a testuser subscription.
		// With the seed's one that makes 27, more than a page of 25.
		try
		{
			// with the seed's subscription, 27: a page of 25 and a second page
			for (int i = 10; i < 36; i++)
			{
				AXAlertDefItem def = defManager.createAXAlertDefItem();
				def.setName("Watch " + i);
				def.setClassificationName("General");
				def.setTimerAgent(null);
				assertTrue(((AXPersistableItem) def).saveToDB());
				assertTrue(((AXPersistableItem) subManager.createAXSubscriptionByUserName("Watch " + i, "testuser", false)).saveToDB());
			}
			String page = b.get("xslt?page=AlertHomePage&EVENT=load");
			page = b.get("xslt?page=AlertHomePage&STATE=" + state(page) + "&EVENT=changeview&VIEW=subscription");
			// Several subscriptions go at once when their names are joined with a pipe and
			// URL-encoded. Here both ends of the range go, and Watch 11 stays.
			page = b.get("xslt?page=AlertHomePage&STATE=" + state(page) + "&EVENT=unsubscribe&SELECTED_SUB="
					+ URLEncoder.encode("Watch 35|Watch 10", "UTF-8"));
			assertTrue(page, page.contains("EVENT=unsubscribe&amp;SELECTED_SUB=Watch 11\""));
			assertFalse(page, page.contains("EVENT=unsubscribe&amp;SELECTED_SUB=Watch 35\""));
			assertFalse(page, page.contains("EVENT=unsubscribe&amp;SELECTED_SUB=Watch 10\""));
		}
		finally
		{
			// Runs even when an assertion fails: it removes all 26 definitions by name and closes
			// the connection last.
			for (int i = 10; i < 36; i++)
				((AXPersistableItem) defManager.getAlert("Watch " + i)).removeFromDB();
			conn.close();
		}
	}

	@Test
	public void inboxEntriesAreOpenedArchivedAndDeleted() throws Exception
	{
		WebApp admin = new WebApp();
		admin.login("admin", "admin");
		// Two fresh copies let one entry be archived and the other deleted while testuser's own
		// entry stays as it was.
		List copies = copySeedAlertToAdmin(admin, 2);
		String firstId = (String) copies.get(0);
		String secondId = (String) copies.get(1);
		String inbox = admin.get("xslt?page=AlertHomePage&EVENT=load");
		String state = state(inbox);
		String first = selectedRow(inbox, "o_[0-9]+_" + firstId);

		// Opening the detail marks the entry READ and shows the alert's message and the part
		// number of its motor.
		String detail = admin.get("xslt?page=InboxEntryDetailPage&EVENT=load&LOG_ID=" + firstId + "&invokerPage=AlertHomePage");
		assertTrue(detail, detail.contains("<h1>Alert " + SEED_ALERT + "</h1>"));
		assertTrue(detail, detail.contains("<td>Status</td><td>READ</td>"));
		assertTrue(detail, detail.contains("<td>Message</td><td>" + SEED_MESSAGE + "</td>"));
		assertTrue(detail, detail.contains("<td>Part Number</td><td>MAC-1500</td>"));

		// archive takes the first copy out of the inbox and into the archive page, which lists its
		// id, message and owner.
		inbox = admin.post("xslt", "page", "AlertHomePage", "STATE", state, "EVENT", "archive", "selected_row", first);
		assertFalse(inbox, inbox.contains("LOG_ID=" + firstId + "&"));
		assertTrue(inbox, inbox.contains("LOG_ID=" + secondId + "&"));
		String archive = admin.get("xslt?page=ArchivedItemsPage&EVENT=load&invokerPage=AlertHomePage");
		assertTrue(archive, archive.contains("<td>" + firstId + "</td><td>" + SEED_MESSAGE + "</td><td>admin</td>"));

		// delete removes the second copy from the inbox without putting it into the archive.
		inbox = admin.post("xslt", "page", "AlertHomePage", "STATE", state, "EVENT", "delete", "selected_row",
				selectedRow(inbox, "o_[0-9]+_" + secondId));
		assertFalse(inbox, inbox.contains("LOG_ID=" + secondId + "&"));
		assertFalse(admin.get("xslt?page=ArchivedItemsPage&EVENT=load").contains("<td>" + secondId + "</td>"));

		// Forwarding needs a selection; an unknown entry has no detail.
		inbox = admin.post("xslt", "page", "AlertHomePage", "STATE", state, "EVENT", "forward");
		assertEquals(200, admin.status);
		assertTrue(inbox, inbox.contains("<p class=\"error\">Select one or more alerts first.</p>"));
		detail = admin.get("xslt?page=InboxEntryDetailPage&EVENT=load&LOG_ID=1&invokerPage=AlertHomePage");
		assertTrue(detail, detail.contains("There is no inbox entry 1."));
	}

	@Test
	public void userChosenWithFindUsersComesBackSelected() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String inbox = b.get("xslt?page=AlertHomePage&EVENT=load");
		// With a selection, forward redirects to the forward form. The user selector is given that
		// form's STATE and InboxForwardPage so that it can return there.
		b.post("xslt", "page", "AlertHomePage", "STATE", state(inbox), "EVENT", "forward", "selected_row", "o_0_90017");
		String form = b.follow();
		// where "Find users ..." leads
		String users = b.get("xslt?page=ItemSelectorPage&EVENT=init&CLS_NAME=S_USR_CLASS&STATE=" + state(form)
				+ "&invokerPage=InboxForwardPage");
		// Finds the Select link in the row whose next cell is admin. The captured href is
		// HTML-escaped, so &amp; is turned back into & before it is requested, and the selector
		// then redirects to the form with admin chosen.
		Matcher m = Pattern.compile("href=\"(xslt\\?page=ItemSelectorPage[^\"]*EVENT=selectitem[^\"]*)\">Select</a></td><td>admin<")
				.matcher(users);
		assertTrue(users, m.find());
		b.get(m.group(1).replace("&amp;", "&"));
		form = b.follow();
		assertTrue(form, form.contains("<option value=\"admin\" selected>admin</option>"));
	}

	@Test
	public void alertsAreForwardedByMail() throws Exception
	{
		// AlertMailHelper sets only the SMTP host (InboxForwardComponent.smtpHost=127.0.0.1), so
		// the mail goes to port 25.
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try
		{
			WebApp admin = new WebApp();
			admin.login("admin", "admin");
			List copies = copySeedAlertToAdmin(admin, 2);
			String inbox = admin.get("xslt?page=AlertHomePage&EVENT=load");
			String first = selectedRow(inbox, "o_[0-9]+_" + copies.get(0));
			String second = selectedRow(inbox, "o_[0-9]+_" + copies.get(1));
			// Two selected_row pairs forward both copies, and the redirect goes to the forward
			// page with SELECTED_LOGID.
			admin.post("xslt", "page", "AlertHomePage", "STATE", state(inbox), "EVENT", "forward", "selected_row", first,
					"selected_row", second);
			assertTrue(admin.location, admin.location.contains("page=InboxForwardPage&EVENT=load&SELECTED_LOGID="));
			String form = admin.follow();
			assertTrue(form, form.contains("<td>Reply to</td><td>admin@localhost</td>"));
			String formState = state(form);

			String sent = sendForward(admin, formState, "buyer@localhost,planner@localhost", "Motor prices",
					"Please look at these.", true);
			assertTrue(sent, sent.contains("<p class=\"alert\">The alert was forwarded.</p>"));
			// Each alert is mailed once per address, so two alerts to two addresses make 4
			// messages, awaited for up to 10 seconds. Sender and reply-to are both admin's
			// address.
			assertTrue(smtp.waitForIncomingEmail(10000, 4));
			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(4, mails.length); // two alerts, each to two addresses
			MimeMessage mail = mails[0];
			assertEquals("Motor prices", mail.getSubject());
			assertEquals("admin@localhost", ((InternetAddress) mail.getFrom()[0]).getAddress());
			assertEquals("admin@localhost", ((InternetAddress) mail.getReplyTo()[0]).getAddress());
			String body = GreenMailUtil.getBody(mail);
			assertTrue(body, body.contains("Please look at these."));
			assertTrue(body, body.contains(SEED_MESSAGE));
			assertTrue(body, body.contains("MAC-1500"));

			// A malformed address: the mail cannot be sent, and the page says so.
			sent = sendForward(admin, formState, "buyer at localhost", "Motor prices", "Again", false);
			// The malformed address makes sending fail, so the page shows an error and the
			// server's count stays at 4.
			assertTrue(sent, sent.contains("<p class=\"error\">The e-mail could not be sent.</p>"));
			assertEquals(4, smtp.getReceivedMessages().length);

			inbox = admin.get("xslt?page=AlertHomePage&EVENT=load");
			// Both copies are deleted at the end so admin's inbox is left as it was.
			admin.post("xslt", "page", "AlertHomePage", "STATE", state(inbox), "EVENT", "delete", "selected_row",
					selectedRow(inbox, "o_[0-9]+_" + copies.get(0)), "selected_row", selectedRow(inbox, "o_[0-9]+_" + copies.get(1)));
		}
		finally
		{
			smtp.stop();
		}
	}

	/**
	 * testuser forwards the seed alert to admin's inbox, once per copy.
	 * @return the log ids of the copies in admin's inbox
	 */
	private static List copySeedAlertToAdmin(WebApp admin, int copies) throws Exception
	{
		// The copies are the log ids in admin's inbox after forwarding that were not there before.
		// A count other than copies fails the test with the list in its message.
		List before = logIds(admin.get("xslt?page=AlertHomePage&EVENT=load"));
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String inbox = b.get("xslt?page=AlertHomePage&EVENT=load");
		b.post("xslt", "page", "AlertHomePage", "STATE", state(inbox), "EVENT", "forward", "selected_row", "o_0_90017");
		String form = b.follow();
		assertTrue(form, form.contains(SEED_ALERT + " (90017)"));
		for (int i = 0; i < copies; i++)
		{
			// The same form STATE is reused for each copy. The empty address, subject and header
			// are left out of the post, so each send only puts a copy in admin's inbox.
			String sent = sendForward(b, state(form), "", "", "", false, "admin");
			assertTrue(sent, sent.contains("The alert was forwarded."));
		}
		List added = logIds(admin.get("xslt?page=AlertHomePage&EVENT=load"));
		added.removeAll(before);
		assertEquals(added.toString(), copies, added.size());
		return added;
	}

	/**
	 * Posts the forward page's form as the browser does (multipart/form-data).
	 * @param users the users whose inboxes get a copy
	 */
	private static String sendForward(WebApp b, String state, String to, String subject, String header, boolean detail,
									  String... users) throws Exception
	{
		// Fields alternate names and values. Each selected user adds another
		// InboxForwardComponent_SELECTED_USERS pair, so several users repeat that name as a
		// multi-select would.
		String[] fields = { "InboxForwardComponent_EVENT", "send", "InboxForwardComponent_EMAIL_ADDRESS", to,
				"InboxForwardComponent_EMAIL_SUBJECT", subject, "InboxForwardComponent_EMAIL_HEADER", header,
				"InboxForwardComponent_SHOW_DETAIL", detail ? "true" : "" };
		for (int i = 0; i < users.length; i++)
			fields = append(fields, "InboxForwardComponent_SELECTED_USERS", users[i]);
		String boundary = "----alerttest";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2)
		{
			// A field with an empty value is not sent at all, so a false detail flag or an empty
			// address is absent from the body.
			if (fields[i + 1].length() == 0)
				continue;
			// Each part is the boundary line, a Content-Disposition header naming the field, a
			// blank line and the value, all ended with CRLF. The closing boundary adds two dashes.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection c = (HttpURLConnection) new URL(WebApp.start() + "xslt?page=InboxForwardPage&STATE="
				+ URLEncoder.encode(state, "UTF-8")).openConnection();
		// The request carries the WebApp session cookie, so it acts as that logged-in user, and
		// STATE goes in the query string rather than the body.
		c.setRequestProperty("Cookie", b.cookie);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		body.writeTo(out);
		out.close();
		// Any status but 200 fails here, before the body is read.
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until read returns -1, then decodes the collected bytes as UTF-8.
		for (int n; (n = in.read(buf)) > 0;)
			page.write(buf, 0, n);
		in.close();
		return page.toString("UTF-8");
	}

	private static String[] append(String[] fields, String name, String value)
	{
		// Returns a new array two longer with the pair at its end and leaves the given array as it
		// was.
		String[] all = new String[fields.length + 2];
		System.arraycopy(fields, 0, all, 0, fields.length);
		all[fields.length] = name;
		all[fields.length + 1] = value;
		return all;
	}

	/** The STATE of a page (its forms and links). */
	static String state(String html)
	{
		// Matches STATE either as a hidden field or as a URL parameter and takes the first
		// occurrence in the page.
		Matcher m = Pattern.compile("STATE(?:\" value=\"|=)([0-9]+)").matcher(html);
		if (!m.find())
			throw new IllegalStateException("No STATE in " + html);
		return m.group(1);
	}

	/** The value of the selected_row check box that matches the pattern. */
	static String selectedRow(String html, String valuePattern)
	{
		// valuePattern is inserted as a regular expression, so literal text in it must be quoted,
		// as the callers do with Pattern.quote. Only the first match counts.
		Matcher m = Pattern.compile("name=\"selected_row\" value=\"(" + valuePattern + ")\"").matcher(html);
		if (!m.find())
			throw new IllegalStateException("No row " + valuePattern + " in " + html);
		return m.group(1);
	}

	/** The log ids of the inbox rows shown (selected_row="o_&lt;row&gt;_&lt;log id&gt;"), in order. */
	private static List logIds(String html)
	{
		List ids = new ArrayList();
		// Collects each inbox row's log id in page order; a page with no inbox rows gives an empty
		// list.
		Matcher m = Pattern.compile("name=\"selected_row\" value=\"o_[0-9]+_([0-9]+)\"").matcher(html);
		while (m.find())
			ids.add(m.group(1));
		return ids;
	}
}
