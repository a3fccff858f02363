/*
 * Response to adding a resource: the base class's modify result fields, plus the new resource's
 * item key and the person as the scenario now sees it.
 */
package com.atlassian.rm.jpo.rest.service.resource;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.person.data.MergedPerson;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.changecount.ScenarioChangeCountGatekeeperService;
import com.atlassian.rm.jpo.rest.service.person.list.GsonPerson;
import com.atlassian.rm.jpo.rest.service.scenario.common.data.GsonScenarioModifyResult;
import com.google.gson.annotations.Expose;

public class GsonScenarioResourceAddResponse extends GsonScenarioModifyResult
{
    @Expose
    private final String resourceItemKey;
    @Expose
    private final GsonPerson person;

    private GsonScenarioResourceAddResponse(final Scenario scenario, final String resourceItemKey, final MergedPerson person,
                                            final ScenarioOperationResult result, final ScenarioChangeCountGatekeeperService gatekeeper)
    {
        // The gatekeeper checks the operation's change count for the scenario, and the base class
        // stores its answer together with the change sequence.
        super(gatekeeper.verify(scenario, result.getChangeCount()), result.getChangeSequence());
        this.resourceItemKey = resourceItemKey;
        this.person = GsonPerson.TO_GSON.apply(person);
    }

    /**
     * The only way to build a response, since the constructor is private.
     */
    public static GsonScenarioResourceAddResponse create(final Scenario scenario, final String resourceItemKey, final MergedPerson person,
                                                         final ScenarioOperationResult result,
                                                         final ScenarioChangeCountGatekeeperService gatekeeper)
    {
        return new GsonScenarioResourceAddResponse(scenario, resourceItemKey, person, result, gatekeeper);
    }
}
