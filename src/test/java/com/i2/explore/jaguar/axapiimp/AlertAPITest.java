/*
 * Drives the alert API as an administrator and as a user, against an in-memory database that the
 * class rule names for this class and keeps for both tests. Each test logs in through XDManager
 * with the first configured database, gets its managers from AXFramework, and closes the
 * connection in a finally block. The first test builds an alert in a fixed order (classification,
 * expression, definition, condition, then the definition saved again with its script), reads it
 * back through new managers, changes it and deletes it piece by piece. The second test stores a
 * log entry, links an inbox item to its id, and follows that item through read, archive and an
 * archive query.
 */
package com.i2.explore.jaguar.axapiimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.i2.explore.axapi.AXAlertClassification;
import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefManager;
import com.i2.explore.axapi.AXAlertItemStatusENC;
import com.i2.explore.axapi.AXAlertLogEntry;
import com.i2.explore.axapi.AXAlertPriorityENC;
import com.i2.explore.axapi.AXArchivedItem;
import com.i2.explore.axapi.AXAttributeValue;
import com.i2.explore.axapi.AXAttributeValueDataTypeENC;
import com.i2.explore.axapi.AXAttributeValueTypeENC;
import com.i2.explore.axapi.AXCondition;
import com.i2.explore.axapi.AXConditionManager;
import com.i2.explore.axapi.AXExpressionItem;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXInboxItemSet;
import com.i2.explore.axapi.AXInboxManager;
import com.i2.explore.axapi.AXItem;
import com.i2.explore.axapi.AXOperator;
import com.i2.explore.axapi.AXOperatorTypeENC;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.axapi.AXSubscriptionItemSet;
import com.i2.explore.axapi.AXSubscriptionManager;
import com.i2.explore.xdapi.TestProperty;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDBInfoConfig;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDManager;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The alert API as the alert pages use it, on a fresh in-memory database: an administrator
 * defines, reads, changes and deletes an alert; a user's inbox item is read, marked, archived and
 * read back from the archive.
 */
public class AlertAPITest
{
	/**
	 * Before the first test the rule sets catalogue.db.url to an in-memory database named
	 * alertapitest; it is kept open between connections, so rows one test stores are still there
	 * for the other, and the earlier property value is put back after the last test.
	 */
	@ClassRule
	public static final TestProperty DATABASE = TestProperty.freshDatabase("alertapitest");

	/**
	 * The empty-label entry reads every database configuration and the first one's label is used;
	 * the user name doubles as the password, so each account the tests log in with must have its
	 * name as password.
	 */
	private static XDConnection logIn(String user) throws Exception
	{
		XDDBInfoConfig db = (XDDBInfoConfig) XDManager.readDBInfoConfig(new XDConfigEntry(null, "")).elementAt(0);
		return XDManager.createXDConnection(new XDConfigEntry(db.getDataBaseLabel(), ""), user, user);
	}

	/**
	 * Saves the alert item; a failure shows the item's edit error.
	 */
	private static void save(Object item) throws Exception
	{
		// saveToDB reports failure by returning false rather than throwing, so the test is failed
		// here with the edit exception the item keeps; the Object parameter lets every alert item
		// type pass through one helper, and the cast fails for anything that is not persistable.
		if (!((AXPersistableItem) item).saveToDB())
			fail("Not saved: " + ((AXItem) item).getEditAXException());
	}

	/**
	 * Counterpart of save for deletion: removeFromDB returns false on failure, and the item's edit
	 * exception becomes the failure text.
	 */
	private static void remove(Object item) throws Exception
	{
		if (!((AXPersistableItem) item).removeFromDB())
			fail("Not removed: " + ((AXItem) item).getEditAXException());
	}

