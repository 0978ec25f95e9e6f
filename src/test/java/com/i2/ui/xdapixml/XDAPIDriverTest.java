/*
 * Runs the XDAPITest command-line driver end to end against a fresh database set up by a class
 * rule. Everything the driver prints is captured and checked for the XML elements of each group of
 * API objects. The calls follow a fixed sequence: open a connection as the plain user, exercise
 * each object type and the personalization round, then close. Output is captured by swapping
 * System.out for a UTF-8 buffer and restoring it in a finally block, so a failing driver call
 * still leaves the console as it was.
 */
package com.i2.ui.xdapixml;

import static org.junit.Assert.assertTrue;

import com.i2.explore.xdapi.TestProperty;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDDBInfoConfig;
import com.i2.explore.xdapi.XDManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The command-line driver XDAPITest against the seed database: it connects as the plain user,
 * writes the API objects as XML, runs its personalization round and closes.
 */
public class XDAPIDriverTest
{
	@ClassRule
	public static final TestProperty DATABASE = TestProperty.freshDatabase("xdapidrivertest");

	@Test
	public void theDriverWritesTheSeedObjectsAsXML() throws Exception
	{
		// Takes the database label from the first configured database entry, so the test relies on
		// at least one entry being configured.
		String label = ((XDDBInfoConfig) XDManager.readDBInfoConfig(new XDConfigEntry(null, "")).elementAt(0)).getDataBaseLabel();
		PrintStream saved = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try
		{
			XDAPITest test = new XDAPITest();
			test.createXDConnection(label, "testuser", "testuser");
			test.testXDConnection();
			test.testXDLocale();
			test.testXDUser();
			test.testXDGroup();
			test.testXDForm();
			test.testHelperXDForm();
			test.testEditXDForm();
			test.testXDFormProperties();
			test.testXDNote();
			test.testXDAttachment();
			test.testXDItem();
			test.testXDItemSet();
			test.testPersonalization();
			test.testXDException();
			test.closeXDConnection();
		}
		finally
		{
			System.setOut(saved);
		}
		// Decoded with the same UTF-8 charset the PrintStream used, so any non-ASCII text in the
		// XML comes back intact.
		String out = buf.toString("UTF-8");
		assertTrue(out, out.indexOf("<XDConnection") != -1 && out.indexOf("<XDLocaleInfo") != -1);
		assertTrue(out, out.indexOf("<XDUser") != -1 && out.indexOf("testuser") != -1 && out.indexOf("<XDGroup") != -1);
		assertTrue(out, out.indexOf("<XDForm") != -1 && out.indexOf("<XDFormProperty") != -1);
		assertTrue(out, out.indexOf("Welcome") != -1 && out.indexOf("overview.txt") != -1);
		assertTrue(out, out.indexOf("<XDItemSet") != -1 && out.indexOf("<XDItem") != -1);
		assertTrue(out, out.indexOf("<XDException") != -1);
	}
}
