package com.i2.explore.xdapi;

/** A copy of a form that a connection can turn back into a form. */
public interface XDCacheableForm
{
}
