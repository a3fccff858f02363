/*
 * Immutable input for SavedViewService.createSavedView: the plan id goes into the subject column,
 * and the optional creator fills both user columns of the new row.
 */
package com.atlassian.rm.jpo.core.savedview.data;

import java.util.Optional;

public class PlanSavedViewCreateRequest
{
    private final long planId;
    private final String name;
    private final String preferences;
    private final boolean isDefault;
    /**
     * Must not be null. An empty Optional means no known creator, but createSavedView calls orElse
     * on it, so a null reference would throw NullPointerException there.
     */
    private final Optional<String> createdBy;

    public PlanSavedViewCreateRequest(final long planId, final String name, final String preferences, final boolean isDefault,
                                      final Optional<String> createdBy)
    {
        this.planId = planId;
        this.name = name;
        this.preferences = preferences;
        this.isDefault = isDefault;
        this.createdBy = createdBy;
    }

    public long getPlanId()
    {
        return planId;
    }

    public String getName()
    {
        return name;
    }

    public String getPreferences()
    {
        return preferences;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public Optional<String> getCreatedBy()
    {
        return createdBy;
    }
}
