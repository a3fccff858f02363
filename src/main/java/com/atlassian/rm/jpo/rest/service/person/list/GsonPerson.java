/*
 * Read-only JSON view of a merged person in a scenario. Each optional value is turned into null
 * when empty, and the only way to build one is the TO_GSON function.
 */
package com.atlassian.rm.jpo.rest.service.person.list;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.person.data.MergedPerson;
import com.google.gson.annotations.Expose;

import java.util.function.Function;

/**
 * A person as the scenario sees it; the scenario type is absent when the scenario has no change of the person.
 */
public class GsonPerson
{
    /**
     * A function constant, so that callers can map collections of merged persons with it directly.
     */
    public static final Function<MergedPerson, GsonPerson> TO_GSON = GsonPerson::new;

    @Expose
    private final String itemKey;
    @Expose
    private final String title;
    @Expose
    private final String avatarUrl;
    @Expose
    private final String jiraUserKey;
    @Expose
    private final ScenarioType scenarioType;

    /**
     * Private, so instances come only through TO_GSON.
     */
    private GsonPerson(final MergedPerson person)
    {
        this.itemKey = person.getItemKey();
        this.title = person.getTitle().orElse(null);
        this.avatarUrl = person.getAvatarUrl().orElse(null);
        this.jiraUserKey = person.getJiraUserKey().orElse(null);
        this.scenarioType = person.getScenarioType().orElse(null);
    }
}
