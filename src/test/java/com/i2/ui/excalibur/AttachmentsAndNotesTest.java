package com.i2.ui.excalibur;

import static com.i2.ui.excalibur.EditSteps.field;
import static com.i2.ui.excalibur.EditSteps.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/**
 * The attachments of an item and the notes of an item or a class, opened from the edit page,
 * through the running web app. The item is a bearing the test adds and deletes again.
 */
public class AttachmentsAndNotesTest
{
	@Test
	public void attachmentsOfAnItem() throws Exception
	{
		WebApp b = EditSteps.admin();
		String id = EditSteps.addBearings(b, "AT-1")[0];
		String state = field(EditSteps.openEdit(b, "S_BRG_CLASS", id), "STATE");
		b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=loadattachments");
		assertTrue(follow(b, "AttachmentsPage").contains("<h1>Attachments</h1>"));

		// upload a local file; an empty one is refused
		String upload = "xslt?page=AttachmentsPage&STATE=" + state;
		String page = b.upload(upload, "ATTACH_FILE_PATH", "empty.pdf", new byte[0],
			"AttachmentsComponent_EVENT", "attachLocal", "title", "Empty");
		assertTrue(page, page.contains("<p class=\"error\">empty.pdf is empty or does not exist.</p>"));
		page = b.upload(upload, "ATTACH_FILE_PATH", "drawing.pdf", "drawing".getBytes("UTF-8"),
			"AttachmentsComponent_EVENT", "attachLocal", "title", "Drawing");
		assertTrue(page, page.contains("<p class=\"alert\">The attachment was added.</p>"));
		assertTrue(page, page.contains("<td>Drawing</td><td>drawing.pdf</td><td>PDF</td>"));

		// view it: the page links a copy of the file
		page = b.get(upload + "&EVENT=view&ROW_INDEX=0");
		String link = EditSteps.find(page, "Open: <a href=\"/([^\"]*drawing.pdf)\">Drawing</a>");
		assertEquals("drawing", b.get(link));

		// attach an existing attachment, then detach the uploaded one
		b.get("xslt?page=AttachmentSelectorPage&EVENT=load&CLS_NAME=S_GPH_CLASS&STATE=" + state
			+ "&invokerPage=AttachmentsPage&invokerComponent=AttachmentsComponent");
		assertEquals(200, b.status);
		b.post("xslt", "page", "AttachmentSelectorPage", "STATE", state, "EVENT", "attachtoitem", "OBJ_IDS", "10046");
		page = follow(b, "AttachmentsPage");
		assertTrue(page, page.contains("<td>Catalogue overview</td>") && page.contains("<td>Drawing</td>"));
		assertTrue(page, page.contains("<p class=\"alert\">The attachment was added.</p>"));
		page = b.post("xslt", "page", "AttachmentsPage", "STATE", state, "EVENT", "detach", "ROW_INDEX", "0");
		assertFalse(page, page.contains("<td>Drawing</td>"));
		assertTrue(page, page.contains("<td>Catalogue overview</td>"));
		EditSteps.deleteBearings(b, id);
	}

	@Test
	public void notesOfAnItemAndAClass() throws Exception
	{
		WebApp b = EditSteps.admin();
		// the class: its row of the class table (the seeded note of the catalogue root)
		String state = field(EditSteps.openEdit(b, "S_CLS_TABLE", "100"), "STATE");
		b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=loadnotes");
		assertTrue(follow(b, "NotesPage").contains("<td>Welcome</td><td>GENERAL</td>"));
		String page = b.get("xslt?page=NotesPage&STATE=" + state + "&EVENT=view&NOTE_INDEX=0");
		assertTrue(page, page.contains("<pre>The catalogue holds motors, cables, pumps and bearings.</pre>"));

		// an item: add a note (one without a title is refused), then delete it
		String id = EditSteps.addBearings(b, "NT-1")[0];
		state = field(EditSteps.openEdit(b, "S_BRG_CLASS", id), "STATE");
		b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=loadnotes");
		assertTrue(follow(b, "NotesPage").contains("<p>No notes.</p>"));
		b.get("xslt?page=NotesPage&STATE=" + state + "&EVENT=add");
		page = b.post("xslt", "page", "NotesPage", "STATE", state, "EVENT", "popupOK", "NOTE_TITLE", "",
			"NOTE_TYPE", "HOWTO", "NOTE_TEXT", "Press fit");
		assertTrue(page, page.contains("<p class=\"error\">Title needs a value</p>"));
		page = b.post("xslt", "page", "NotesPage", "STATE", state, "EVENT", "popupOK", "NOTE_TITLE", "Mounting",
			"NOTE_TYPE", "HOWTO", "NOTE_TEXT", "Press fit");
		assertTrue(page, page.contains("<p class=\"alert\">The note was added.</p>"));
		assertTrue(page, page.contains("<td>Mounting</td><td>HOWTO</td>"));
		page = b.get("xslt?page=NotesPage&STATE=" + state + "&EVENT=delete&NOTE_INDEX=0");
		assertTrue(page, page.contains("The note was deleted.") && page.contains("<p>No notes.</p>"));
		EditSteps.deleteBearings(b, id);
	}
}
