/*
 * Carries out member operations mostly by passing each call straight to ResourcePersistence. Two
 * write paths use the database helpers instead. Creating a person together with a member runs both
 * steps inside one DatabaseProvider.run callback, and the member insert uses that callback's
 * connection. Updates run inside TransactionHandler.reuseExistingDatabaseTransaction, using the
 * connection it supplies. Apart from the four injected collaborators, the class holds no state.
 */
package com.atlassian.rm.teams.core.resource;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.PersistenceFunction;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.teams.api.person.PersonService;
import com.atlassian.rm.teams.api.resource.CreatePersonAndResourceRequest;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;
import com.atlassian.rm.teams.api.resource.ResourceService;
import com.atlassian.rm.teams.api.resource.UpdateResourceRequest;
import com.atlassian.rm.teams.api.resource.data.DefaultResource;

import java.util.Collection;
import java.util.HashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.resource.DefaultResourceService")
public class DefaultResourceService implements ResourceService
{
    private final ResourcePersistence resourcePersistence;
    private final TransactionHandler transactionHandler;
    private final DatabaseProvider databaseProvider;
    private final PersonService personService;

    @Autowired
    public DefaultResourceService(final ResourcePersistence resourcePersistence, final TransactionHandler transactionHandler,
                                  final DatabaseProvider databaseProvider, final PersonService personService)
    {
        this.databaseProvider = databaseProvider;
        this.personService = personService;
        this.resourcePersistence = resourcePersistence;
        this.transactionHandler = transactionHandler;
    }

    @Override
    public long createResource(final long teamId, final long personId, final FullResourceDescription description) throws Exception
    {
        // Uses the insert overload that takes no connection, unlike createPersonAndResource.
        return resourcePersistence.insert(teamId, personId, description);
    }

    @Override
    public Resource<FullResourceDescription> createPersonAndResource(final CreatePersonAndResourceRequest request) throws Exception
    {
        // The member returned here is built from the request and the two new ids, so nothing is
        // read back from the database. Its description is the request's resource description as
        // given.
        return databaseProvider.run(connection -> {
            // The person must be created first, because its new id becomes the member's person id
            // in the insert below.
            final long personId = personService.createPerson(request.getPerson());
            return new DefaultResource<>(resourcePersistence.insert(connection, request.getTeamId(), personId, request.getResource()),
                    request.getTeamId(), personId, request.getResource());
        });
    }

    @Override
    public Collection<Resource<FullResourceDescription>> getResources(final Collection<Long> ids) throws Exception
    {
        // Copied into a HashSet because findAll takes a Set. Duplicate ids collapse to one, so the
        // ids 3, 3, 5 produce a lookup of {3, 5}. A null collection makes the HashSet constructor
        // throw NullPointerException.
        return resourcePersistence.findAll(new HashSet<>(ids));
    }

    @Override
    public void updateResource(final UpdateResourceRequest request) throws Exception
    {
        // The cast fixes the lambda's target type as PersistenceFunction<Void>, and the lambda
        // returns null because Void has no other value.
        transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Void>) connection -> {
            resourcePersistence.update(connection, request);
            return null;
        });
    }

    @Override
    public boolean deleteResource(final long id) throws Exception
    {
        // The boolean result comes straight from the persistence layer's delete.
        return resourcePersistence.delete(id);
    }

    @Override
    public Collection<Long> getTeamIdsForResources(final Collection<Long> ids) throws Exception
    {
        return resourcePersistence.getTeamIdsForResources(ids);
    }
}
