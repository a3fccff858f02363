/*
 * Decides whether one issue's group of index documents is kept, using the result of the permission
 * check, the group's scenario type and whether the configuration includes deleted issues.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

class IssueLuceneQueristGroupValidator
{
    private final LuceneIssueQueryDataConfiguration dataConfiguration;

    IssueLuceneQueristGroupValidator(final LuceneIssueQueryDataConfiguration dataConfiguration)
    {
        this.dataConfiguration = dataConfiguration;
    }

    boolean validateGroup(final Map<IssueIndexType, Set<Integer>> docsByIndex, final Optional<ScenarioType> scenarioType,
                          final boolean passedScenarioPermissionCheck)
    {
        if (!passedScenarioPermissionCheck)
        {
            return false;
        }
        if (scenarioType.equals(Optional.of(ScenarioType.DELETED)) && !dataConfiguration.getIncludeDeleted())
        {
            return false;
        }
        // Only an added issue may lack a CORE document; an empty scenario type matches neither
        // Optional and is judged by the CORE document alone.
        return docsByIndex.containsKey(IssueIndexType.CORE) || scenarioType.equals(Optional.of(ScenarioType.ADDED));
    }
}
