/*
 * Exercises the writing side of the data layer on an in-memory database that the class rule names
 * for this class, with attachments stored in a temporary folder that class setup points
 * catalogue.attachments.dir at and class teardown deletes. A fresh admin connection is opened
 * before each test and closed after it; the cart tests open a second connection as testuser. Edits
 * follow one path: rows are inserted or queried into an item set, given an edit operation, then
 * run with executeEdit, whose boolean result and per-row status and exception the tests check. The
 * database lives as long as the class, so rows one test stores remain for tests that run after it.
 */
package com.i2.explore.xdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.i2.explore.jaguar.xdapiimp.XDBaseConnectionImp;
import com.i2.explore.jaguar.xdapiimp.XDItemImp;
import com.i2.explore.jaguar.xdapiimp.XDShoppingCartImp;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The writing side of the data layer through XDManager, on a fresh in-memory database made from
 * the schema and seed scripts: refused edits, notes and attachments, related rows, the shopping cart
 * and a temporary password.
 */
public class XDEditTest
{
	/**
	 * System property that names the folder attachments are stored under; its earlier value is
	 * saved and put back around the class.
	 */
	private static final String ATTACHMENTS_PROPERTY = "catalogue.attachments.dir";
	/**
	 * Null when the property was unset, in which case restore clears the property.
	 */
	private static String s_savedAttachments;
	private static File s_attachments;

	@ClassRule
	public static final TestProperty DATABASE = TestProperty.freshDatabase("xdedittest");

	private XDConnection _conn;

	@BeforeClass
	public static void useFreshAttachmentsFolder() throws Exception
	{
		s_savedAttachments = System.getProperty(ATTACHMENTS_PROPERTY);
		// createTempFile yields a unique unused name; deleting the file frees that name, so the
		// folder does not exist yet, and the attachment test expects the stored file under it in
		// attachments/motors.
		s_attachments = File.createTempFile("attachments", "");
		s_attachments.delete();
		System.setProperty(ATTACHMENTS_PROPERTY, s_attachments.getPath());
	}

	@AfterClass
	public static void restoreSettings()
	{
		// Restores the property first, then removes the folder and whatever the tests stored in
		// it.
		TestProperty.restore(ATTACHMENTS_PROPERTY, s_savedAttachments);
		delete(s_attachments);
	}

