/*
 * Rewrites each present merge result's excluded-for-plans field in place. The field goes from a
 * list of plan ids to a Boolean saying whether the loading plan is in that list. The values map
 * must be mutable.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.postprocessing;

import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.IssueMergeResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueIndexQueryResult;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Turns the plans an issue is left out of into whether the loading plan is among them.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.postprocessing.IssueCombinedQueryResultPostprocessorService")
public class IssueCombinedQueryResultPostprocessorService implements IssueQueryResultPostprocessorService<IssueMergeResult>
{
    private final IssueFieldNaming issueFieldNaming;

    @Autowired
    IssueCombinedQueryResultPostprocessorService(final IssueFieldNaming issueFieldNaming)
    {
        this.issueFieldNaming = issueFieldNaming;
    }

    @Override
    public void process(final LuceneIssueQueryDataConfiguration dataConfiguration, final List<IssueMergeResult> results)
    {
        // The field name is looked up once for the whole batch.
        final String field = issueFieldNaming.get().getExcludedForPlansFieldName();
        for (final IssueMergeResult result : results)
        {
            // True only when a plan id is configured and the field is a List holding its decimal
            // string. For example, plan 42 with ["7","42"] gives true, while a missing or non-list
            // field gives false. Run this once only: a second pass sees a Boolean rather than a
            // List and writes false.
            result.getResult().map(IssueIndexQueryResult::getValues).ifPresent(values -> values.put(field,
                    dataConfiguration.getPlanId().isPresent() && values.get(field) instanceof List<?> plans
                            && plans.contains(String.valueOf(dataConfiguration.getPlanId().get()))));
        }
    }
}
