/*
 * Exercises the data layer on a fresh database that the DATABASE rule builds once for the class,
 * with each test getting its own testuser connection from logIn that logOut closes again. The
 * tests cover refused log-ins, walking the class tree, query by example with sorting and paging,
 * following a pointer property, and searching in a unit other than the one shown. The child and
 * unit helpers find entries by exact label and fail with an AssertionError when none matches.
 */
package com.i2.explore.xdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.i2.explore.jaguar.server.db.BadLoginException;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The data layer as the program uses it, through XDManager, on a fresh in-memory database made
 * from the schema and seed scripts.
 */
public class XDManagerTest
{
	@ClassRule
	public static final TestProperty DATABASE = TestProperty.freshDatabase("xdmanagertest");

	private XDConnection _conn;

	@Before
	public void logIn() throws XDException
	{
		_conn = XDManager.createXDConnection(config(), "testuser", "testuser");
	}

	@After
	public void logOut() throws XDException
	{
		_conn.close();
	}

	private static XDConfigEntry config() throws XDException
	{
		// Reads the configured databases through an entry with no label, then builds the entry
		// from the first one's label, so every connection here goes to the first configured
		// database.
		XDDBInfoConfig db = (XDDBInfoConfig) XDManager.readDBInfoConfig(new XDConfigEntry(null, "")).elementAt(0);
		return new XDConfigEntry(db.getDataBaseLabel(), "");
	}

	private XDBaseConnection base()
	{
		return (XDBaseConnection) _conn;
	}

	@Test
	public void logInGivesTheUserAndAnOracleConnection() throws XDException
	{
		assertEquals("testuser", _conn.getXDUser().getLabel());
		assertEquals("USERS", _conn.getXDUser().getXDGroups()[0].getName());
		assertEquals(XDDBVendorENC.ORACLE, base().getDBVendor());
		assertTrue(base().isConnected());
	}

	@Test
	public void unknownUserAndWrongPasswordAreRefused() throws XDException
	{
		// Each attempt must throw BadLoginException, and a call that returns reaches fail instead.
		// Autologin is refused both for an unknown user and for an empty key.
		try
		{
			XDManager.createXDConnection(config(), "nobody", "testuser");
			fail("unknown user logged in");
		}
		catch (BadLoginException e)
		{
			// expected
		}
		try
		{
			XDManager.createXDConnection(config(), "testuser", "wrong");
			fail("wrong password accepted");
		}
		catch (BadLoginException e)
		{
			// expected
		}
		try
		{
			XDManager.createXDConnectionWithAutologin(config(), "nobody", "key");
			fail("unknown user logged in without password");
		}
		catch (BadLoginException e)
		{
			// expected
		}
		try
		{
			XDManager.createXDConnectionWithAutologin(config(), "testuser", "");
			fail("autologin without its key");
		}
		catch (BadLoginException e)
		{
			// expected
		}
	}

