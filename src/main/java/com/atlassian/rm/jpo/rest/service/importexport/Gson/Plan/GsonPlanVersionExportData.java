/*
 * Wraps the list of plan versions for import and export, converting each element through
 * GsonPlanVersion in both directions.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Plan;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.jp.core.importexport.data.PlanVersionExportData;
import com.atlassian.rm.jpo.core.version.data.PlanVersion;
import com.google.gson.annotations.Expose;

import java.util.Collections;
import java.util.List;

/**
 * Used in plan import/export. Holds data from {@link PlanVersionExportData}
 *
 */
public class GsonPlanVersionExportData implements GsonEntity
{
    @Expose
    private List<GsonPlanVersion> planVersions;

    @SuppressWarnings ("unused") // used by GSON
    @Deprecated
    private GsonPlanVersionExportData() {}

    public GsonPlanVersionExportData(PlanVersionExportData planVersionExportData)
    {
        // A null source and a null list both export as an empty list, so this constructor never
        // leaves the field null.
        if (planVersionExportData != null && planVersionExportData.planVersions() != null)
        {
            // Stream.toList keeps the source order and yields an unmodifiable list.
            this.planVersions = planVersionExportData.planVersions()
                    .stream()
                    .map(GsonPlanVersion::new)
                    .toList();
        }
        else
        {
            this.planVersions = Collections.emptyList();
        }
    }

    public List<GsonPlanVersion> getPlanVersions()
    {
        return planVersions;
    }

    public PlanVersionExportData toPlanVersionExportData()
    {
        // This is null only after deserializing JSON that has no planVersions key; it imports as
        // an empty list, which matches what the constructor writes for missing data.
        if (planVersions == null)
        {
            return new PlanVersionExportData(Collections.emptyList());
        }
        List<PlanVersion> versions = planVersions
                .stream()
                .map(GsonPlanVersion::toPlanVersion)
                .toList();
        return new PlanVersionExportData(versions);
    }
}
