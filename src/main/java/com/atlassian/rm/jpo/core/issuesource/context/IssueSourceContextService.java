package com.atlassian.rm.jpo.core.issuesource.context;

import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The projects and versions a plan's issue sources take in. Project sources name their project; board and filter
 * sources reach projects only through the issues they select, which this service does not query, so they add none.
 */
@Component("com.atlassian.rm.jpo.core.issuesource.context.IssueSourceContextService")
public class IssueSourceContextService
{
    private final VersionManager versionManager;

    @Autowired
    public IssueSourceContextService(final VersionManager versionManager)
    {
        this.versionManager = versionManager;
    }

    /**
     * Empty when the sources take in no project.
     */
    public Optional<Set<Long>> getProjectIdsForIssueSourcesWithoutFallback(final Iterable<? extends IssueSourceDescription> issueSources,
                                                                          final boolean ignorePermissions)
    {
        final Set<Long> projectIds = getProjectIds(issueSources);
        return projectIds.isEmpty() ? Optional.empty() : Optional.of(projectIds);
    }

    /**
     * The versions of the sources' projects, of at most {@code projectLimit} projects; the list may be changed.
     */
    public List<Long> getVersionIdsForIssueSources(final Optional<Long> scenarioId, final Iterable<? extends IssueSourceDescription> issueSources,
                                                   final Optional<Long> projectLimit, final boolean ignorePermissions)
    {
        final List<Long> versionIds = new ArrayList<>();
        getProjectIds(issueSources).stream()
                .limit(projectLimit.orElse(Long.MAX_VALUE))
                .forEach(projectId -> versionManager.getVersions(projectId).stream().map(Version::getId).forEach(versionIds::add));
        return versionIds;
    }

    private static Set<Long> getProjectIds(final Iterable<? extends IssueSourceDescription> issueSources)
    {
        final Set<Long> projectIds = new LinkedHashSet<>();
        for (final IssueSourceDescription issueSource : issueSources)
        {
            if (issueSource.getType() == IssueSourceType.Project)
            {
                projectIds.add(Long.parseLong(issueSource.getValue()));
            }
        }
        return projectIds;
    }
}