	@Test
	public void classTreeLeadsFromTheRootToMotorAC() throws XDException
	{
		XDClass root = base().getRootXDClass();
		XDClass electrical = child(root, "Electrical");
		assertSame(XDClassTypeENC.FOLDER, electrical.getType());
		XDClass motorAC = child(child(electrical, "Motors"), "Motor, AC");
		assertTrue(motorAC.isBottomClass());
		// Looking a class up by label must give the very object reached through the tree, hence
		// assertSame rather than assertEquals.
		assertSame(motorAC, base().getXDClassByLabel("Motor, AC"));
		assertEquals("S_MAC_CLASS", motorAC.getDBName());
		// The parent path starts with the root at index 0 and ends with the class itself.
		XDClass[] path = motorAC.getParentPath();
		assertSame(root, path[0]);
		assertSame(motorAC, path[path.length - 1]);
		assertSame(XDClassFamilyENC.SYSTEM, _conn.getXDClassByDBName("S_USR_CLASS").getFamily());
		assertNull(_conn.getXDClassByDBName("S_NO_SUCH_CLASS"));
		// the root's query spans every class, two of which have a property of the same name
		assertTrue(root.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT, true).getXDItemSet().executeQuery() > 0);
	}

	private static XDClass child(XDClass parent, String label) throws XDException
	{
		XDClass[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i].getLabel().equals(label))
				return children[i];
		}
		throw new AssertionError(parent.getLabel() + " has no subclass " + label);
	}

	@Test
	public void queryByExampleSortsAndPages() throws XDException
	{
		XDForm form = base().getXDClassByLabel("Motor, AC").getDefaultXDForm();
		// A query-by-example condition: a voltage of at least 400 matches five Motor, AC rows,
		// which the power sort then orders highest first.
		form.getXDFormPropertyByDBName("S_MOT_VOLTAGE").setStringValue(">=400");
		XDFormProperty power = form.getXDFormPropertyByDBName("S_MOT_POWER");
		power.setSort(1, XDSortDirectionENC.DESCENDING);
		XDItemSet set = form.getXDItemSet();
		// With two rows a batch, the five matches come as pages of 2, 2 and 1. executeQuery
		// returns the first page's count, getNextPage each later one, and 0 once past the end.
		// getXDItem counts from the page's start, so the third match, power 4, is item 0 of the
		// second page, whose start index is 2.
		set.setBatchSize(2);

		assertEquals(2, set.executeQuery());
		assertEquals(5, set.getTotalItemCount());
		assertEquals("7.5", set.getXDItem(0).getStringValue(power));
		assertEquals("5.5", set.getXDItem(1).getStringValue(power));

		assertEquals(2, set.getNextPage());
		assertEquals(2, set.getRelativeStartingItemIndex());
		assertEquals("4", set.getXDItem(0).getStringValue(power));
		assertEquals(1, set.getNextPage());
		assertEquals(0, set.getNextPage());
		assertEquals(1, set.getNumberOfRows());
	}

	@Test
	public void pointerLeadsToTheManufacturer() throws XDException
	{
		XDForm form = base().getXDClassByLabel("Motor, AC").getDefaultXDForm();
		XDFormProperty partNumber = form.getXDFormPropertyByDBName("S_MOT_PART_NUMBER");
		partNumber.setStringValue("MAC-2200");
		XDItemSet set = form.getXDItemSet();
		assertEquals(1, set.executeQuery());

		XDFormProperty pointer = form.getXDFormPropertyByDBName("S_MOT_MFR_ID");
		assertTrue(pointer.isPointer());
		// The pointed primary key reads the manufacturer's name straight from the motor's row,
		// through the pointer column.
		XDFormProperty name = (XDFormProperty) pointer.getPointedPrimaryKeyByDBName("S_MFR_NAME");
		XDItem motor = set.getXDItem(0);
		assertEquals("Rheinwerk Antriebe", motor.getStringValue(name));

		// getPointerValue instead gives the manufacturer row itself, whose own form reaches its
		// other columns. The pointer's string value is an id that getXDObject resolves to that
		// same row.
		XDItem maker = (XDItem) motor.getPointerValue(pointer);
		assertEquals("Manufacturers", maker.getBottomXDClass().getLabel());
		assertEquals("Germany", maker.getStringValue(maker.getXDForm().getXDFormPropertyByDBName("S_MFR_COUNTRY")));
		assertEquals(maker.getObjectID(), base().getXDObject(motor.getStringValue(pointer)).getObjectID());
	}

	@Test
	public void valuesConvertBetweenUnits() throws XDException
	{
		XDForm form = base().getXDClassByLabel("Motor, AC").getDefaultXDForm();
		XDFormProperty power = form.getXDFormPropertyByDBName("S_MOT_POWER");
		XDUOM hp = unit(power, "hp");
		// The condition is in horsepower: 7.5 kW is about 10.06 hp and passes, while 5.5 kW, about
		// 7.4 hp, does not. The row's power then reads in hp as well, and converting it back to kW
		// gives 7.5.
		power.setStringValue(">=10", hp);
		XDItemSet set = form.getXDItemSet();
		assertEquals(1, set.executeQuery());
		assertEquals("MAC-7500", set.getXDItem(0).getStringValue(form.getXDFormPropertyByDBName("S_MOT_PART_NUMBER")));
		assertEquals("10.0576656663", set.getXDItem(0).getStringValue(power));
		assertEquals(7.5, Double.parseDouble(hp.convertValue(unit(power, "kW"), set.getXDItem(0).getStringValue(power))), 1e-9);
		assertFalse(power.getXDUOMs().length < 3);
	}

	private static XDUOM unit(XDProperty p, String name) throws XDException
	{
		XDUOM[] units = p.getXDUOMs();
		for (int i = 0; i < units.length; i++)
		{
			if (units[i].getName().equals(name))
				return units[i];
		}
		throw new AssertionError(p.getLabel() + " has no unit " + name);
	}
}
