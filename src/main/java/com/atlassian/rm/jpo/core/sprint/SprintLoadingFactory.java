/*
 * Spring component that hands out SprintLoadingService instances built on the injected sprint
 * service.
 */
package com.atlassian.rm.jpo.core.sprint;

import com.atlassian.rm.jpo.env.sprints.EnvironmentAgileSprintService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.sprint.SprintLoadingFactory")
public class SprintLoadingFactory
{
    private final EnvironmentAgileSprintService sprintService;

    @Autowired
    public SprintLoadingFactory(final EnvironmentAgileSprintService sprintService)
    {
        this.sprintService = sprintService;
    }

    /**
     * A loader that looks each sprint up once.
     */
    public SprintLoadingService createCacheAwareSprintLoadingService()
    {
        // Returns a new instance per call, so whatever one loader remembers is not shared with
        // loaders from other calls.
        return new SprintLoadingService(sprintService);
    }
}
