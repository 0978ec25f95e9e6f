package com.i2.ui.utils;

/**
 * An entry of a CacheObject: key, value, the time it was last read (or stored) and how often it
 * was read.
 */
class CacheItem
{
	Object _key;
	Object _value;
	long _accessTime;
	long _hits;

	CacheItem(Object key, Object value)
	{
		_key = key;
		_value = value;
		_accessTime = System.currentTimeMillis();
		_hits = 0;
	}
}
