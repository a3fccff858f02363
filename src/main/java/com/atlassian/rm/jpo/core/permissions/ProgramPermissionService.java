/*
 * Reads and writes a program's permission rows through the QProgramPermission path, and every
 * database access goes through DatabaseProvider.run with a lambda over the connection.
 * getPermissions fetches all rows of one program in ascending id order. It passes them to
 * PermissionQueryResult along with the holder-type, holder-key and permission columns and the user
 * manager, which that class needs to read the rows. establishPermission writes one row per
 * assignment. Both methods share the single table path built in the constructor.
 */
package com.atlassian.rm.jpo.core.permissions;

import com.atlassian.jira.user.util.UserManager;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.permissions.schema.QProgramPermission;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.permissions.ProgramPermissionService")
public class ProgramPermissionService
{
    private final DatabaseProvider databaseProvider;
    private final UserManager userManager;
    private final QProgramPermission table;

    @Autowired
    public ProgramPermissionService(final DatabaseProvider databaseProvider, final UserManager userManager,
                                    final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.databaseProvider = databaseProvider;
        this.userManager = userManager;
        // The QProgramPermission constructor can throw NoSuchMethodException, and this constructor
        // does not catch it, so it propagates out of the bean's construction.
        this.table = new QProgramPermission(mediatorFactory);
    }

    public PermissionQueryResult getPermissions(final long programId) throws Exception
    {
        // Ordering by id keeps the row order the same from call to call; a program with no rows
        // gives an empty result, not an error.
        return new PermissionQueryResult(databaseProvider.run(connection -> connection.query().select(table.all()).from(table)
                .where(table.program().eq(programId)).orderBy(table.id().asc()).fetch()),
                table.holderType(), table.holderKey(), table.permission(), userManager);
    }

    public void establishPermission(final long programId, final PermissionAssignment assignment) throws Exception
    {
        // The holder type is stored as the enum constant's name and the permission as its int
        // value. Every call inserts a new row, even when the same holder already has the same
        // permission for this program.
        databaseProvider.run(connection -> connection.query().insert(table)
                .set(table.program(), programId)
                .set(table.holderType(), assignment.getPermissionHolder().getType().name())
                .set(table.holderKey(), assignment.getPermissionHolder().getKey())
                .set(table.permission(), assignment.getPermission().intValue())
                .execute());
    }
}
