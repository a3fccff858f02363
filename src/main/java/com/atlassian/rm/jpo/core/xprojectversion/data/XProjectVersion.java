/*
 * Immutable value of one cross-project version, holding its id, owning plan and optional title,
 * set once by the constructor.
 */
package com.atlassian.rm.jpo.core.xprojectversion.data;

import java.util.Optional;

/**
 * A cross-project version (release) of a plan.
 */
public class XProjectVersion
{
    private final long id;
    private final long planId;
    /**
     * Empty when the stored name is null, because XProjectVersionService wraps the name with
     * Optional.ofNullable.
     */
    private final Optional<String> title;

    public XProjectVersion(final long id, final long planId, final Optional<String> title)
    {
        this.id = id;
        this.planId = planId;
        this.title = title;
    }

    public long getId()
    {
        return id;
    }

    public long getPlanId()
    {
        return planId;
    }

    public Optional<String> getTitle()
    {
        return title;
    }
}
