/*
 * Reports on and off states for the labs features by reading each one from
 * EnvironmentFeatureService. The flags are read again on every call, with nothing cached.
 */
package com.atlassian.rm.jpo.core.labs;

import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;

import java.util.LinkedHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The labs features: trial features a plug-in admin sees listed, each on or off by its feature flag.
 */
@Component("com.atlassian.rm.jpo.core.labs.LabsService")
public class LabsService
{
    private final EnvironmentFeatureService environmentFeatureService;

    @Autowired
    public LabsService(final EnvironmentFeatureService environmentFeatureService)
    {
        this.environmentFeatureService = environmentFeatureService;
    }

    public LinkedHashMap<String, Boolean> getLabsFeaturesEnabledStates()
    {
        // LinkedHashMap keeps the keys in insertion order, with simplePlans first, and the return
        // type exposes that ordering to callers.
        final LinkedHashMap<String, Boolean> states = new LinkedHashMap<>();
        states.put("simplePlans", environmentFeatureService.isSimplePlansEnabled());
        states.put("customSchedulingDates", environmentFeatureService.isCustomSchedulingDatesEnabled());
        return states;
    }
}
