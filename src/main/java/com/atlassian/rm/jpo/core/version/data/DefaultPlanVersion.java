/*
 * Mutable holder of one plan version row. The id, the plan and the optional cross-project version
 * are fixed at construction, while setVersionId can replace the version id.
 */
package com.atlassian.rm.jpo.core.version.data;

import java.util.Optional;

public class DefaultPlanVersion implements PlanVersion
{
    private final long id;
    private final long planId;
    /**
     * This field is not final, so setVersionId can point the row at another host version after
     * construction.
     */
    private long versionId;
    private final Optional<Long> xProjectVersionId;

    public DefaultPlanVersion(final long id, final long planId, final long versionId, final Optional<Long> xProjectVersionId)
    {
        this.id = id;
        this.planId = planId;
        this.versionId = versionId;
        this.xProjectVersionId = xProjectVersionId;
    }

    @Override
    public long getPlanId()
    {
        return planId;
    }

    @Override
    public long getVersionId()
    {
        return versionId;
    }

    @Override
    public void setVersionId(final long versionId)
    {
        this.versionId = versionId;
    }

    @Override
    public Optional<Long> getXProjectVersionId()
    {
        return xProjectVersionId;
    }
}
