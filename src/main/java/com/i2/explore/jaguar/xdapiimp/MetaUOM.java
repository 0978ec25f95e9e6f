package com.i2.explore.jaguar.xdapiimp;

import java.math.BigDecimal;

/**
 * A unit of measure (a row of S_UOM_TABLE): a value v in this unit is v * factor + offset in the
 * base unit of its dimension.
 */
final class MetaUOM
{
	final long id;
	final String name;
	final String label;
	final String description;
	final String dimension;
	final double factor;
	final double offset;

	MetaUOM(long id, String name, String label, String description, String dimension, double factor, double offset)
	{
		this.id = id;
		this.name = name;
		this.label = label;
		this.description = description;
		this.dimension = dimension;
		this.factor = factor;
		this.offset = offset;
	}

	/** Converts a value in this unit to the unit to; the units must share their dimension. */
	double convert(double value, MetaUOM to)
	{
		if (to == null || to == this)
			return value;
		double base = value * factor + offset;
		return (base - to.offset) / to.factor;
	}

	/** A number as plain text, without exponent and without trailing zeros; 12 significant digits. */
	static String format(double value)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		BigDecimal d = new BigDecimal(value).round(new java.math.MathContext(12)).stripTrailingZeros();
		String s = d.toPlainString();
		return s.equals("-0") ? "0" : s;
	}
}
