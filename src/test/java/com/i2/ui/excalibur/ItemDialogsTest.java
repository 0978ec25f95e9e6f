package com.i2.ui.excalibur;

import static com.i2.ui.excalibur.EditSteps.field;
import static com.i2.ui.excalibur.EditSteps.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/**
 * The dialogs of the edit page: property information, the valid-values picker, the item selector
 * of a pointer field and the units-of-measure dialog, through the running web app.
 */
public class ItemDialogsTest
{
	@Test
	public void propertyInformation() throws Exception
	{
		WebApp b = EditSteps.admin();
		String state = field(EditSteps.openEdit(b, "S_MAC_CLASS", "10024"), "STATE");
		b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=loadpropertyinfo&SELECTED_PROP=S_MOT_POWER");
		String info = follow(b, "PropertyInfoPage");
		assertTrue(info, info.contains("<h1>Property Power</h1>"));
		assertTrue(info, info.contains("<th align=\"left\">Owner class</th><td>Motors</td>"));
		assertTrue(info, info.contains("<td>RANGE</td>"));
		info = b.get("xslt?page=PropertyInfoPage&STATE=" + state + "&EVENT=changetab&TAB=display");
		assertTrue(info, info.contains("<th align=\"left\">Display unit</th><td>kW</td>"));
	}

	@Test
	public void validValuesArePickedIntoTheField() throws Exception
	{
		WebApp b = EditSteps.admin();
		String state = field(EditSteps.openEdit(b, "S_MAC_CLASS", "10024"), "STATE");
		b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=loadvalidvalues&SELECTED_PROP=S_MOT_ENCLOSURE"
			+ "&TEXT_FIELD=e_S_MOT_ENCLOSURE&DEST_FORM_ID=EditPage");
		String list = follow(b, "EditValidValuesPage");
		assertTrue(list, list.contains(">ODP</a></td><td>Open drip-proof</td>"));
		assertTrue(list, list.contains("1 - 3 of 3"));

		// a search with a wildcard narrows the list
		list = b.get("xslt?page=EditValidValuesPage&STATE=" + state + "&EVENT=search&VALID_VALUE_QUERY_TYPE=V&SEARCH_VALUE=T*");
		assertFalse(list, list.contains(">ODP<"));
		assertTrue(list, list.contains(">TEFC<") && list.contains(">TENV<"));

		// picking a value puts it into the field of the edit page (not saved yet)
		String edit = b.get("xslt?page=EditPage&EVENT=applyvalidvalues&STATE=" + state + "&SELECTED_VALUE=TENV");
		assertEquals("TENV", field(edit, "e_S_MOT_ENCLOSURE"));

		// a range property shows its range instead of a list
		b.get("xslt?page=EditPage&STATE=" + state + "&EVENT=loadvalidvalues&SELECTED_PROP=S_MOT_POWER"
			+ "&TEXT_FIELD=e_S_MOT_POWER&DEST_FORM_ID=EditPage&u_S_MOT_POWER=kW");
		list = follow(b, "EditValidValuesPage");
		assertTrue(list, list.contains("Valid range: 0 to 1000"));
	}

	@Test
	public void itemSelectorFillsThePointerField() throws Exception
	{
		WebApp b = EditSteps.admin();
		String page = EditSteps.openEdit(b, "S_MAC_CLASS", "10024");
		assertEquals("Northwind Motors", field(page, "e_S_MOT_MFR_ID__S_MFR_NAME"));
		EditSteps.submit(b, page, "loaditemselector", "POINTER_ALIAS", "S_MOT_MFR_ID", "CLS_NAME", "S_MFR_CLASS");
		String list = follow(b, "ItemSelectorPage");
		assertTrue(list, list.contains("<td>Kansai Electric Works</td><td>Japan</td>"));
		assertTrue(list, list.contains("4 item(s)"));
		String state = EditSteps.find(list, "STATE=([0-9]+)&amp;EVENT=selectitem");

		// choosing nothing keeps the list open
		b.get("xslt?page=ItemSelectorPage&STATE=" + state + "&EVENT=selectitem");
		assertEquals(200, b.status);

		b.get("xslt?page=ItemSelectorPage&STATE=" + state + "&EVENT=selectitem&OBJ_ID=10021");
		page = follow(b, "EditPage");
		assertEquals("10021", field(page, "e_S_MOT_MFR_ID"));
		assertEquals("Kansai Electric Works", field(page, "e_S_MOT_MFR_ID__S_MFR_NAME"));
	}

	@Test
	public void unitsDialogConvertsTheValue() throws Exception
	{
		WebApp b = EditSteps.admin();
		String s = b.quickSearch("Motor, AC", "");
		// the Units button beside the column's search field posts the results form
		String results = b.get("xslt?page=ResultsPage&STATE=" + s + "&EVENT=refresh");
		// the search cell holds the unit in use, and the dialog opens in a window of its own
		assertTrue(results, results.contains("<input type=\"text\" name=\"s_u_S_MOT_POWER\" value=\"kW\" size=\"4\">"
			+ "<button type=\"submit\" formtarget=\"uomdialog\""));
		String dialog = EditSteps.find(results, "formaction=\"(xslt\\?EVENT=loaduomdialog&amp;SELECTED_PROP=S_MOT_POWER&[^\"]*)\"")
			.replace("&amp;", "&") + "&page=ResultsPage&STATE=" + s + "&invokedComponent=ResultsComponent&DEST_FORM_ID=results&s_S_MOT_POWER=";
		b.get(dialog + "1.5");
		String page = follow(b, "UOMDialogPage");
		assertTrue(page, page.contains("<h1>Units of Power</h1>"));
		assertTrue(page, page.contains("<td>watt</td><td>1500</td>"));
		assertTrue(page, page.contains("kW</a> (display unit)</td><td>kilowatt</td><td>1.5</td>"));
		// the unit picked is handed back by its name, and the search reads the value in it
		assertTrue(page, page.contains("takeUnit('1500', 'W')"));
		page = b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
			"EVENT", "search", "s_S_MOT_POWER", "2200", "s_u_S_MOT_POWER", "W");
		assertTrue(page, page.contains("Items 1&ndash;1 of 1") && page.contains("<td>MAC-2200</td>"));

		// letters in the value: no unit gets a value
		b.get(dialog + "1.5x");
		page = follow(b, "UOMDialogPage");
		assertTrue(page, page.contains("The value could not be converted into every unit."));
		assertTrue(page, page.contains("<td>watt</td><td></td>"));
	}
}
