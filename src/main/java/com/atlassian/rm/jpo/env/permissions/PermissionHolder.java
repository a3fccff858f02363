/*
 * An immutable value that pairs a holder type with its key and compares by value, so it can serve
 * in sets and as a map key.
 */
package com.atlassian.rm.jpo.env.permissions;

import java.util.Objects;

/**
 * A user (by user key) or a group (by name) that permissions are given to.
 */
public final class PermissionHolder
{
    private final PermissionHolderType type;
    private final String key;

    public PermissionHolder(final PermissionHolderType type, final String key)
    {
        this.type = type;
        this.key = key;
    }

    public PermissionHolderType getType()
    {
        return type;
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public boolean equals(final Object other)
    {
        // The type is compared by identity, which is exact for enum constants, and the key by
        // string equality.
        return other instanceof PermissionHolder holder && type == holder.type && key.equals(holder.key);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, so equal holders always share a hash
        // code.
        return Objects.hash(type, key);
    }
}