	/**
	 * Deletes depth-first: listFiles returns null for a plain file or a missing path, which ends
	 * the recursion, and a folder is deleted only after its contents, since a folder that still
	 * holds files cannot be deleted.
	 */
	private static void delete(File f)
	{
		File[] inside = f.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++)
			delete(inside[i]);
		f.delete();
	}

	@Before
	public void logIn() throws XDException
	{
		// Same login as in the alert tests: the first configured database, user admin with
		// password admin.
		XDDBInfoConfig db = (XDDBInfoConfig) XDManager.readDBInfoConfig(new XDConfigEntry(null, "")).elementAt(0);
		_conn = XDManager.createXDConnection(new XDConfigEntry(db.getDataBaseLabel(), ""), "admin", "admin");
	}

	@After
	public void logOut() throws XDException
	{
		_conn.close();
	}

	/**
	 * The connection is cast to XDBaseConnection to reach class lookups by label and database
	 * name.
	 */
	private XDBaseConnection base()
	{
		return (XDBaseConnection) _conn;
	}

	/** The rows of Motor, AC with this part number. */
	private XDItemSet motors(String partNumber) throws XDException
	{
		// The part number is a query value on the default form of Motor, AC; callers that take row
		// 0 rely on a matching row, and an absent part number leaves the set empty.
		XDForm form = base().getXDClassByLabel("Motor, AC").getDefaultXDForm();
		form.getXDFormPropertyByDBName("S_MOT_PART_NUMBER").setStringValue(partNumber);
		XDItemSet set = form.getXDItemSet();
		set.executeQuery();
		return set;
	}

	@Test
	public void refusedEditsReportTheirFailure() throws XDException
	{
		// a part number another motor has: refused, and with ABORT the other row is cancelled
		XDForm form = base().getXDClassByLabel("Motor, AC").getDetailEditXDForm();
		// Row 0 is a free part number and row 1 a part number another motor has, both marked
		// INSERT.
		XDItemSet set = form.getXDItemSet();
		XDFormProperty part = form.getXDFormPropertyByDBName("S_MOT_PART_NUMBER");
		XDItem good = set.getXDItem(set.insertRowAtEnd());
		good.setStringValue(part, "MAC-9100");
		good.setEditOperation(XDEditOperationENC.INSERT);
		XDItem taken = set.getXDItem(set.insertRowAtEnd());
		taken.setStringValue(part, "MAC-0750");
		taken.setEditOperation(XDEditOperationENC.INSERT);
		// The set-level edit runs both rows and returns false; the query afterwards finds no
		// MAC-9100, so the cancelled row stored nothing.
		assertFalse(set.executeEdit());
		assertSame(XDEditStatusENC.FAILED, set.getEditStatus(1));
		assertTrue(set.getEditXDException(1) instanceof XDEditException.PKeyUsedException);
		assertSame(XDEditStatusENC.CANCELLED, set.getEditStatus(0));
		assertTrue(set.getEditXDException(0) instanceof XDEditException.EditCancelledException);
		assertEquals(0, motors("MAC-9100").getNumberOfRows());

		// a value that is not a valid value, and a maker that does not exist
		set.removeAllRows();
		// removeAllRows empties the set, so this insert is row 0 alone and is edited on its own
		// through the item.
		XDItem bad = set.getXDItem(set.insertRowAtEnd());
		bad.setStringValue(part, "MAC-9200");
		// OPEN is refused as an invalid value with EnumValueException.
		bad.setStringValue(form.getXDFormPropertyByDBName("S_MOT_ENCLOSURE"), "OPEN");
		bad.setEditOperation(XDEditOperationENC.INSERT);
		assertFalse(bad.executeEdit());
		assertTrue(bad.getEditXDException() instanceof XDEditException.EnumValueException);
		// The same row is retried with the valid value TEFC, so the next failure is the maker, set
		// through the S_MFR_NAME key that S_MOT_MFR_ID points at; the edit message must quote
		// Nobody.
		bad.setStringValue(form.getXDFormPropertyByDBName("S_MOT_ENCLOSURE"), "TEFC");
		bad.setStringValue((XDFormProperty) form.getXDFormPropertyByDBName("S_MOT_MFR_ID").getPointedPrimaryKeyByDBName(
				"S_MFR_NAME"), "Nobody");
		assertFalse(bad.executeEdit());
		assertSame(XDEditStatusENC.FAILED, bad.getEditStatus());
		assertTrue(bad.getEditMessage().indexOf("Nobody") != -1);

		// a manufacturer still pointed at by motors cannot be deleted
		XDForm makers = base().getXDClassByLabel("Manufacturers").getDefaultXDForm();
		// setEditOperation on the set marks the queried rows DELETE; only the type of the
		// exception on row 0 is checked.
		makers.getXDFormPropertyByDBName("S_MFR_NAME").setStringValue("Northwind Motors");
		XDItemSet m = makers.getXDItemSet();
		m.executeQuery();
		m.setEditOperation(XDEditOperationENC.DELETE);
		assertFalse(m.executeEdit());
		assertTrue(m.getEditXDException(0) instanceof XDEditException);
	}

	@Test
	public void aNoteAndAnAttachmentAddedToAnItemAreReadBack() throws Exception
	{
		// The note is attached to the MAC-1500 motor, which must be in the seed data.
		XDItem motor = motors("MAC-1500").getXDItem(0);
		// A note is a row of S_TXD_CLASS: its type is set through the S_ITY_NAME key that
		// S_TXD_ITY_ID points at, and S_TXD_ENTITY_ID holds the motor's object id, which is what
		// links it.
		XDForm notes = base().getXDClassByDBName("S_TXD_CLASS").getDetailEditXDForm();
		XDItemSet set = notes.getXDItemSet();
		XDItem note = set.getXDItem(set.insertRowAtEnd());
		note.setStringValue(notes.getXDFormPropertyByDBName("S_TXD_NAME"), "Stock");
		note.setStringValue(notes.getXDFormPropertyByDBName("S_TXD_TEXT"), "Two left in the warehouse.");
		note.setStringValue((XDFormProperty) notes.getXDFormPropertyByDBName("S_TXD_ITY_ID").getPointedPrimaryKeyByDBName(
				"S_ITY_NAME"), "WARNING");
		note.setStringValue(notes.getXDFormPropertyByDBName("S_TXD_ENTITY_ID"), motor.getObjectID());
		note.setEditOperation(XDEditOperationENC.INSERT);
		assertTrue(note.executeEdit());

		// The test expects exactly this one note, so MAC-1500 must carry no other note when it
		// runs.
		XDNote[] read = motor.getNotes();
		assertEquals(1, read.length);
		assertEquals("Stock", read[0].getLabel());
		assertEquals("Two left in the warehouse.", read[0].getText());
		assertEquals("WARNING", read[0].getXDNoteType().getLabel());
		assertTrue(read[0].isAttachedToItem());
		assertEquals(1, motor.getNumberOfNotes());

		// an attachment row, its file stored, attached to the motor
		XDForm files = base().getXDClassByDBName("S_GPH_CLASS").getEditXDForm("DETAIL");
		// The edit form is picked by the name DETAIL.
		XDItemSet fs = files.getXDItemSet();
		XDItem row = fs.getXDItem(fs.insertRowAtEnd());
		row.setStringValue(files.getXDFormPropertyByDBName("S_GPH_TITLE"), "Wiring diagram");
		row.setStringValue(files.getXDFormPropertyByDBName("S_GPH_TYPE"), "TXT");
		row.setStringValue(files.getXDFormPropertyByDBName("S_GPH_FILE_NAME"), "wiring.txt");
		row.setStringValue(files.getXDFormPropertyByDBName("S_GPH_FILE_SUBDIR"), "motors");
		// Host and base path are set by alias name, through the S_ALS_NAME key each pointer column
		// points at.
		row.setStringValue((XDFormProperty) files.getXDFormPropertyByDBName("S_GPH_FILE_HOST_ALS_PTR")
				.getPointedPrimaryKeyByDBName("S_ALS_NAME"), "DEF_HOST");
		row.setStringValue((XDFormProperty) files.getXDFormPropertyByDBName("S_GPH_FILE_BASEPATH_ALS_PTR")
				.getPointedPrimaryKeyByDBName("S_ALS_NAME"), "DEF_BASEPATH");
		row.setEditOperation(XDEditOperationENC.INSERT);
		assertTrue(row.executeEdit());
		// The stored row gives the attachment object that takes the file and can be attached.
		XDAttachment attachment = (XDAttachment) row.getMetamodelXDObject();
		// The source file is deleted right after putImageFile, and the stored file is still
		// expected to exist, so putImageFile keeps a copy of its own.
		File source = File.createTempFile("wiring", ".txt");
		FileWriter w = new FileWriter(source);
		w.write("L1 L2 L3 PE");
		w.close();
		attachment.putImageFile(source);
		source.delete();
		// The attachment returned here is the one the motor lists, compared by object id.
		XDAttachment attached = attachment.attachToXDObject(motor);

		XDAttachment[] back = motor.getAttachments();
		assertEquals(1, back.length);
		assertEquals(attached.getObjectID(), back[0].getObjectID());
		assertEquals("Wiring diagram", back[0].getLabel());
		assertEquals("DEF_HOST", back[0].getHostName().getName());
		assertTrue(new File(back[0].getFullPath()).isFile());
		// Worked path: the attachments folder, then attachments, then the S_GPH_FILE_SUBDIR value
		// motors, then wiring.txt.
		assertEquals(new File(new File(new File(s_attachments, "attachments"), "motors"), "wiring.txt").getAbsolutePath(),
				new File(back[0].getFullPath()).getAbsolutePath());
		assertTrue(back[0].isAttachedToItem());
		// Attaching the same attachment to the same motor again must throw PKeyUsedException;
		// reaching the next line fails the test.
		try
		{
			back[0].attachToXDObject(motor);
			assertTrue("attached twice", false);
		}
		catch (XDEditException.PKeyUsedException e)
		{
			// expected
		}
		// After detach the motor lists no attachment, so the attachment count for this motor
		// returns to zero.
		back[0].detach();
		assertEquals(0, motor.getAttachments().length);
	}

	@Test
	public void aShoppingCartIsLoadedAndPaged() throws XDException
	{
		// The carts read here belong to testuser, so a second connection is opened with the admin
		// connection's database label and closed in finally.
		XDConnection plain = XDManager.createXDConnection(new XDConfigEntry(((XDBaseConnection) _conn).getDBLabel(), ""),
				"testuser", "testuser");
		try
		{
			// The seeded My Cart is expected to have two groups, the first holding three motors.
			XDShoppingCartImp cart = (XDShoppingCartImp) ((XDBaseConnectionImp) plain).getXDShoppingCart("My Cart");
			XDShoppingCartGroup[] groups = cart.getXDShoppingCartGroups();
			assertEquals(2, groups.length);
			XDShoppingCartItemSet motors = cart.getXDShoppingCartItemSet(groups[0]);
			// With a batch size of 2 the query returns the first page's 2 rows, while
			// getTotalItemCount counts all 3 in the group.
			motors.setBatchSize(2);
			assertEquals(2, motors.executeQuery());
			assertEquals(3, motors.getTotalItemCount());
			XDFormProperty part = motors.getXDForm().getXDFormPropertyByDBName("S_MOT_PART_NUMBER");
			assertEquals("MAC-0750", motors.getXDShoppingCartItem(0).getStringValue(part));
			// getNextPage returns the rows the next page holds: 3 items at 2 per page leave 1,
			// whose first row is MAC-2200.
			assertEquals(1, motors.getNextPage());
			assertEquals("MAC-2200", motors.getXDShoppingCartItem(0).getStringValue(part));

			// another motor put into the cart shows on the last page
			XDItemSet all = ((XDBaseConnection) plain).getXDClassByLabel("Motor, AC").getDefaultXDForm().getXDItemSet();
			// The batch size is set to -1 before the query, and the last row is then taken by
			// getNumberOfRows - 1.
			all.setBatchSize(-1);
			all.executeQuery();
			((XDItemImp) all.getXDItem(all.getNumberOfRows() - 1)).addItemToXDShoppingCart(cart);
			// Requerying starts again from the first page of 2; the total is now 4, so the next
			// page holds 2 rows.
			assertEquals(2, motors.executeQuery());
			assertEquals(4, motors.getTotalItemCount());
			assertEquals(2, motors.getNextPage());
		}
		finally
		{
			plain.close();
		}
	}

	@Test
	public void eachCartHasItsOwnRows() throws XDException
	{
		XDConnection plain = XDManager.createXDConnection(new XDConfigEntry(((XDBaseConnection) _conn).getDBLabel(), ""),
				"testuser", "testuser");
		try
		{
			// Two carts of the same user, each read by its name.
			XDShoppingCartImp mine = (XDShoppingCartImp) ((XDBaseConnectionImp) plain).getXDShoppingCart("My Cart");
			XDShoppingCartImp spare = (XDShoppingCartImp) ((XDBaseConnectionImp) plain).getXDShoppingCart("Spare Parts");
			// the pump of My Cart, put into the spare parts cart too, and another by insert, whose status tells
			((XDItemImp) ((XDBaseConnection) plain).getXDObject("10036")).addItemToXDShoppingCart(spare);
			// Object 10037 goes in by inserting a row into the cart's item set, unlike 10036,
			// which was added through the item; the requery then expects both, 10036 first.
			XDShoppingCartItemSet set = spare.getXDShoppingCartItemSet(spare.getXDShoppingCartGroups()[0]);
			int row = set.insertRowAtEnd();
			set.setXDObject(row, ((XDBaseConnection) plain).getXDObject("10037"));
			set.setEditOperation(row, XDEditOperationENC.INSERT);
			assertTrue(set.executeEdit(row));
			assertSame(XDEditStatusENC.INSERTED, set.getEditStatus(row));
			assertEquals(2, set.executeQuery());
			assertEquals("10036", set.getXDItem(0).getObjectID());

			// taken out of the spare parts cart, it stays in My Cart
			set.setEditOperation(0, XDEditOperationENC.DELETE);
			// Deleting row 0 removes 10036 from Spare Parts only; My Cart's second group still
			// counts 1 item.
			assertTrue(set.executeEdit(0));
			assertSame(XDEditStatusENC.DELETED, set.getEditStatus(0));
			assertEquals(1, set.executeQuery());
			assertEquals(1, mine.getXDShoppingCartItemSet(mine.getXDShoppingCartGroups()[1]).getTotalItemCount());
		}
		finally
		{
			plain.close();
		}
	}

	@Test
	public void takingAnItemOutOfTheCartTwiceFails() throws XDException
	{
		// The admin's Second Look cart gets 10036 added so its first group has a row 0 to delete.
		XDShoppingCartImp cart = (XDShoppingCartImp) ((XDBaseConnectionImp) _conn).getXDShoppingCart("Second Look");
		((XDItemImp) base().getXDObject("10036")).addItemToXDShoppingCart(cart);
		// Both sets are queried before either deletes, so the second holds a row the first has
		// already taken out; its delete must fail with status FAILED instead of deleting again.
		XDShoppingCartItemSet first = cart.getXDShoppingCartItemSet(cart.getXDShoppingCartGroups()[0]);
		XDShoppingCartItemSet second = cart.getXDShoppingCartItemSet(cart.getXDShoppingCartGroups()[0]);
		first.executeQuery();
		second.executeQuery();
		first.setEditOperation(0, XDEditOperationENC.DELETE);
		assertTrue(first.executeEdit(0));
		second.setEditOperation(0, XDEditOperationENC.DELETE);
		assertFalse(second.executeEdit(0));
		assertSame(XDEditStatusENC.FAILED, second.getEditStatus(0));
	}

	@Test
	public void relatedRowsAreSavedWithTheirRootInOneEdit() throws XDException
	{
		// a new manufacturer and two motors that point at it through virtual pointers
		XDForm makers = base().getXDClassByLabel("Manufacturers").getDetailXDForm();
		// The relation path starts at the manufacturer class and goes in through the motor form's
		// S_MOT_MFR_ID pointer; its terminal class gives the related DETAIL form, inserted at
		// position 0.
		XDForm motorForm = base().getXDClassByLabel("Motor, AC").getDetailXDForm();
		XDRelationPath path = makers.getBaseXDClass().getInitialXDRelationPath().getXDRelationPathIn(
				motorForm.getXDFormPropertyByDBName("S_MOT_MFR_ID"));
		XDForm motors = makers.insertRelatedXDFormAt(0, "DETAIL", path.getTerminalXDRelationNode().getXDClass(), path);
		XDItemSet makerSet = makers.getXDItemSet();
		// The maker is unsaved and has no object id yet, so the motors point at it through its
		// virtual pointer, and setCascadeResultMode ties the motor form to this maker row.
		XDItem maker = makerSet.getXDItem(makerSet.insertRowAtBeginning());
		maker.setStringValue(makers.getXDFormPropertyByDBName("S_MFR_NAME"), "Zeta Drives");
		maker.setEditOperation(XDEditOperationENC.INSERT);
		motors.setCascadeResultMode(new XDObject[] { maker }, makers);
		XDItemSet motorSet = motors.getXDItemSet();
		// insertRowAtBeginning puts each new row first: after the loop row 0 holds ZETA-1 and row
		// 1 ZETA-0.
		for (int i = 0; i < 2; i++)
		{
			XDItem m = motorSet.getXDItem(motorSet.insertRowAtBeginning());
			m.setVirtualPointerValue(motors.getXDFormPropertyByDBName("S_MOT_MFR_ID"), maker.getXDVirtualPointer());
			m.setStringValue(motors.getXDFormPropertyByDBName("S_MOT_PART_NUMBER"), "ZETA-" + i);
			m.setEditOperation(XDEditOperationENC.INSERT);
		}
		// One edit on the maker is expected to store the motors too, which then read INSERTED.
		assertTrue(maker.executeEdit());
		assertSame(XDEditStatusENC.INSERTED, motorSet.getEditStatus(0));
		// made first, stored first
		assertTrue(Long.parseLong(motorSet.getXDItem(1).getObjectID()) < Long.parseLong(motorSet.getXDItem(0).getObjectID()));
		// Cascading again from the stored maker, the motor query must find both motors.
		motors.setCascadeResultMode(new XDObject[] { maker }, makers);
		assertEquals(2, motorSet.executeQuery());

		// the query values of the related form limit the root form's rows
		motors.getXDFormPropertyByDBName("S_MOT_PART_NUMBER").setStringValue("ZETA-*");
		// With null roots the motor query value ZETA-* is expected to limit the maker query to
		// Zeta Drives, the one maker with such motors.
		motors.setCascadeResultMode(null, makers);
		assertEquals(1, makerSet.executeQuery());
		assertEquals("Zeta Drives", makerSet.getStringValue(0, makers.getXDFormPropertyByDBName("S_MFR_NAME")));
	}

	@Test
	public void aQueryIsRefusedWhileRowsWaitForTheirEditEvenAfterTheColumnsChanged() throws XDException
	{
		XDForm form = base().getXDClassByLabel("Motor, AC").getDetailEditXDForm();
		XDItemSet set = form.getXDItemSet();
		XDFormProperty part = form.getXDFormPropertyByDBName("S_MOT_PART_NUMBER");
		// The row waits for its insert when a column, S_MOT_PRICE, is added at position 0 of the
		// form; the query must still throw XDException.
		XDItem row = set.getXDItem(set.insertRowAtEnd());
		row.setStringValue(part, "MAC-9300");
		row.setEditOperation(XDEditOperationENC.INSERT);
		form.insertXDFormPropertyAt(0, form.getXDFormPropertyByDBName("S_MOT_PRICE"), null);
		try
		{
			set.executeQuery();
			fail("query ran over a row that waits for its insert");
		}
		catch (XDException e)
		{
			// expected
		}
		// The refused query leaves the pending row and its value in the set.
		assertEquals(1, set.getNumberOfRows());
		assertEquals("MAC-9300", set.getStringValue(0, part));
	}

	@Test
	public void aRevertedPointerNoLongerWaitsForANewItem() throws XDException
	{
		XDItemSet motors = motors("MAC-1500");
		XDFormProperty maker = motors.getXDForm().getXDFormPropertyByDBName("S_MOT_MFR_ID");
		// Object id of the stored maker, which both reverts must bring back.
		String before = motors.getXDItem(0).getPointerValue(maker).getObjectID();
		XDItemSet makers = base().getXDClassByLabel("Manufacturers").getDefaultXDForm().getXDItemSet();
		// A new, unsaved maker row supplies a virtual pointer for the motor's maker.
		XDVirtualPointer newMaker = makers.getXDItem(makers.insertRowAtEnd()).getXDVirtualPointer();
		motors.setVirtualPointerValue(0, maker, newMaker);
		// revertRow undoes the whole row's change, and revertValue below undoes just the one
		// value; each must restore the original maker.
		motors.revertRow();
		assertEquals(before, motors.getPointerValue(0, maker).getObjectID());
		motors.setVirtualPointerValue(0, maker, newMaker);
		motors.revertValue(0, maker);
		assertEquals(before, motors.getPointerValue(0, maker).getObjectID());
	}

	@Test
	public void aTemporaryPasswordIsRefusedAtLogin() throws XDException
	{
		// Sets S_USR_PWD_IS_TEMP to true on testuser's row with a MODIFY edit.
		XDForm users = base().getXDClassByDBName("S_USR_CLASS").getDetailEditXDForm();
		users.getXDFormPropertyByDBName("S_USR_NAME").setStringValue("testuser");
		XDItemSet set = users.getXDItemSet();
		set.executeQuery();
		XDFormProperty temp = users.getXDFormPropertyByDBName("S_USR_PWD_IS_TEMP");
		set.setStringValue(0, temp, "true");
		set.setEditOperation(0, XDEditOperationENC.MODIFY);
		assertTrue(set.executeEdit());
		try
		{
			// A login with the flag set must throw TemporaryPasswordException; reaching the next
			// line fails the test.
			XDManager.createXDConnection(new XDConfigEntry(base().getDBLabel(), ""), "testuser", "testuser").close();
			assertTrue("logged in with a temporary password", false);
		}
		catch (com.i2.explore.jaguar.server.ejbimp.TemporaryPasswordException e)
		{
			// expected
		}
		finally
		{
			// The flag is set back to false whatever happened, since other tests log in as
			// testuser on the same database; the result of this edit is not checked.
			set.setStringValue(0, temp, "false");
			set.setEditOperation(0, XDEditOperationENC.MODIFY);
			set.executeEdit();
		}
	}
}
