/*
 * Collects the project ids that issue-source descriptions cover, and from them the version ids of
 * those projects. getProjectIds is the shared step: project sources are parsed and checked
 * directly, while all other sources are batched into a single call to
 * IssueSourceProjectAnalysisService. The two public methods only reshape the set it returns. Ids
 * come out in first-seen order, with direct project sources before the analysed ones, and that
 * order decides which projects survive the project limit.
 */
package com.atlassian.rm.jpo.core.issuesource.context;

import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.core.issuesource.IssueSourceEnricher;
import com.atlassian.rm.jpo.issueloading.IssueSourceProjectAnalysisService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The projects and versions a plan's issue sources take in. Project sources name their project, counted unless the
 * current user may not browse it; board and filter sources reach the projects of the issues they select.
 */
@Component("com.atlassian.rm.jpo.core.issuesource.context.IssueSourceContextService")
public class IssueSourceContextService
{
    private final VersionManager versionManager;
    private final IssueSourceProjectAnalysisService projectAnalysisService;
    private final IssueSourceEnricher issueSourceEnricher;

    @Autowired
    public IssueSourceContextService(final VersionManager versionManager, final IssueSourceProjectAnalysisService projectAnalysisService,
                                     final IssueSourceEnricher issueSourceEnricher)
    {
        this.versionManager = versionManager;
        this.projectAnalysisService = projectAnalysisService;
        this.issueSourceEnricher = issueSourceEnricher;
    }

    /**
     * Empty when the sources take in no project.
     */
    public Optional<Set<Long>> getProjectIdsForIssueSourcesWithoutFallback(final Iterable<? extends IssueSourceDescription> issueSources,
                                                                          final boolean ignorePermissions) throws Exception
    {
        final Set<Long> projectIds = getProjectIds(issueSources, ignorePermissions);
        // Turning an empty set into Optional.empty lets callers tell "no projects" apart without
        // checking the size themselves.
        return projectIds.isEmpty() ? Optional.empty() : Optional.of(projectIds);
    }

    /**
     * The versions of the sources' projects, of at most {@code projectLimit} projects; the list may be changed.
     */
    public List<Long> getVersionIdsForIssueSources(final Optional<Long> scenarioId, final Iterable<? extends IssueSourceDescription> issueSources,
                                                   final Optional<Long> projectLimit, final boolean ignorePermissions) throws Exception
    {
        final List<Long> versionIds = new ArrayList<>();
        // limit keeps the first N projects in set order, and an absent limit becomes
        // Long.MAX_VALUE, which cuts nothing. For example, projects [10, 20, 30] with a limit of 2
        // return only the versions of 10 and 20. The limit counts projects, not versions.
        getProjectIds(issueSources, ignorePermissions).stream()
                .limit(projectLimit.orElse(Long.MAX_VALUE))
                .forEach(projectId -> versionManager.getVersions(projectId).stream().map(Version::getId).forEach(versionIds::add));
        return versionIds;
    }

    private Set<Long> getProjectIds(final Iterable<? extends IssueSourceDescription> issueSources, final boolean ignorePermissions)
            throws Exception
    {
        // The LinkedHashSet drops repeats, so two sources naming project 10, or a project source
        // plus a filter that reaches project 10, count it once, in the position where it was first
        // seen.
        final Set<Long> projectIds = new LinkedHashSet<>();
        final List<IssueSourceDescription> selecting = new ArrayList<>();
        for (final IssueSourceDescription issueSource : issueSources)
        {
            if (issueSource.getType() == IssueSourceType.Project)
            {
                // Unlike the tryParse used elsewhere, parseLong throws NumberFormatException on a
                // value that is not a decimal long, and that exception leaves this method.
                final long projectId = Long.parseLong(issueSource.getValue());
                // When permissions are not ignored, getProject runs with the browse check enabled.
                // When they are ignored, the project is not looked up at all, so an id with no
                // existing project is still added.
                if (ignorePermissions || issueSourceEnricher.getProject(projectId, false).isPresent())
                {
                    projectIds.add(projectId);
                }
            }
            else
            {
                // Board, filter and any other non-project sources are gathered so the analysis
                // service is called once rather than once per source.
                selecting.add(issueSource);
            }
        }
        // When every source is a project source, the analysis service is never called.
        if (!selecting.isEmpty())
        {
            projectIds.addAll(projectAnalysisService.getProjectIds(Optional.empty(), selecting, ignorePermissions));
        }
        return projectIds;
    }
}
