package com.atlassian.rm.teams.core.resource;

import com.atlassian.rm.common.persistence.PersistenceFunction;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;
import com.atlassian.rm.teams.api.resource.ResourceService;
import com.atlassian.rm.teams.api.resource.UpdateResourceRequest;

import java.util.Collection;
import java.util.HashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.resource.DefaultResourceService")
public class DefaultResourceService implements ResourceService
{
    private final ResourcePersistence resourcePersistence;
    private final TransactionHandler transactionHandler;

    @Autowired
    public DefaultResourceService(final ResourcePersistence resourcePersistence, final TransactionHandler transactionHandler)
    {
        this.resourcePersistence = resourcePersistence;
        this.transactionHandler = transactionHandler;
    }

    @Override
    public long createResource(final long teamId, final long personId, final FullResourceDescription description) throws Exception
    {
        return resourcePersistence.insert(teamId, personId, description);
    }

    @Override
    public Collection<Resource<FullResourceDescription>> getResources(final Collection<Long> ids) throws Exception
    {
        return resourcePersistence.findAll(new HashSet<>(ids));
    }

    @Override
    public void updateResource(final UpdateResourceRequest request) throws Exception
    {
        transactionHandler.reuseExistingDatabaseTransaction((PersistenceFunction<Void>) connection -> {
            resourcePersistence.update(connection, request);
            return null;
        });
    }

    @Override
    public boolean deleteResource(final long id) throws Exception
    {
        return resourcePersistence.delete(id);
    }

    @Override
    public Collection<Long> getTeamIdsForResources(final Collection<Long> ids) throws Exception
    {
        return resourcePersistence.getTeamIdsForResources(ids);
    }
}
