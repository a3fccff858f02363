/*
 * Immutable value of one host version, holding its id, name, owning project, released flag and
 * order key, all set by the constructor.
 */
package com.atlassian.rm.jpo.core.version.data;

/**
 * A version of the host with the key that orders it among its project's versions.
 */
public final class OrderKeyAwareVersion
{
    private final long id;
    private final String name;
    private final long projectId;
    private final boolean released;
    private final long orderKey;

    /**
     * The constructor checks no argument and stores each one as given, so a null name is kept.
     */
    public OrderKeyAwareVersion(final long id, final String name, final long projectId, final boolean released, final long orderKey)
    {
        this.id = id;
        this.name = name;
        this.projectId = projectId;
        this.released = released;
        this.orderKey = orderKey;
    }

    public long getId()
    {
        return id;
    }
}
