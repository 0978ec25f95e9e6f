package com.i2.explore.axapi;

/**
 * A paged set of subscriptions; {@link #getItem(int)} gives each {@link AXSubscriptionItem}.
 */
public interface AXSubscriptionItemSet extends AXItemSet
{
}
