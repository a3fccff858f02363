/*
 * Assembles an IssueQuery: create() starts from defaults, each with-method replaces one value, and
 * build() wraps the current values in a private record. Collections are copied into unmodifiable
 * ones when they are set, so later changes to the caller's lists or sets don't reach the query,
 * and several builds from one builder may share those copies.
 */
package com.atlassian.rm.jpo.core.issue.querying;

import com.atlassian.rm.jpo.basics.issuesource.IssueSource;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class IssueQueryBuilder
{
    /**
     * The defaults are no sources, versions or themes, no excluded versions, no plan or scenario,
     * and the current user's permissions.
     */
    private List<IssueSource> issueSources = List.of();
    private boolean hasExcludedVersions;
    private List<String> includedVersions = List.of();
    private Set<String> includedThemes = Set.of();
    private QueryPermissionSettings permissionSettings = QueryPermissionSettings.CurrentUser;
    private Optional<Long> planId = Optional.empty();
    private Optional<Long> scenarioId = Optional.empty();

    private IssueQueryBuilder()
    {
    }

    public static IssueQueryBuilder create()
    {
        return new IssueQueryBuilder();
    }

    public IssueQueryBuilder withIssueSources(final List<IssueSource> issueSources)
    {
        // List.copyOf throws NullPointerException for a null list or any null element, here and in
        // withIncludedVersions; Set.copyOf in withIncludedThemes does the same and keeps only one
        // of any duplicates.
        this.issueSources = List.copyOf(issueSources);
        return this;
    }

    public IssueQueryBuilder withHasExcludedVersions(final boolean hasExcludedVersions)
    {
        this.hasExcludedVersions = hasExcludedVersions;
        return this;
    }

    public IssueQueryBuilder withIncludedVersions(final List<String> includedVersions)
    {
        this.includedVersions = List.copyOf(includedVersions);
        return this;
    }

    public IssueQueryBuilder withIncludedThemes(final Set<String> includedThemes)
    {
        this.includedThemes = Set.copyOf(includedThemes);
        return this;
    }

    public IssueQueryBuilder withPermissionSettings(final QueryPermissionSettings permissionSettings)
    {
        // Single values, planId and scenarioId among them, are stored without checks or copies.
        this.permissionSettings = permissionSettings;
        return this;
    }

    public IssueQueryBuilder withPlanId(final Optional<Long> planId)
    {
        this.planId = planId;
        return this;
    }

    public IssueQueryBuilder withScenarioId(final Optional<Long> scenarioId)
    {
        this.scenarioId = scenarioId;
        return this;
    }

    public IssueQuery build()
    {
        return new Built(issueSources, hasExcludedVersions, includedVersions, includedThemes, permissionSettings, planId, scenarioId);
    }

    /**
     * The record's generated hasExcludedVersions accessor implements
     * IssueQuery.hasExcludedVersions, so it needs no explicit method; the other methods map the
     * get-prefixed interface names onto the components.
     */
    private record Built(List<IssueSource> issueSources, boolean hasExcludedVersions, List<String> includedVersions,
                         Set<String> includedThemes, QueryPermissionSettings permissionSettings, Optional<Long> planId,
                         Optional<Long> scenarioId) implements IssueQuery
    {
        @Override
        public Optional<Long> getPlanId()
        {
            return planId;
        }

        @Override
        public Optional<Long> getScenarioId()
        {
            return scenarioId;
        }

        @Override
        public Iterable<IssueSource> getIssueSources()
        {
            // Returns the unmodifiable copy made in the builder, so callers can iterate it but not
            // change it.
            return issueSources;
        }

        @Override
        public Iterable<String> getIncludedVersions()
        {
            return includedVersions;
        }

        @Override
        public Set<String> getIncludedThemes()
        {
            return includedThemes;
        }

        @Override
        public QueryPermissionSettings getPermissionSettings()
        {
            return permissionSettings;
        }
    }
}
