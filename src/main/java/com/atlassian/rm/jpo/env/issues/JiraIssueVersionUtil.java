/*
 * Helps write fix versions: first find which excluded versions the issue carries now, then merge
 * them after the plan's own version ids.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.version.Version;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Fix versions a plan does not manage (excluded versions) stay on an issue when the plan writes its fix versions.
 */
final class JiraIssueVersionUtil
{
    private JiraIssueVersionUtil()
    {
    }

    /**
     * The excluded versions the issue has now.
     */
    static Collection<Long> determineRelevantExcludedVersions(final Issue issue, final Set<Long> excludedVersions)
    {
        // An issue with versions 1, 2 and 3 and excluded {2, 5} gives [2], in the issue's own
        // version order.
        return issue.getFixVersions().stream().map(Version::getId).filter(excludedVersions::contains).toList();
    }

    /**
     * The plan's fix versions, then the relevant excluded versions, each once.
     */
    static Long[] combineRelevantVersions(final Collection<Long> relevantExcludedVersions, final List<String> fixVersions)
    {
        final Set<Long> versions = new LinkedHashSet<>();
        // Long.valueOf throws NumberFormatException for text that is not a number. The
        // LinkedHashSet keeps first positions, so fixVersions ["4", "2"] with relevant [2] gives
        // [4, 2].
        fixVersions.forEach(version -> versions.add(Long.valueOf(version)));
        versions.addAll(relevantExcludedVersions);
        return versions.toArray(new Long[0]);
    }
}
