/*
 * Loads issues from the index and turns them into a translated, limited result. The querist runs
 * the query for the data configuration and filter and returns a merged result, which the
 * translator then turns into issues using the same context and configuration. Checked exceptions
 * from either stage pass to the caller unchanged.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueCombinedQueryResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.IssueMergeResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration.IssueLuceneResultSetTranslator;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration.TranslatedLimitedIssueResult;

import java.io.IOException;

class TranslatedIssueLuceneQuerist
{
    private final IssueLuceneQuerist<IssueCombinedQueryResult, IssueMergeResult> querist;
    private final IssueLuceneResultSetTranslator translator;

    TranslatedIssueLuceneQuerist(final IssueLuceneQuerist<IssueCombinedQueryResult, IssueMergeResult> querist,
                                 final IssueLuceneResultSetTranslator translator)
    {
        this.querist = querist;
        this.translator = translator;
    }

    TranslatedLimitedIssueResult query(final QueristContext context, final LuceneIssueQueryDataConfiguration dataConfiguration,
                                       final IssueQueryFilter filter)
            throws IOException, IssueSourceTranslationException, FilterTranslationException, DataValidationException
    {
        // The query runs first, and if it throws, the translator is not called; both stages get
        // the same configuration, so the translation works on what was loaded under those
        // settings.
        return translator.translate(context, querist.query(dataConfiguration, filter), dataConfiguration);
    }
}
