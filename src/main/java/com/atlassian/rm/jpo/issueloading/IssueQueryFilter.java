package com.atlassian.rm.jpo.issueloading;

import java.util.Optional;
import java.util.Set;

/**
 * Narrows what a query over plans returns.
 */
public interface IssueQueryFilter
{
    /**
     * The plans to keep; empty keeps every plan.
     */
    Optional<Set<Long>> getPlanIds();
}
