/*
 * Reads and inserts rows of the PLUGIN_PERMISSION table through DatabaseProvider and a fluent
 * query API. getSystemPermissions maps every row with a system target into a PluginPermission
 * bean, in ascending id order. createSystemPermissions inserts each given grant whose target and
 * holder are not present yet. The table handle is built once, in the constructor, and shared by
 * both methods.
 */
package com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions;

import com.atlassian.rm.common.env.permissions.QPluginPermission;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermissionManagementServiceBridge")
public class PluginPermissionManagementServiceBridge
{
    private final DatabaseProvider databaseProvider;
    private final QPluginPermission table;

    @Autowired
    public PluginPermissionManagementServiceBridge(final DatabaseProvider databaseProvider, final ActiveObjectsMediatorFactory mediatorFactory)
            throws NoSuchMethodException
    {
        this.databaseProvider = databaseProvider;
        this.table = new QPluginPermission(mediatorFactory, "PLUGIN_PERMISSION");
    }

    public List<PluginPermission> getSystemPermissions() throws Exception
    {
        return databaseProvider.run(connection -> connection.query()
                .select(table.targetType(), table.targetId(), table.holderType(), table.holderId(), table.permission(), table.version())
                .from(table).where(table.targetType().eq(PluginPermission.TYPE_SYSTEM)).orderBy(table.id().asc()).fetch().stream()
                .map(row -> new PluginPermission(row.get(table.targetType()), row.get(table.targetId()), row.get(table.holderType()),
                        row.get(table.holderId()), row.get(table.permission()), row.get(table.version())))
                .toList());
    }

    /**
     * Grants each permission not granted yet.
     */
    public void createSystemPermissions(final List<PluginPermission> permissions)
    {
        try
        {
            databaseProvider.run(connection -> {
                for (final PluginPermission permission : permissions)
                {
                    // The existence check matches target and holder only, not the permission code.
                    // A holder who already has viewer 101 on a target is therefore not given
                    // editor 100 by this call, and the existing row stays as it is.
                    if (connection.query().selectOne().from(table).where(table.targetType().eq(permission.getTargetType()),
                            table.targetId().eq(permission.getTargetId()), table.holderType().eq(permission.getHolderType()),
                            table.holderId().eq(permission.getHolderId())).fetchFirst() == null)
                    {
                        // The lookup and the insert run on the same connection, so when the list
                        // holds the same grant twice, the second lookup already finds the first
                        // insert.
                        connection.query().insert(table).set(table.targetType(), permission.getTargetType())
                                .set(table.targetId(), permission.getTargetId()).set(table.holderType(), permission.getHolderType())
                                .set(table.holderId(), permission.getHolderId()).set(table.permission(), permission.getPermission())
                                .set(table.version(), permission.getVersion()).execute();
                    }
                }
                return null;
            });
        }
        catch (final Exception e)
        {
            // Any failure, including one from DatabaseProvider, surfaces as an unchecked
            // IllegalStateException with the cause kept; rows inserted before the failure are not
            // removed here.
            throw new IllegalStateException("Cannot grant the plug-in's system permissions", e);
        }
    }
}
