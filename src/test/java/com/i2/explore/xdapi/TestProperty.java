package com.i2.explore.xdapi;

import org.junit.rules.ExternalResource;

/**
 * Test helper, used as a JUnit class rule: sets a system property for the tests of one class and
 * puts its earlier value back afterwards. freshDatabase points the data layer at an in-memory
 * database of the class's own, made from the schema and seed scripts.
 */
public class TestProperty extends ExternalResource
{
	private final String _name;
	private final String _value;
	private String _saved;

	public TestProperty(String name, String value)
	{
		_name = name;
		_value = value;
	}

	public static TestProperty freshDatabase(String name)
	{
		return new TestProperty("catalogue.db.url", "jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
	}

	protected void before()
	{
		_saved = System.getProperty(_name);
		System.setProperty(_name, _value);
	}

	protected void after()
	{
		restore(_name, _saved);
	}

	/** Sets the property back to value, or clears it when value is null. */
	public static void restore(String name, String value)
	{
		if (value == null)
			System.clearProperty(name);
		else
			System.setProperty(name, value);
	}
}
