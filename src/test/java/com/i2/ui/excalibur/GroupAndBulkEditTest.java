/*
 * Exercises group edit and bulk update of bearings through an admin session, with EditSteps
 * logging in, adding bearings, posting forms the way a browser would and deleting the bearings
 * afterwards. Group edit names each row's fields with an _N suffix and commits all rows at once.
 * Bulk update edits one set of fields for every item listed in OBJ_IDS, and its attachment and
 * note pages return to it by redirect. bulkAttachWithoutAFile works on the fixed ids 10039 and
 * 10040 and only checks a refusal; the other tests add their own bearings.
 */
package com.i2.ui.excalibur;

import static com.i2.ui.excalibur.EditSteps.field;
import static com.i2.ui.excalibur.EditSteps.follow;
import static com.i2.ui.excalibur.EditSteps.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/**
 * Group edit of several items, and bulk update of items with bulk attachments and a bulk note,
 * through the running web app. Each test works on bearings it adds and deletes them again.
 */
public class GroupAndBulkEditTest
{
	/**
	 * The bulk update load URL for bearings; the object ids are appended joined by a bar.
	 */
	private static final String BULK = "xslt?page=BulkUpdatePage&EVENT=load&CLS_NAME=S_BRG_CLASS&OBJ_IDS=";

	@Test
	public void groupEditOfSeveralItems() throws Exception
	{
		WebApp b = EditSteps.admin();
		// addBearings returns the ids in the order given, so GE-1 is row 0 and GE-2 is row 1 on
		// the group edit page.
		String[] ids = EditSteps.addBearings(b, "GE-1", "GE-2");
		String page = b.get("xslt?page=GroupEditPage&EVENT=load&CLS_NAME=S_BRG_CLASS&OBJ_IDS=" + ids[0] + "|" + ids[1]);
		assertEquals("GE-2", field(page, "e_S_BRG_PART_NUMBER_1"));
		// submit posts every other field as the page shows it, so only row 0's description and row
		// 1's bore change.
		page = submit(b, page, "commit", "e_S_BRG_DESCRIPTION_0", "First", "e_S_BRG_BORE_1", "35");
		assertTrue(page, page.contains("The changes were saved."));
		// Loading again from OBJ_IDS, rather than reading the page returned by the commit, shows
		// that the values were saved.
		page = b.get("xslt?page=GroupEditPage&EVENT=load&CLS_NAME=S_BRG_CLASS&OBJ_IDS=" + ids[0] + "|" + ids[1]);
		assertEquals("First", field(page, "e_S_BRG_DESCRIPTION_0"));
		assertEquals("35", field(page, "e_S_BRG_BORE_1"));

		// a failing row does not stop the others; each row shows its own result
		page = submit(b, page, "commit", "e_S_BRG_DESCRIPTION_0", "First again", "e_S_BRG_PART_NUMBER_1", "");
		// Row 1 loses its required part number while row 0 still saves, so the page-level error
		// appears next to a per-row Changed alert.
		assertTrue(page, page.contains("<p class=\"error\">Some changes could not be saved.</p>"));
		assertTrue(page, page.contains("<span class=\"alert\">Changed</span>"));
		assertTrue(page, page.contains("<span class=\"error\">Part Number needs a value</span>"));
		// letters in a number: the row is not saved and the value is reverted
		page = submit(b, page, "commit", "e_S_BRG_PART_NUMBER_1", "GE-2", "e_S_BRG_BORE_1", "3x");
		// The same post restores GE-2, so the only error left is the bore.
		assertTrue(page, page.contains("<span class=\"error\">\"3x\" is not a number (Bore)</span>"));
		// The field falls back to 35, the last saved value, not to the rejected text.
		assertEquals("35", field(page, "e_S_BRG_BORE_1"));
		// corrected, the row is saved
		assertTrue(submit(b, page, "commit", "e_S_BRG_BORE_1", "40").contains("The changes were saved."));
		page = b.get("xslt?page=GroupEditPage&EVENT=load&CLS_NAME=S_BRG_CLASS&OBJ_IDS=" + ids[0] + "|" + ids[1]);
		assertEquals("40", field(page, "e_S_BRG_BORE_1"));

		// a valid value picked for the cell of one row
		submit(b, page, "loadvalidvalues", "ROW_INDEX", "1", "SELECTED_PROP", "S_BRG_TYPE",
			"TEXT_FIELD", "e_S_BRG_TYPE_1", "DEST_FORM_ID", "GroupEditPage");
		// The valid values list for the type column offers NEEDLE with its description.
		assertTrue(follow(b, "GroupEditValidValuesPage").contains(">NEEDLE</a></td><td>Needle bearing</td>"));
		// The value applies to the row recorded by ROW_INDEX=1 in this STATE; row 0 keeps the BALL
		// that addBearings entered.
		page = b.get("xslt?page=GroupEditPage&EVENT=applyvalidvalues&STATE=" + field(page, "STATE") + "&SELECTED_VALUE=NEEDLE");
		assertEquals("BALL", field(page, "e_S_BRG_TYPE_0"));
		assertEquals("NEEDLE", field(page, "e_S_BRG_TYPE_1"));

		EditSteps.deleteBearings(b, ids);
		// Once the bearing is deleted, its edit page shows an empty part number.
		assertEquals("", field(EditSteps.openEdit(b, "S_BRG_CLASS", ids[0]), "e_S_BRG_PART_NUMBER"));
	}

