package com.i2.explore.jaguar.common.dbdata;

import java.io.Serializable;

/**
 * A field of a query's field tree.
 */
public class Field implements Serializable
{
}