	@Test
	public void administratorDefinesReadsChangesAndDeletesAnAlert() throws Exception
	{
		// The connection is closed in the finally block, whichever assertion fails.
		XDConnection conn = logIn("admin");
		try
		{
			AXAlertDefManager defManager = AXFramework.createAXAlertDefManager(conn);

			// the wizard's steps, in the order the finish step saves them
			AXAlertClassification classif = defManager.createAXAlertClassification();
			// The classification is saved before the definition names it through
			// setClassificationName, and is removed last.
			classif.setName("Price Watch");
			classif.setActionName("Open Motor");
			classif.setActionHandler("com.example.OpenMotorHandler");
			save(classif);

			AXAlertDefItem def = defManager.createAXAlertDefItem();
			def.setName("Expensive motor");
			def.setClassificationName("Price Watch");
			// The notification message is script text, with its inner quotes escaped for Java; the
			// read-back does not check it.
			def.setNotificationMessage("retValue =\"Motor \"+str(S_MOT_PART_NUMBER)");
			// The read-back expects getTimerAgent to return null, so a null timer agent must be
			// stored and read as null.
			def.setTimerAgent(null);

			AXExpressionItem exp = defManager.createAXExpressionItem();
			exp.setName("Expensive motor");
			// The associated class label sets the definition's form: the assertion after saving
			// expects the form's base class label Motor, AC.
			exp.setAssociatedClass("Motor, AC");
			exp.setType("Change Event");
			exp.setPubDriver("com.i2.explore.jaguar.axapiimp.AXDriverImp");
			exp.setExpression("Expression");
			save(exp);
			// This first save stores the definition without a condition; it is saved again once
			// the condition and its script exist.
			save(def);

			XDForm form = def.getForm();
			assertEquals("Motor, AC", form.getBaseXDClass().getLabel());
			AXConditionManager condManager = AXFramework.createAXConditionManager(conn);
			// Builds the condition S_MOT_PRICE > 500 from three parts: the attribute taken from
			// the form property by database name, a constant numeric value tied to the definition,
			// and a GREATER operator with number types on both sides; the read-back expects
			// generateScript to give exactly retValue = S_MOT_PRICE > 500.
			AXCondition cond = condManager.createAXCondition(def);
			cond.setAttribute(condManager.createAXAttribute(form.getXDFormPropertyByDBName("S_MOT_PRICE")));
			AXAttributeValue value = condManager.createAXAttributeValue(AXAttributeValueTypeENC.CONSTANT);
			value.setAlertDefinition(def);
			value.setValue("500");
			value.setAttributeValueDataType(AXAttributeValueDataTypeENC.NUMBER);
			cond.setAttributeValue(value);
			AXOperator op = condManager.createAXOperator(AXOperatorTypeENC.GREATER);
			op.setLeftAttributeType(AXAttributeValueDataTypeENC.NUMBER);
			op.setRightAttributeType(AXAttributeValueDataTypeENC.NUMBER);
			cond.setOperator(op);
			save(cond);
			// The condition is saved first, then set on the definition together with the script
			// generated from it, and the second save of the definition stores both.
			def.setAlertCondition(cond);
			def.setScript(cond.generateScript());
			save(def);

			// Grants the USERS group; the read-back expects testuser to be permitted through it
			// and ADMINISTRATORS not.
			assertTrue(defManager.addPermission(def, new String[] { "USERS" }));
			AXSubscriptionManager subManager = AXFramework.createAXSubscriptionManager(conn);
			// The read-back expects exactly one subscription for the alert, the one made here for
			// testuser.
			save(subManager.createAXSubscriptionByUserName("Expensive motor", "testuser", false));

			// read back with a new manager, as the next page does
			defManager = AXFramework.createAXAlertDefManager(conn);
			// A fresh manager is used so the values come from the database rather than from
			// objects already held.
			AXAlertDefItem stored = defManager.getAlert("Expensive motor");
			assertNotNull(stored);
			assertEquals("Price Watch", stored.getClassificationName());
			assertNull(stored.getTimerAgent());
			assertEquals("retValue = S_MOT_PRICE > 500", stored.getAlertCondition().generateScript());
			// The cast reaches getScript, the script stored with the definition, which must match
			// the one regenerated from the stored condition.
			assertEquals("retValue = S_MOT_PRICE > 500", ((AXAlertDefItemImp) stored).getScript());
			AXAlertClassification storedClassif = defManager.getAlertClassification("Price Watch");
			assertEquals("Open Motor", storedClassif.getActionName());
			assertEquals("com.example.OpenMotorHandler", storedClassif.getActionHandler());
			assertEquals("USERS", defManager.getPermittedGroups("Expensive motor")[0]);
			assertTrue(defManager.checkPermissionForUser("Expensive motor", "testuser"));
			assertFalse(defManager.checkPermissionForGroup("Expensive motor", "ADMINISTRATORS", false));
			// The subscription result is cast to AXPageable to count its rows.
			assertEquals(1, ((com.i2.explore.axapi.AXPageable) subManager.getSubscriptionsByAlertName("Expensive motor"))
					.getNumberOfRows());

			// change the classification
			stored.setClassificationName("General");
			// Saving a definition that was read back updates it; a new manager then reads General.
			save(stored);
			assertEquals("General", AXFramework.createAXAlertDefManager(conn).getAlert("Expensive motor")
					.getClassificationName());

			// delete as the definitions page does: expression, condition, definition
			stored = AXFramework.createAXAlertDefManager(conn).getAlert("Expensive motor");
			// Removal order is expression, condition, definition; the Price Watch classification
			// goes last, and since the change above no definition names it.
			remove(defManager.getAXExpressionItem("Expensive motor"));
			remove(stored.getAlertCondition());
			remove(stored);
			remove(defManager.getAlertClassification("Price Watch"));

			defManager = AXFramework.createAXAlertDefManager(conn);
			// Permissions and the subscription are never removed directly, so the test expects
			// removing the definition to take them with it and both lookups to return null.
			assertNull(defManager.getAlert("Expensive motor"));
			assertNull(defManager.getAXExpressionItem("Expensive motor"));
			assertNull(defManager.getPermittedGroups("Expensive motor"));
			assertNull(subManager.getSubscriptionsByAlertName("Expensive motor"));
			assertNull(defManager.getAlertClassification("Price Watch"));
		}
		finally
		{
			// Runs whether or not an assertion failed.
			conn.close();
		}
	}

