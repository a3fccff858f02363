/*
 * Spring component that configures a DeletePersistence for the member table. Its one child is a
 * DeletePersistence for the availability table, which has no children of its own. It adds no
 * behaviour beyond what its constructor passes to DeletePersistence.
 */
package com.atlassian.rm.teams.core.resource.sql;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.DeletePersistence;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailabilityFactory;
import com.atlassian.rm.teams.core.resource.schema.QResourceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Deletes a member with its availabilities.
 */
@Component("com.atlassian.rm.teams.core.resource.sql.ResourceDeletePersistence")
public class ResourceDeletePersistence extends DeletePersistence
{
    @Autowired
    public ResourceDeletePersistence(final DatabaseProvider databaseProvider, final QResourceFactory resources,
                                     final QResourceAvailabilityFactory availabilities)
    {
        // The availability DeletePersistence is the only child, and List.of() gives it no
        // children, so the configured chain stops at availabilities.
        super(databaseProvider, resources.table(), List.of(new DeletePersistence(databaseProvider, availabilities.table(), List.of())));
    }
}
