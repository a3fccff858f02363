/*
 * Maps each permission to a fixed integer code and back, so a permission can be stored as a number
 * and recovered by scanning the constants.
 */
package com.atlassian.rm.jpo.api.permissions.data;

public enum Permission
{
    VIEW(1),
    EDIT(2);

    private final int intValue;

    Permission(final int intValue)
    {
        this.intValue = intValue;
    }

    public int intValue()
    {
        return intValue;
    }

    public static Permission fromIntValue(final int intValue)
    {
        for (final Permission permission : values())
        {
            if (permission.intValue == intValue)
            {
                return permission;
            }
        }
        // Any code other than 1 or 2 throws here instead of returning null.
        throw new IllegalArgumentException("Unknown permission: " + intValue);
    }
}