	@Test
	public void inboxItemIsMarkedReadArchivedAndReadBack() throws Exception
	{
		// The detail text has 200 Property elements, value i * 7 each (P3 holds 21), so it runs
		// past ten thousand characters; both the inbox and the archive must return it unchanged.
		StringBuffer detail = new StringBuffer("<AlertData alert=\"AC motor price changed\" class=\"S_MAC_CLASS\">");
		for (int i = 0; i < 200; i++)
			detail.append("<Property dbname=\"P").append(i).append("\" label=\"Property ").append(i)
					.append("\" value=\"").append(i * 7).append("\"/>");
		detail.append("</AlertData>");

		// Logs in as testuser, the user the inbox item and the archive query name.
		XDConnection conn = logIn("testuser");
		try
		{
			AXInboxManager manager = AXFramework.createAXInboxManager(conn);
			AXAlertLogEntry log = manager.createAXAlertLogEntry();
			log.setAlertName("AC motor price changed");
			log.setDescription("Price of MAC-0750 changed to 199");
			log.setDetailDescription(detail.toString());
			log.setTimeStamp("2024-05-02 08:30:00");
			// Saving gives the log entry the id that the inbox item links to and that every later
			// lookup uses.
			save(log);
			String logID = log.getId();
			assertNotNull(logID);

			AXInboxItem item = manager.createAXInboxItem();
			// The inbox item points at the log entry by its id and starts NEW and HIGH for
			// testuser.
			item.setLogId(logID);
			item.setPriority(AXAlertPriorityENC.HIGH);
			item.setStatus(AXAlertItemStatusENC.NEW);
			item.setUser("testuser");
			save(item);

			// the inbox page: the user's items, with the details of the page
			AXInboxItemSet inbox = AXFramework.createAXInboxManager(conn).getInboxItemsForAlertType(null);
			// The test expects that passing null as alert type still lists the new item; every row
			// is scanned for a matching log id, so its position in the list is not relied on.
			AXInboxItem listed = null;
			for (int i = 0; i < inbox.getNumberOfRows(); i++)
			{
				if (logID.equals(inbox.getInboxItem(i).getLogId()))
					listed = inbox.getInboxItem(i);
			}
			assertNotNull(listed);
			assertEquals(AXAlertItemStatusENC.NEW, listed.getStatus());
			assertEquals(AXAlertPriorityENC.HIGH, listed.getPriority());
			// The alert definition name read here is the alert name set on the linked log entry.
			assertEquals("AC motor price changed", listed.getAlertDefName());
			assertEquals(detail.toString(), listed.getDetailLogDescription());

			// Marking read is a plain save; getInboxItem is looked up by log id, not by the item's
			// own id.
			listed.setStatus(AXAlertItemStatusENC.READ);
			save(listed);
			AXInboxItem read = AXFramework.createAXInboxManager(conn).getInboxItem(logID);
			assertEquals(AXAlertItemStatusENC.READ, read.getStatus());

			// archive moves the item out of the inbox, so the lookup by log id afterwards returns
			// null.
			read.setStatus(AXAlertItemStatusENC.ARCHIVED);
			assertTrue(read.archive());
			assertNull(AXFramework.createAXInboxManager(conn).getInboxItem(logID));

			// the archive page: the user's archived items
			XDForm archiveForm = ((XDBaseConnection) conn).getXDClassByDBName("S_AAR_CLASS").getDetailXDForm();
			// The user criterion is set on the S_USR_NAME key that S_AAR_USER points at, and
			// S_AAR_ID takes the log id, so exactly one archived row is expected.
			XDFormProperty user = (XDFormProperty) archiveForm.getXDFormPropertyByDBName("S_AAR_USER")
					.getPointedPrimaryKeyByDBName("S_USR_NAME");
			user.setStringValue("testuser");
			archiveForm.getXDFormPropertyByDBName("S_AAR_ID").setStringValue(logID);
			XDItemSet archived = archiveForm.getXDItemSet();
			assertEquals(1, archived.executeQuery());
			// AXArchivedItemImp wraps the first result row to read it through the archived-item
			// getters.
			AXArchivedItem back = new AXArchivedItemImp(archived.getXDItem(0));
			assertEquals("Price of MAC-0750 changed to 199", back.getDescription());
			assertEquals("testuser", back.getUser());
			assertEquals(detail.toString(), back.getDetailDescription());
		}
		finally
		{
			// Runs whether or not an assertion failed.
			conn.close();
		}
	}
}
