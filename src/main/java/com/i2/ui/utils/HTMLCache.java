package com.i2.ui.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Transformed pages kept for reuse: per page a CacheObject of the given size, which drops the
 * least recently read page when full.
 */
public class HTMLCache
{
	private Hashtable _pages = new Hashtable();
	private int _sizePerPage;

	public HTMLCache(int sizePerPage)
	{
		_sizePerPage = sizePerPage;
	}

	/**
	 * A key for one result: page, user agent, locale, organization and a digest of the page XML.
	 */
	public static String getHTMLCacheKey(String page, String userAgent, Locale locale, String orgName, String xml)
	{
		return new StringBuffer().append(page).append('|').append(userAgent).append('|').append(locale)
			.append('|').append(orgName).append('|').append(digest(xml)).toString();
	}

	public String getCache(String page, String key)
	{
		return (String) getPageCache(page).get(key);
	}

	public void setCache(String page, String key, String html)
	{
		getPageCache(page).put(key, html);
	}

	private synchronized CacheObject getPageCache(String page)
	{
		CacheObject cache = (CacheObject) _pages.get(page);
		if (cache == null)
		{
			cache = new CacheObject(_sizePerPage, CacheObject.ACCESSTIME);
			_pages.put(page, cache);
		}
		return cache;
	}

	private static String digest(String text)
	{
		try
		{
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer(hash.length * 2);
			for (int i = 0; i < hash.length; i++)
			{
				sb.append(Character.forDigit((hash[i] >> 4) & 0xf, 16)).append(Character.forDigit(hash[i] & 0xf, 16));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e.toString());
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}
}
