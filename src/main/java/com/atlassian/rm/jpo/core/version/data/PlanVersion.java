/*
 * Contract for a plan version whose version id can be changed, unlike its plan and cross-project
 * version.
 */
package com.atlassian.rm.jpo.core.version.data;

import java.util.Optional;

/**
 * A host version (release) of a plan, maybe in one of the plan's cross-project versions.
 */
public interface PlanVersion
{
    long getPlanId();

    long getVersionId();

    void setVersionId(long versionId);

    Optional<Long> getXProjectVersionId();
}
