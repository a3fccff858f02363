/*
 * Answers whether the signed-in user holds any of a set of system-level plug-in permissions. check
 * maps the enum values to their target ids and then runs one select inside DatabaseProvider.run,
 * so it joins any transaction already open on the thread. A grant matches when it is of system
 * type, names one of those ids, and is held either by the user's key or by one of the user's group
 * names.
 */
package com.atlassian.rm.common.env.permissions;

import static com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermission.HOLDER_TYPE_GROUP;
import static com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermission.HOLDER_TYPE_USER;
import static com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermission.TYPE_SYSTEM;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;

import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks the signed-in user's system permissions of the plug-in against the grants to the user and to the user's
 * groups.
 */
@Component("com.atlassian.rm.common.env.permissions.EnvironmentPluginPermissionsService")
public class EnvironmentPluginPermissionsService
{
    private final DatabaseProvider databaseProvider;
    private final JiraAuthenticationContext authenticationContext;
    private final GroupManager groupManager;
    private final QPluginPermission table;

    @Autowired
    public EnvironmentPluginPermissionsService(final DatabaseProvider databaseProvider, final JiraAuthenticationContext authenticationContext,
                                               final GroupManager groupManager, final ActiveObjectsMediatorFactory mediatorFactory)
            throws NoSuchMethodException
    {
        this.databaseProvider = databaseProvider;
        this.authenticationContext = authenticationContext;
        this.groupManager = groupManager;
        // The table name comes from PluginPermissionSchema through the mediator factory. The
        // string given here is the alias the query uses. Building the column paths can throw
        // NoSuchMethodException, which the constructor passes on.
        this.table = new QPluginPermission(mediatorFactory, "PLUGIN_PERMISSION");
    }

    /**
     * True when the user holds any one of the permissions; nobody signed in holds none.
     */
    public boolean check(final Set<PluginPermission> anyOf) throws Exception
    {
        final ApplicationUser user = authenticationContext.getLoggedInUser();
        if (user == null)
        {
            return false;
        }
        // A permission given twice collapses to one target id here.
        final Set<String> targetIds = anyOf.stream().map(PluginPermission::getTargetId).collect(Collectors.toSet());
        // The where arguments are joined by AND, and the holder test reads (user type and this
        // key) OR (group type and a name among the user's groups). selectOne with fetchFirst stops
        // at the first matching row, so any one grant is enough. The group names are fetched once,
        // while the query is built.
        return databaseProvider.run(connection -> connection.query().selectOne().from(table)
                .where(table.targetType().eq(TYPE_SYSTEM), table.targetId().in(targetIds),
                        table.holderType().eq(HOLDER_TYPE_USER).and(table.holderId().eq(user.getKey()))
                                .or(table.holderType().eq(HOLDER_TYPE_GROUP).and(table.holderId().in(groupManager.getGroupNamesForUser(user)))))
                .fetchFirst() != null);
    }
}
