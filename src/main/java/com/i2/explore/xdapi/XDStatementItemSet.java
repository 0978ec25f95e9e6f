package com.i2.explore.xdapi;

/** The rows a statement returns. */
public interface XDStatementItemSet extends XDBasicItemSet, XDPageable
{
}
