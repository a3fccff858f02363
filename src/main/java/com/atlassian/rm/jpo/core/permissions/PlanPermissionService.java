/*
 * Answers permission questions about plans from the plan permission table and records new grants.
 * The batch checkPermissions does the main work: it starts every plan at "allowed if logged in",
 * loads all rows for those plans in one query, and changes the answer only for plans that have
 * rows. The single-plan check and filterIdentifiersByPermissions both reduce to it. getPermissions
 * lists rows for display, and establishPermission writes one row through a Registry's connection.
 */
package com.atlassian.rm.jpo.core.permissions;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.transaction.Registry;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.permissions.schema.QPlanPermission;
import com.atlassian.rm.jpo.core.permissions.schema.QPlanPermissionFactory;
import com.atlassian.rm.jpo.env.permissions.PermissionHolderType;
import com.querydsl.core.Tuple;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Decides what the current user may do with plans. A plan nobody has been given a permission on is open to every
 * signed-in user; otherwise the user, or a group of the user's, must hold one of the permissions asked for.
 */
@Component("com.atlassian.rm.jpo.core.permissions.PlanPermissionService")
public class PlanPermissionService
{
    private final DatabaseProvider databaseProvider;
    private final QPlanPermissionFactory planPermissions;
    private final JiraAuthenticationContext authenticationContext;
    private final GroupManager groupManager;
    private final UserManager userManager;

    @Autowired
    public PlanPermissionService(final DatabaseProvider databaseProvider, final QPlanPermissionFactory planPermissions,
                                 final JiraAuthenticationContext authenticationContext, final GroupManager groupManager,
                                 final UserManager userManager)
    {
        this.userManager = userManager;
        this.databaseProvider = databaseProvider;
        this.planPermissions = planPermissions;
        this.authenticationContext = authenticationContext;
        this.groupManager = groupManager;
    }

    public boolean checkPermissions(final long planId, final List<Permission> permissions)
    {
        // The plan id is always a key in the result, so get never returns null and the unboxing to
        // boolean is safe.
        return checkPermissions(Set.of(planId), permissions).get(planId);
    }

    public Set<Long> filterIdentifiersByPermissions(final Collection<Long> planIds, final List<Permission> permissions)
    {
        // Copying into a HashSet removes repeated ids. Only the plans whose entry is true are
        // returned.
        return checkPermissions(new HashSet<>(planIds), permissions).entrySet().stream()
                .filter(Map.Entry::getValue)
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    public Map<Long, Boolean> checkPermissions(final Set<Long> planIds, final List<Permission> permissions)
    {
        final ApplicationUser user = authenticationContext.getLoggedInUser();
        final Map<Long, Boolean> result = new HashMap<>();
        // This default holds for plans with no rows: true for any signed-in user and false for
        // nobody signed in.
        planIds.forEach(planId -> result.put(planId, user != null));
        // Anonymous callers and empty requests return without touching the database.
        if (user == null || planIds.isEmpty())
        {
            return result;
        }
        final QPlanPermission table = planPermissions.table();
        // restricted collects plans that have at least one row of any permission. granted collects
        // plans that have a row with an asked-for permission that this user holds.
        final Set<Long> restricted = new HashSet<>();
        final Set<Long> granted = new HashSet<>();
        for (final Tuple row : fetch(table, planIds))
        {
            final Long planId = row.get(table.plan());
            restricted.add(planId);
            // Because && short-circuits, the group lookup in holds runs only for rows whose
            // permission was asked for.
            if (permissions.contains(Permission.fromIntValue(row.get(table.permission())))
                    && holds(user, PermissionHolderType.valueOf(row.get(table.holderType())), row.get(table.holderKey())))
            {
                granted.add(planId);
            }
        }
        // Only restricted plans are overwritten. For example, user u asks for [P] on plans {1, 2},
        // and plan 1's only row grants Q to u. The result is 1 false and 2 true.
        restricted.forEach(planId -> result.put(planId, granted.contains(planId)));
        return result;
    }

    public PermissionQueryResult getPermissions(final long planId) throws Exception
    {
        final QPlanPermission table = planPermissions.table();
        // Ordering by id gives PermissionQueryResult a stable order of holders and permissions.
        return new PermissionQueryResult(databaseProvider.run(connection -> connection.query().select(table.all()).from(table)
                .where(table.plan().eq(planId)).orderBy(table.id().asc()).fetch()),
                table.holderType(), table.holderKey(), table.permission(), userManager);
    }

    public void establishPermission(final Registry registry, final long planId, final PermissionAssignment assignment) throws Exception
    {
        registry.run(connection -> {
            final QPlanPermission table = planPermissions.table();
            // The holder type is stored as its enum name and the permission as its int value,
            // which is the form checkPermissions reads back through valueOf and fromIntValue.
            connection.query().insert(table)
                    .set(table.plan(), planId)
                    .set(table.holderType(), assignment.getPermissionHolder().getType().name())
                    .set(table.holderKey(), assignment.getPermissionHolder().getKey())
                    .set(table.permission(), assignment.getPermission().intValue())
                    .execute();
        });
    }

    private List<Tuple> fetch(final QPlanPermission table, final Set<Long> planIds)
    {
        try
        {
            // A single IN query covers every requested plan, rather than one query per plan.
            return databaseProvider.run(connection -> connection.query().select(table.all()).from(table).where(table.plan().in(planIds)).fetch());
        }
        catch (final Exception e)
        {
            // The checked exception from run is wrapped so the checkPermissions methods need no
            // throws clause.
            throw new IllegalStateException("Cannot read plan permissions", e);
        }
    }

    private boolean holds(final ApplicationUser user, final PermissionHolderType type, final String key)
    {
        // A USER holder matches on the user's key. Any other holder type is treated as a group
        // name and checked against the user's groups, which are fetched again for each such row.
        return type == PermissionHolderType.USER ? key.equals(user.getKey()) : groupManager.getGroupNamesForUser(user).contains(key);
    }
}
