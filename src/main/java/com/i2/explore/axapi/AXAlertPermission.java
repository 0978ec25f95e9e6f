package com.i2.explore.axapi;

/**
 * The permission of a user group to see an alert.
 */
public interface AXAlertPermission extends AXItem, AXPersistableItem
{
}
