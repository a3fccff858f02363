/*
 * Applies scenario resource changes to the environment resource service. Adding creates a resource
 * from the scenario's team key, person key, hours, dates and availabilities. Updating rewrites
 * those values, and deleting removes the resource by its numeric item key. Before any data is
 * touched, each path asks SharedTeamPermissionService whether the team (on add) or the resource
 * (on update and delete) may be edited, and throws ScenarioOperationForbiddenException if not. Add
 * and update run as GenericTransactional actions on the Registry, with rollbacks that delete the
 * new id or write back the pre-update data.
 */
package com.atlassian.rm.jpo.core.scenario.resource;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.common.persistence.transaction.GenericTransactional;
import com.atlassian.rm.common.persistence.transaction.Registry;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.BaseScenarioEntityCommitService;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioUncommittedForeignKeyException;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.ScenarioEntityChangeSequenceService;
import com.atlassian.rm.jpo.core.scenario.resource.availability.data.ScenarioResourceAvailability;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResource;
import com.atlassian.rm.jpo.core.team.SharedTeamPermissionService;
import com.atlassian.rm.jpo.core.team.data.MergedResource;
import com.atlassian.rm.jpo.env.resources.DefaultResourceAvailability;
import com.atlassian.rm.jpo.env.resources.EnvironmentCreateResourceRequest;
import com.atlassian.rm.jpo.env.resources.EnvironmentResourceService;
import com.atlassian.rm.jpo.env.resources.EnvironmentUpdateResourceRequest;
import com.atlassian.rm.jpo.env.resources.ResourceAvailability;
import com.atlassian.rm.jpo.env.resources.UpdateResourceResult;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resource counterpart of the base commit service: the base class holds the persistence and
 * change-collection wiring, and this class supplies only the environment-side add, update and
 * delete steps.
 */
@Component ("com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourceCommitService")
public class ScenarioResourceCommitService extends BaseScenarioEntityCommitService<ScenarioResource, MergedResource>
{
    private final EnvironmentResourceService environmentResourceService;
    private final SharedTeamPermissionService sharedTeamPermissionService;

    @Autowired
    public ScenarioResourceCommitService(TransactionHandler transactionHandler,
            ScenarioEntityChangeSequenceService changeSequenceService, ScenarioResourcePersistence scenarioResourcePersistence,
            EnvironmentResourceService environmentResourceService, ScenarioResourceChangeCollector scenarioResourceChangeCollector,
            SharedTeamPermissionService sharedTeamPermissionService)
    {
        // One ScenarioResourcePersistence instance fills all five persistence roles the base
        // constructor asks for.
        super(transactionHandler, changeSequenceService, scenarioResourcePersistence, scenarioResourcePersistence,
                scenarioResourcePersistence, scenarioResourcePersistence, scenarioResourcePersistence, scenarioResourceChangeCollector);
        this.environmentResourceService = environmentResourceService;
        this.sharedTeamPermissionService = sharedTeamPermissionService;
    }

    @Override
    public ScenarioEntityTargetType getScenarioEntityTargetType()
    {
        return ScenarioEntityTargetType.Resource;
    }

    @Override
    protected AddResult add(final Registry transactionRegistry, final ScenarioResource entity, final Scenario scenario) throws Exception
    {
        // An Optional team key becomes a list of zero or one keys, so key "42" is checked as
        // ["42"] and named in the message as "shared team 42".
        Collection<String> teamItemKeys = entity.getTeamItemKey().map(Collections::singletonList).orElse(Collections.emptyList());
        if (!sharedTeamPermissionService.canEditTeams(teamItemKeys))
        {
            throw new ScenarioOperationForbiddenException(String.format("Adding a member to the shared team %s requires the shared team management permission.", String.join(", ", teamItemKeys)));
        }

        // The returned Long is the environment id of the created resource and becomes the scenario
        // item key.
        Long personId = transactionRegistry.run(new GenericTransactional<Long>()
        {
            // Records the created id so rollback can find it; it stays null if createResource
            // threw or never ran, and rollback then deletes nothing.
            private Long id;

            @Override
            public Long perform() throws Exception
            {
                id = environmentResourceService.createResource(createResourceRequest(entity));
                return id;
            }

            @Override
            public void rollback() throws Exception
            {
                if (id != null)
                {
                    environmentResourceService.deleteResource(id);
                }
            }
        });

        // The new resource's id is returned in string form, so id 1234 gives item key "1234".
        return DefaultAddResult.createDefault(String.valueOf(personId));
    }

    @Override
    protected ScenarioOperationResult delete(Registry transactionRegistry, final ScenarioResource entity, Scenario scenario)
            throws Exception
    {
        // The permission check runs before the action is registered, so a refused delete leaves
        // nothing to run or roll back.
        checkCanEditTeamOfResource(entity);
        transactionRegistry.run(new GenericTransactional<Boolean>()
        {
            @Override
            public Boolean perform() throws Exception
            {
                // The item key must parse as a long; a non-numeric key throws
                // NumberFormatException before deleteResource is called.
                return environmentResourceService.deleteResource(Long.parseLong(entity.getItemKey()));
            }

            @Override
            public void rollback() throws Exception
            {

            }
        });

        return ScenarioOperationResult.empty();
    }

