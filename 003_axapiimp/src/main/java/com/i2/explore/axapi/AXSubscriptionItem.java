package com.i2.explore.axapi;

/**
 * The subscription of a user or a user group to an alert.
 */
public interface AXSubscriptionItem extends AXItem, AXPersistableItem
{
}
