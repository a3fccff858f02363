/*
 * Service entry point for programs. Listing and creating both go through databaseProvider.run.
 * create performs its steps in a fixed order within one run: it inserts the program row, then
 * moves the requested plans onto the new id, then optionally grants the owner EDIT. The row must
 * come first because its generated id is what the other two steps refer to.
 */
package com.atlassian.rm.jpo.core.program;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.core.permissions.ProgramPermissionService;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.plan.PlanPersistence;
import com.atlassian.rm.jpo.core.program.data.Program;
import com.atlassian.rm.jpo.env.permissions.PermissionHolder;
import com.atlassian.rm.jpo.env.permissions.PermissionHolderType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.program.ProgramService")
public class ProgramService
{
    private final DatabaseProvider databaseProvider;
    private final ProgramPersistence programPersistence;
    private final PlanPersistence planPersistence;
    private final ProgramPermissionService permissionService;

    @Autowired
    public ProgramService(final DatabaseProvider databaseProvider, final ProgramPersistence programPersistence,
                          final PlanPersistence planPersistence, final ProgramPermissionService permissionService)
    {
        this.databaseProvider = databaseProvider;
        this.programPersistence = programPersistence;
        this.planPersistence = planPersistence;
        this.permissionService = permissionService;
    }

    public List<Program> getAllPrograms() throws Exception
    {
        // Returns the rows in id order, as ProgramPersistence.getAll gives them.
        return databaseProvider.run(programPersistence::getAll);
    }

    /**
     * Creates the program with its plans, which must exist and be in no program yet.
     */
    public long create(final CreateProgramRequest request) throws Exception
    {
        return databaseProvider.run(connection -> {
            // An absent title becomes null in the stored row.
            final long id = programPersistence.create(connection, request.getTitle().orElse(null), request.getOwner(), request.getDescription());
            // This method itself does not check the plan ids; they are passed on as they came in
            // the request.
            planPersistence.assignPlansToProgram(connection, request.getPlanIds(), id);
            // With no owner, no permission is granted even when one is requested. The program and
            // the plan assignments are still written.
            if (request.isGrantOwnerPermission() && request.getOwner() != null)
            {
                // establishPermission receives only the program id and the assignment, not the
                // connection used for the insert and assignment above.
                permissionService.establishPermission(id, new PermissionAssignment(new PermissionHolder(PermissionHolderType.USER, request.getOwner()),
                        Permission.EDIT));
            }
            return id;
        });
    }
}
