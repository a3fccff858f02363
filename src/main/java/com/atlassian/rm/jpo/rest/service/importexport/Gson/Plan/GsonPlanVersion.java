/*
 * Carries a plan-to-version link through import and export. The constructor flattens a
 * PlanVersion, unwrapping the optional cross-project version id to null, and toPlanVersion
 * rebuilds a DefaultPlanVersion from the three stored fields.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Plan;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.jpo.core.version.data.DefaultPlanVersion;
import com.atlassian.rm.jpo.core.version.data.PlanVersion;
import com.google.gson.annotations.Expose;

import java.util.Optional;

public class GsonPlanVersion implements GsonEntity
{
    @Expose
    private long planId;
    @Expose
    private long versionId;
    @Expose
    private Long xProjectVersionId;

    @SuppressWarnings ("unused") // used by GSON
    @Deprecated
    private GsonPlanVersion() {}

    public GsonPlanVersion(PlanVersion planVersion)
    {
        this.planId = planVersion.getPlanId();
        this.versionId = planVersion.getVersionId();
        this.xProjectVersionId = planVersion.getXProjectVersionId().orElse(null);
    }

    public long getPlanId()
    {
        return planId;
    }

    public long getVersionId()
    {
        return versionId;
    }

    public Long getXProjectVersionId()
    {
        return xProjectVersionId;
    }

    /**
     * The first argument is always 0L because no value for it is exported; a null
     * xProjectVersionId becomes an empty Optional.
     */
    public PlanVersion toPlanVersion()
    {
        return new DefaultPlanVersion(
                0L,
                planId,
                versionId,
                Optional.ofNullable(xProjectVersionId));
    }
}