    @Override
    protected UpdateResult update(Registry transactionRegistry, final ScenarioResource entity, Scenario scenario) throws Exception
    {
        checkCanEditTeamOfResource(entity);
        transactionRegistry.run(new GenericTransactional<Void>()
        {
            private UpdateResourceResult updateResult;

            @Override
            public Void perform() throws Exception
            {
                // The Optional-taking converter keeps an absent availability list as
                // Optional.empty() and does not substitute an empty list.
                updateResult = environmentResourceService.updateResource(
                new EnvironmentUpdateResourceRequest(Long.parseLong(entity.getItemKey()), entity.getWeeklyHours().toDoubleOptional(),
                        entity.getJoinDate().toDoubleOptional(), entity.getLeaveDate().toDoubleOptional(),
                        convertResourceAvailabilities(entity.getAvailabilities().getValue())) );
                return null;
            }

            @Override
            public void rollback() throws Exception
            {
                // Restores the values captured in updateResult before the change. Weekly hours,
                // join date and leave date are wrapped with Optional.of, so they must be non-null,
                // while availabilities may be null and become empty.
                environmentResourceService.updateResource(new EnvironmentUpdateResourceRequest(updateResult.getPreUpdateResourceData().getId(),
                        Optional.of(updateResult.getPreUpdateResourceData().getWeeklyHours()), 
                        Optional.of(updateResult.getPreUpdateResourceData().getJoinDate()),
                        Optional.of(updateResult.getPreUpdateResourceData().getLeaveDate()),
                        Optional.ofNullable(updateResult.getPreUpdateResourceData().getAvailabilities())) );
            }
        });
        
        return DefaultUpdateResult.createDefault();
    }

    // Checks by the resource's own item key, not by a team key, because update and delete work on
    // an existing resource.
    private void checkCanEditTeamOfResource(final ScenarioResource entity) throws Exception
    {
        if (!sharedTeamPermissionService.canEditTeamsOfResources(Collections.singletonList(entity.getItemKey())))
        {
            throw new ScenarioOperationForbiddenException(String.format("Changing the shared team member %s requires the shared team management permission.", entity.getItemKey()));
        }
    }

    // Builds the create request after checking that both foreign keys are present and numeric. Any
    // failure is rethrown as ScenarioUncommittedForeignKeyException: validation errors, including
    // those from availability conversion, get one message, and unparsable keys get another.
    @VisibleForTesting
    protected EnvironmentCreateResourceRequest createResourceRequest(final ScenarioResource scenarioResource)
            throws ScenarioUncommittedForeignKeyException
    {
        try
        {
            Validation.Optionals.notNullAndPresent(scenarioResource.getPersonItemKey(), "Person item key must be present in the Scenario Resource");
            Validation.Optionals.notNullAndPresent(scenarioResource.getTeamItemKey(), "Team item key must be present in the Scenario Resource");

            // Parsing here, inside the try, lets a key such as "abc" surface as the foreign-key
            // message rather than a bare NumberFormatException.
            final long teamId = Long.parseLong(scenarioResource.getTeamItemKey().get());
            final long personId = Long.parseLong(scenarioResource.getPersonItemKey().get());
            Optional<List<ScenarioResourceAvailability>> availabilitiesOptional = scenarioResource.getAvailabilities().getValue();
            // With no availabilities present, the request carries an empty list rather than null.
            final List<ResourceAvailability> availabilities = availabilitiesOptional.isPresent() ?
                    convertResourceAvailabilities(availabilitiesOptional.get()) : new ArrayList<>();

            return new EnvironmentCreateResourceRequest()
            {
                @Override
                public long getTeamId()
                {
                    return teamId;
                }

                @Override
                public long getPersonId()
                {
                    return personId;
                }

                @Override
                public Optional<Double> getWeeklyHours()
                {
                    // Unlike the team id, person id and availabilities, which are fixed when the
                    // request is built, weekly hours and both dates are read from scenarioResource
                    // each time the getter is called.
                    return scenarioResource.getWeeklyHours().getValue();
                }

                @Override
                public Optional<Long> getJoinDate()
                {
                    return scenarioResource.getJoinDate().getValue();
                }

                @Override
                public Optional<Long> getLeaveDate()
                {
                    return scenarioResource.getLeaveDate().getValue();
                }

                @Override
                public List<ResourceAvailability> getAvailabilities()
                {
                    return availabilities;
                }

            };
        }
        catch (DataValidationException e)
        {
            throw new ScenarioUncommittedForeignKeyException("Could not commit resource data due some invalid information.", e);
        }
        catch (NumberFormatException e)
        {
            throw new ScenarioUncommittedForeignKeyException(
                    "Could not commit resource data due to invalid foreign keys (teamId, personId).", e);
        }
    }
    
    private Optional<List<ResourceAvailability>> convertResourceAvailabilities(
            Optional<List<ScenarioResourceAvailability>> scenarioResourceAvailabilities) throws DataValidationException
    {
        if (!scenarioResourceAvailabilities.isPresent())
        {
            return Optional.empty();
        }
        return Optional.of(convertResourceAvailabilities(scenarioResourceAvailabilities.get()));
    }

    // Converts each entry into a DefaultResourceAvailability with weekly hours, title or null,
    // start and end. Order is kept, and an empty input yields an empty list.
    private List<ResourceAvailability> convertResourceAvailabilities(List<ScenarioResourceAvailability> scenarioResourceAvailabilities) throws DataValidationException
    {
        List<ResourceAvailability> resourceAvailabilities = new ArrayList<>();
        for (ScenarioResourceAvailability scenarioResourceAvailability : scenarioResourceAvailabilities)
        {
            resourceAvailabilities.add(new DefaultResourceAvailability(Double.valueOf(scenarioResourceAvailability.getWeeklyHours()),
                 scenarioResourceAvailability.getTitle().orElse(null), Long.valueOf(scenarioResourceAvailability.getStart()),
                 Long.valueOf(scenarioResourceAvailability.getEnd())));
        }
        return resourceAvailabilities;
    }
}
