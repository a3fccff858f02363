/*
 * Builds an index and permission configuration fluently. Start it with builder(), add any extra
 * indices, optionally override the permission settings, then call build.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.query;

import com.atlassian.rm.jpo.core.issue.querying.QueryPermissionSettings;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;

import java.util.EnumSet;
import java.util.Set;

public final class BacklogQueryConfigurationBuilder
{
    /**
     * An EnumSet, so adding the same index twice keeps one entry.
     */
    private final Set<IssueIndexType> additionalIndices = EnumSet.noneOf(IssueIndexType.class);
    /**
     * The current user's permissions apply unless they are overridden.
     */
    private QueryPermissionSettings permissionSettings = QueryPermissionSettings.CurrentUser;

    private BacklogQueryConfigurationBuilder()
    {
    }

    public static BacklogQueryConfigurationBuilder builder()
    {
        return new BacklogQueryConfigurationBuilder();
    }

    public BacklogQueryConfigurationBuilder setPermissionSettings(final QueryPermissionSettings permissionSettings)
    {
        this.permissionSettings = permissionSettings;
        return this;
    }

    public BacklogQueryConfigurationBuilder withAdditionalIndex(final IssueIndexType indexType)
    {
        additionalIndices.add(indexType);
        return this;
    }

    public QueryIndexAndPermissionConfiguration build()
    {
        // Copies the set, so indices added after build do not change a configuration that was
        // already built.
        return new QueryIndexAndPermissionConfiguration(Set.copyOf(additionalIndices), permissionSettings);
    }
}