	@Test
	public void bulkUpdateOfTheItems() throws Exception
	{
		WebApp b = EditSteps.admin();
		String[] ids = EditSteps.addBearings(b, "BU-1", "BU-2");
		String page = b.get(BULK + ids[0] + "|" + ids[1]);
		// Both bearings are BALL, yet the type field starts empty, so an empty field stands for no
		// change.
		assertTrue(page, page.contains("<h1>Bulk update of 2 item(s) of Bearings</h1>"));
		assertEquals("", field(page, "e_S_BRG_TYPE"));

		// Posting the form untouched is refused, because no field differs from its starting empty
		// value.
		assertTrue(submit(b, page, "save").contains("<p class=\"error\">No value was changed.</p>"));
		page = submit(b, page, "save", "e_S_BRG_BORE", "2x");
		assertTrue(page, page.contains("<p class=\"error\">Bore:: \"2x\" is not a number (Bore)</p>"));

		page = submit(b, page, "save", "e_S_BRG_TYPE", "ROLLER", "e_S_BRG_DESCRIPTION", "Bulk", "SAVE_OPTION", "abort");
		assertTrue(page, page.contains("<p class=\"alert\">The selected items were updated.</p>"));
		// nullifyproperty marks the description for clearing, so the plain save after it counts as
		// a change and does not report No value was changed.
		page = submit(b, page, "nullifyproperty", "SELECTED_PROP", "S_BRG_DESCRIPTION");
		page = submit(b, page, "save");
		assertTrue(page, page.contains("The selected items were updated."));

		page = b.get("xslt?page=GroupEditPage&EVENT=load&CLS_NAME=S_BRG_CLASS&OBJ_IDS=" + ids[0] + "|" + ids[1]);
		assertEquals("ROLLER", field(page, "e_S_BRG_TYPE_0"));
		assertEquals("ROLLER", field(page, "e_S_BRG_TYPE_1"));
		// Clearing the description reached every item, as row 1 shows.
		assertEquals("", field(page, "e_S_BRG_DESCRIPTION_1"));
		EditSteps.deleteBearings(b, ids);
	}

	@Test
	public void bulkAttachWithoutAFile() throws Exception
	{
		WebApp b = EditSteps.admin();
		// Only the STATE of the bulk page is needed, because the attachment page is reached
		// through it.
		String state = field(b.get(BULK + "10039|10040"), "STATE");
		b.get("xslt?page=BulkUpdatePage&STATE=" + state + "&EVENT=loadattachments");
		follow(b, "BulkUpdateAttachmentsPage");
		// An empty file name with no bytes is refused; the message is checked by its ending only,
		// since no file name precedes it.
		String page = b.upload("xslt?page=BulkUpdateAttachmentsPage&STATE=" + state + "&EVENT=refresh", "ATTACH_FILE_PATH", "",
			new byte[0], "BulkUpdateAttachmentsComponent_EVENT", "attachLocal", "title", "None");
		assertTrue(page, page.contains("is empty or does not exist."));
	}

