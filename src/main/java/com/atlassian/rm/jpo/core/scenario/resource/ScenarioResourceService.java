/*
 * Service entry points for a scenario's team members. Each method runs its work through
 * DatabaseProvider.run with a connection and hands that connection to ScenarioResourcePersistence.
 * Adding resolves a person key first, either from the request or by asking PersonServiceBridge to
 * get or create a person for the user key, and only then writes the member row. Update, delete and
 * revert pass the request straight through.
 */
package com.atlassian.rm.jpo.core.scenario.resource;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.bridges.teams.api.persons.PersonServiceBridge;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceAddRequest;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceAddResponse;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceDescription;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourceService")
public class ScenarioResourceService
{
    private final DatabaseProvider databaseProvider;
    private final ScenarioResourcePersistence resourcePersistence;
    private final PersonServiceBridge personServiceBridge;

    @Autowired
    public ScenarioResourceService(final DatabaseProvider databaseProvider, final ScenarioResourcePersistence resourcePersistence,
                                   final PersonServiceBridge personServiceBridge)
    {
        this.databaseProvider = databaseProvider;
        this.resourcePersistence = resourcePersistence;
        this.personServiceBridge = personServiceBridge;
    }

    /**
     * Adds the member under a new key; a host user without a person of the teams gets one.
     */
    public ScenarioResourceAddResponse addResource(final ScenarioResourceAddRequest request) throws Exception
    {
        return databaseProvider.run(connection -> {
            // A given person key wins. Otherwise the user key is turned into a person id, and with
            // neither present a DataValidationException is thrown before the member row is
            // written.
            final String personItemKey = request.getPersonItemKey().isPresent() ? request.getPersonItemKey().get()
                    : String.valueOf(personServiceBridge.getOrCreatePersonId(request.getJiraUserKey()
                    .orElseThrow(() -> new DataValidationException("A team member needs a person or a user."))));
            final ScenarioOperationResult result = resourcePersistence.add(connection, request.getScenario(), request.getTeamItemKey(),
                    personItemKey, request.getDescription());
            // add must report exactly one item key, or orElseThrow fails. The response also
            // returns the person key used, which may belong to a person created just above.
            return new ScenarioResourceAddResponse(result.getSingleItemKey().orElseThrow(), personItemKey, result);
        });
    }

    public ScenarioOperationResult updateResource(final BatchScenarioUpdateRequest<ScenarioResourceDescription> request) throws Exception
    {
        return databaseProvider.run(connection -> resourcePersistence.update(connection, request));
    }

    public ScenarioOperationResult deleteResource(final BatchScenarioItemDeleteRequest request) throws Exception
    {
        return databaseProvider.run(connection -> resourcePersistence.delete(connection, request));
    }

    public ScenarioOperationResult revertResource(final BatchScenarioRevertRequest request) throws Exception
    {
        // revert comes from the base persistence; this service adds nothing to it.
        return databaseProvider.run(connection -> resourcePersistence.revert(connection, request));
    }
}
