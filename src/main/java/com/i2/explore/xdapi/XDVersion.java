/*
 * Exposes fixed version, minimum database version and build time strings as interface constants.
 */
package com.i2.explore.xdapi;

public interface XDVersion {

	public static final String MASTER_VERSION = "9.1.9.RCJ";
	public static final String PATCH_VERSION = "";
    
	public static final String MIN_DB_VERSION = "5.0.1";
	
	/**
	 * Kept as display text, not a parsed date value.
	 */
	public static final String BUILD_DATE = "Mon, Dec 26, 2005 3:30:10 PM";

}