	@Test
	public void bulkAttachmentsAndNote() throws Exception
	{
		WebApp b = EditSteps.admin();
		String[] ids = EditSteps.addBearings(b, "BA-1", "BA-2");
		String state = field(b.get(BULK + ids[0] + "|" + ids[1]), "STATE");

		// a local file, uploaded once and attached to both items; an empty file is refused
		b.get("xslt?page=BulkUpdatePage&STATE=" + state + "&EVENT=loadattachments");
		String page = follow(b, "BulkUpdateAttachmentsPage");
		assertTrue(page, page.contains("<h1>Attach to 2 item(s)</h1>"));
		String upload = "xslt?page=BulkUpdateAttachmentsPage&STATE=" + state + "&EVENT=refresh";
		page = b.upload(upload, "ATTACH_FILE_PATH", "empty.pdf", new byte[0],
			"BulkUpdateAttachmentsComponent_EVENT", "attachLocal", "title", "Empty");
		// The empty file is refused by name, and the attachment page stays open for another try.
		assertTrue(page, page.contains("empty.pdf is empty or does not exist."));
		b.upload(upload, "ATTACH_FILE_PATH", "spec.txt", "spec sheet".getBytes("UTF-8"),
			"BulkUpdateAttachmentsComponent_EVENT", "attachLocal", "title", "Spec");
		// A successful upload redirects back to the bulk update page, which confirms the
		// attachment.
		assertTrue(follow(b, "BulkUpdatePage").contains("The attachment was added to the selected items."));

		// an existing attachment (the seeded catalogue overview)
		b.post("xslt", "page", "BulkUpdateAttachmentsPage", "STATE", state, "EVENT", "attachtoitems",
			"invokedComponent", "BulkUpdateAttachmentSelectorComponent", "OBJ_IDS", "10046");
		// Attaching the existing object 10046 also redirects back to the bulk update page.
		assertTrue(follow(b, "BulkUpdatePage").contains("The attachment was added to the selected items."));

		// a note for both items; one without its title is refused (a failed note is reported when overwriting)
		b.get("xslt?page=BulkUpdatePage&STATE=" + state + "&EVENT=loadnotes");
		assertTrue(follow(b, "BulkUpdateNotesPage").contains("<h1>Add a note to 2 item(s)</h1>"));
		page = b.post("xslt", "page", "BulkUpdateNotesPage", "STATE", state, "EVENT", "popupOK", "NOTE_TITLE", "Lead time",
			"NOTE_TYPE", "WARNING", "NOTE_TEXT", "Six weeks", "ADD_OPTION", "add");
		// With ADD_OPTION add, the note is added and the notes page confirms it directly.
		assertTrue(page, page.contains("The note was added to the selected items."));
		b.post("xslt", "page", "BulkUpdateNotesPage", "STATE", state, "EVENT", "popupOK", "NOTE_TITLE", "",
			"NOTE_TYPE", "WARNING", "NOTE_TEXT", "No title", "ADD_OPTION", "overwrite");
		// The overwrite option with an empty title redirects to the error page instead of the
		// notes page.
		assertTrue(follow(b, "ErrorPage").contains("Title needs a value"));

		// the second item has them
		String edit = field(EditSteps.openEdit(b, "S_BRG_CLASS", ids[1]), "STATE");
		// Attachments and notes are checked on the second item's own edit page, through its STATE.
		b.get("xslt?page=EditPage&STATE=" + edit + "&EVENT=loadattachments");
		page = follow(b, "AttachmentsPage");
		assertTrue(page, page.contains("<td>Spec</td><td>spec.txt</td><td>TXT</td>"));
		assertTrue(page, page.contains("<td>Catalogue overview</td>"));
		b.get("xslt?page=EditPage&STATE=" + edit + "&EVENT=loadnotes");
		page = follow(b, "NotesPage");
		assertTrue(page, page.contains("<td>Lead time</td><td>WARNING</td>"));
		// The refused note was never added to the item.
		assertTrue(page, !page.contains("No title"));
		EditSteps.deleteBearings(b, ids);
	}
}
