/*
 * Static helper that turns the request's loaded plan into a display title.
 */
package com.atlassian.rm.jpo.plugin.views.plan.view.common;

import com.atlassian.rm.jpo.plugin.views.plan.common.CachedPlanInformation;
import com.atlassian.rm.jpo.plugin.views.plan.common.CachedPlanInformationComponent;

public final class PlanTitleProvider
{
    private PlanTitleProvider()
    {
    }

    public static String getPlanTitle(final CachedPlanInformationComponent cachedPlanInformationComponent)
    {
        // Gives an empty string both when nothing was loaded and when the loaded plan has no
        // title.
        return cachedPlanInformationComponent.getLoaded().flatMap(CachedPlanInformation::getTitle).orElse("");
    }
}
