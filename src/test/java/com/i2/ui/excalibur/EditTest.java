package com.i2.ui.excalibur;

import static com.i2.ui.excalibur.EditSteps.field;
import static com.i2.ui.excalibur.EditSteps.follow;
import static com.i2.ui.excalibur.EditSteps.openEdit;
import static com.i2.ui.excalibur.EditSteps.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/**
 * Editing one item on the edit page (the licence is read-only, so the page is opened directly):
 * add, change and delete an item, pin a copy of the page, move or copy an item to another class,
 * and the checks of the values entered. Each test works on items it adds and deletes them again.
 */
public class EditTest
{
	@Test
	public void addChangeAndDeleteAnItem() throws Exception
	{
		WebApp b = EditSteps.admin();
		String page = openEdit(b, "S_MAC_CLASS", null);
		assertEquals("", field(page, "e_S_MOT_PART_NUMBER"));
		page = submit(b, page, "insert", "e_S_MOT_PART_NUMBER", "EDT-1", "e_S_MOT_DESCRIPTION", "Test motor",
			"e_S_MOT_PRICE", "150", "e_S_MOT_ENCLOSURE", "TEFC");
		assertTrue(page, page.contains("<p class=\"alert\">The item was added.</p>"));
		String id = field(page, "OBJ_ID");
		assertNotNull(page, id);

		page = submit(b, page, "modify", "e_S_MOT_DESCRIPTION", "Test motor, changed", "e_S_MOT_PRICE", "175.5");
		assertTrue(page, page.contains("<p class=\"alert\">The item was changed.</p>"));
		String cleared = submit(b, page, "clear");
		assertEquals(id, field(cleared, "OBJ_ID"));
		assertEquals("", field(cleared, "e_S_MOT_DESCRIPTION"));
		page = openEdit(b, "S_MAC_CLASS", id);
		assertEquals("Test motor, changed", field(page, "e_S_MOT_DESCRIPTION"));
		assertEquals("175.5", field(page, "e_S_MOT_PRICE"));

		page = submit(b, page, "delete");
		assertTrue(page, page.contains("<p class=\"alert\">The item was deleted.</p>"));
		assertEquals("", field(openEdit(b, "S_MAC_CLASS", id), "e_S_MOT_PART_NUMBER"));
	}

	@Test(timeout = 60000)
	public void pinnedCopyAndMoveOrCopyToAnotherClass() throws Exception
	{
		WebApp b = EditSteps.admin();
		String page = submit(b, openEdit(b, "S_MAC_CLASS", null), "insert", "e_S_MOT_PART_NUMBER", "EDT-2",
			"e_S_MOT_DESCRIPTION", "Pinned");
		String id = field(page, "OBJ_ID");
		String state = field(page, "STATE");

		// pinning: the page keeps the unsaved value; its copy opens in a new state and saves it
		submit(b, page, "disablepushpin", "e_S_MOT_DESCRIPTION", "Pinned, changed");
		b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=loadEditPageForPushPin");
		String pinned = follow(b, "PushedPinEditPage");
		assertTrue(pinned, pinned.contains("(pinned copy)"));
		assertEquals("Pinned, changed", field(pinned, "e_S_MOT_DESCRIPTION"));
		assertTrue(pinned, !state.equals(field(pinned, "STATE")));
		page = b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=enablepushpin");
		assertEquals("Pinned", field(page, "e_S_MOT_DESCRIPTION"));
		// the pinned copy of a page that is pinned no more is refused, not waited for
		page = b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=loadEditPageForPushPin");
		assertTrue(page, page.contains("The page is not pinned."));
		pinned = submit(b, pinned, "modify");
		assertTrue(pinned, pinned.contains("The item was changed."));
		assertEquals("Pinned, changed", field(openEdit(b, "S_MAC_CLASS", id), "e_S_MOT_DESCRIPTION"));

		// move to Motor, DC: the same object, now in the other class
		b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=selectMoveOrCopy");
		String browser = follow(b, "EditCategoryBrowserPage");
		assertTrue(browser, browser.contains("Move or copy the item to a class"));
		page = b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=applyMove&CLS_LABEL=Motor,%20DC");
		assertTrue(page, page.contains("<h1>Edit Motor, DC</h1>") && page.contains("The item was saved."));
		assertEquals(id, field(page, "OBJ_ID"));
		assertEquals("EDT-2", field(openEdit(b, "S_MDC_CLASS", id), "e_S_MOT_PART_NUMBER"));

		// copy back to Motor, AC: a new item with the values, saved by insert
		page = b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=applyCopy&CLS_LABEL=Motor,%20AC");
		assertTrue(page, page.contains("<h1>Edit Motor, AC</h1>"));
		assertFalse(page, page.contains("The item was saved.")); // the move's message is not repeated
		assertNull(page, field(page, "OBJ_ID"));
		assertEquals("Pinned, changed", field(page, "e_S_MOT_DESCRIPTION"));
		page = submit(b, page, "insert", "e_S_MOT_PART_NUMBER", "EDT-3");
		assertTrue(page, page.contains("The item was added."));
		String copy = field(page, "OBJ_ID");

		assertTrue(submit(b, openEdit(b, "S_MAC_CLASS", copy), "delete").contains("The item was deleted."));
		assertTrue(submit(b, openEdit(b, "S_MDC_CLASS", id), "delete").contains("The item was deleted."));
	}

	@Test
	public void valuesEnteredAreChecked() throws Exception
	{
		WebApp b = EditSteps.admin();
		String form = openEdit(b, "S_MAC_CLASS", null);

		// a required value left empty: nothing is saved
		String page = submit(b, form, "insert", "e_S_MOT_DESCRIPTION", "No part number");
		assertTrue(page, page.contains("<p class=\"error\">Part Number needs a value</p>"));
		assertNull(field(page, "OBJ_ID"));

		// letters in a number field: the field is reverted and nothing is saved
		page = submit(b, page, "insert", "e_S_MOT_PART_NUMBER", "EDT-4", "e_S_MOT_PRICE", "1o0");
		assertTrue(page, page.contains("<p class=\"error\">List Price:: \"1o0\" is not a number (List Price)</p>"));
		assertEquals("", field(page, "e_S_MOT_PRICE"));
		assertNull(field(page, "OBJ_ID"));

		// a part number another motor has: the edit fails
		page = submit(b, page, "insert", "e_S_MOT_PART_NUMBER", "MAC-0750", "e_S_MOT_PRICE", "100");
		assertTrue(page, page.contains("already has Part Number = MAC-0750"));
		assertTrue(page, page.contains("not saved"));
	}
}
