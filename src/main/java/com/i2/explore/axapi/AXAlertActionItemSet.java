package com.i2.explore.axapi;

/**
 * A paged set of alert actions.
 */
public interface AXAlertActionItemSet extends AXItemSet
{
}
