/*
 * Keeps a bounded key-value cache in a Hashtable of CacheItem entries. Each get records the time
 * of the read and adds to the entry's hit count, and put uses those figures to choose an entry to
 * evict when the cache is full. The size limit and the eviction policy are fixed at construction.
 * A size of INFINITE (-1) lets the table grow without limit, and a size of 0 makes put store
 * nothing. Every public method locks on the instance, so the statistics and the table always
 * change together.
 */
package com.i2.ui.utils;

import java.util.Enumeration;
import java.util.Hashtable;

class CacheObject
{
    /**
     * Policy codes for the constructor: ACCESSTIME evicts the entry read least recently, and HITS
     * evicts the entry read the fewest times. ACCESSTIME equals the default value of _policy, so
     * the one-argument constructor uses it.
     */
    public static final int ACCESSTIME = 0;
    public static final int HITS = 1;
    public static final int INFINITE = -1;
    public CacheObject (int sizeOfCache)
    {
        _countMax = sizeOfCache;
    }

    public CacheObject (int sizeOfCache, int policy)
    {
        _countMax = sizeOfCache;
        _policy = policy;
    }

    /**
     * Returns null for an absent key. A hit refreshes the entry's access time and adds one to its
     * hit count inside the lock; put ranks entries by these values when it evicts.
     */
    public Object get (Object aKey)
    {
        synchronized (this)
        {
            CacheItem cacheItem = (CacheItem)_cache.get(aKey);
            if (cacheItem == null)
            {
                return null;
            }
            else
            {
              cacheItem._accessTime = System.currentTimeMillis();
              cacheItem._hits++;
              return cacheItem._value;
            }
        }
    }

    public void put (Object aKey, Object aValue)
    {
        synchronized(this)
        {
            if (aKey == null || aValue == null)
            {
                return;
            }

            CacheItem newCacheItem = new CacheItem (aKey, aValue);
            if (_countMax == 0)
            {
                return;
            }
            // Storing is allowed below the limit, when the cache is unbounded, or when the key is
            // already present. A repeated key swaps in a fresh CacheItem, so the old entry's
            // statistics are not carried over and the size does not grow.
            if (_cache.size() < _countMax || _countMax == INFINITE || _cache.containsKey (aKey))
            {
                _cache.put (aKey, newCacheItem);
            }
            else
            {
              // When the cache is full and the policy is neither ACCESSTIME nor HITS, neither
              // branch runs and the new item is dropped. Example with limit 2 and HITS: if a was
              // read 3 times and b once, putting c removes b and stores c.
              if ( _policy == ACCESSTIME )
              {
                // This is a two-pass scan. The first pass finds the smallest access time, starting
                // from Long.MAX_VALUE. The second removes the first entry with that time, and
                // then the new item takes its place.
                long oldestTime = Long.MAX_VALUE;
                CacheItem cacheItem;
                Enumeration en = _cache.elements();
                while (en.hasMoreElements())
                {
                  cacheItem = (CacheItem)en.nextElement();
                  if (cacheItem._accessTime < oldestTime)
                  {
                    oldestTime = cacheItem._accessTime;
                  }
                }
                // then find the cacheItem with that time
                en = _cache.elements();
                while (en.hasMoreElements())
                {
                  cacheItem = (CacheItem)en.nextElement();
                  // Ties are settled by Hashtable enumeration order, so it is not fixed which of
                  // several equally old entries is removed.
                  if (cacheItem._accessTime == oldestTime)
                  {
                    _cache.remove (cacheItem._key);
                    break;
                  }
                }
                // now put the new cache_item into the cache
                _cache.put (aKey, newCacheItem);
              }
              
              else if ( _policy == HITS )
              {
                // Same two-pass eviction as above, but on hit counts, starting from
                // Long.MAX_VALUE.
                long minhits = Long.MAX_VALUE;
                CacheItem cacheItem;
                Enumeration en = _cache.elements();
                while (en.hasMoreElements())
                {
                  cacheItem = (CacheItem)en.nextElement();
                  if (cacheItem._hits < minhits)
                  {
                    minhits = cacheItem._hits;
                  }
                }
                // then find the cacheItem with that hit count
                en = _cache.elements();
                while (en.hasMoreElements())
                {
                  cacheItem = (CacheItem)en.nextElement();
                  if (cacheItem._hits == minhits)
                  {
                    _cache.remove (cacheItem._key);
                    break;
                  }
                }
                // now put the new cache_item into the cache
                _cache.put (aKey, newCacheItem);
              }
                
            }
        }
    }

    /**
     * Removes by value, not by key. Only the first entry whose value equals aValue is dropped, so
     * equal values stored under other keys remain. The break also stops the enumeration right
     * after the table is changed.
     */
    public void remove (Object aValue)
    {
        synchronized (this)
        {
            if (aValue == null)
            {
                return;
            }

            Enumeration en = _cache.elements();
            while (en.hasMoreElements())
            {
                CacheItem cacheItem = (CacheItem)en.nextElement();
                if (cacheItem._value.equals (aValue))
                {
                    _cache.remove (cacheItem._key);
                    break;
                }
            }
        }
    }

    /**
     * _countMax is the entry limit and _policy the eviction code; only the constructors set them.
     */
    protected Hashtable _cache = new Hashtable();
    private int _countMax = 0;
    private int _policy = 0;
}
