/*
 * Sets up the generic DeletePersistence for the team table, with the resource deleter as its only
 * dependent, so deleting a team goes through the resource deletion too. All the delete behaviour
 * lives in DeletePersistence.
 */
package com.atlassian.rm.teams.core.team.sql;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.DeletePersistence;
import com.atlassian.rm.teams.core.resource.sql.ResourceDeletePersistence;
import com.atlassian.rm.teams.core.team.schema.QTeamFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Deletes a team with its members and their availabilities.
 */
@Component("com.atlassian.rm.teams.core.team.sql.TeamDeletePersistence")
public class TeamDeletePersistence extends DeletePersistence
{
    @Autowired
    public TeamDeletePersistence(final DatabaseProvider databaseProvider, final QTeamFactory teams,
                                 final ResourceDeletePersistence resourceDeletePersistence)
    {
        super(databaseProvider, teams.table(), List.of(resourceDeletePersistence));
    }
}
