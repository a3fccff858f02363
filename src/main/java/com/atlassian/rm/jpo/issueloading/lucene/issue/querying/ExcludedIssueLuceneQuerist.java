/*
 * Collects the numeric ids of all core-index issues that match a plan's exclusion query. The
 * exclusion query comes from PlanExclusionQueryFactory. When it has none for the plan, an empty
 * set is returned. Otherwise every hit is loaded with only the id field, and that field is parsed
 * as a long. The index reader is closed in a finally block, and a failure to close it is only
 * logged.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(ExcludedIssueLuceneQuerist.COMPONENT_ID)
class ExcludedIssueLuceneQuerist
{
    private static final Log LOGGER = Log.with(ExcludedIssueLuceneQuerist.class);

    static final String COMPONENT_ID = "com.atlassian.rm.jpo.issueloading.lucene.issue.querying.ExcludedIssueLuceneQuerist";

    private final PlanExclusionQueryFactory planExclusionQueryFactory;

    private final IssueFieldNaming issueFieldNaming;

    @Autowired
    public ExcludedIssueLuceneQuerist(PlanExclusionQueryFactory planExclusionQueryFactory, IssueFieldNaming issueFieldNaming)
    {
        this.planExclusionQueryFactory = planExclusionQueryFactory;
        this.issueFieldNaming = issueFieldNaming;
    }

    public Set<Long> query(long planId, IssueIndex coreSource) throws IOException
    {
        final IssueFieldNamingDefinition fieldNamingDefinition = issueFieldNaming.get();

        // The reader is opened before the try, so if opening it throws there is no reader to
        // close.
        final IndexReader indexReader = coreSource.openLuceneIndexReader();
        try
        {
            IndexSearcher indexSearcher = indexReader.openSearcher();

            final Query planExclusionQuery;
            final Optional<Query> optionalPlanExclusionQuery = planExclusionQueryFactory.getExclusionQuery(Optional.of(planId));
            if (optionalPlanExclusionQuery.isPresent())
            {
                planExclusionQuery = optionalPlanExclusionQuery.get();
            }
            else
            {
                // No exclusion query for the plan means no excluded issues; the finally block
                // still closes the reader.
                return new HashSet<>();
            }

            // collect the ids of all issues matching the exclusion query
            String idField = fieldNamingDefinition.getIdFieldName();

            Set<Long> ids = new HashSet<>();
            // Integer.MAX_VALUE as the hit count makes the search return every matching document
            // number.
            for (int scoreDoc : indexSearcher.search(planExclusionQuery, Integer.MAX_VALUE))
            {
                // Only the id field is requested for each hit.
                final Document document = indexReader.getDocument(scoreDoc, Collections.singletonList(idField));
                String rawId = document.getValue(idField);
                // Long.parseLong throws NumberFormatException for a missing or non-numeric value,
                // and duplicate ids collapse in the set.
                ids.add(Long.parseLong(rawId));
            }
            return ids;
        }
        finally
        {
            // close reader again
            try
            {
                indexReader.close();
            }
            catch (IOException e)
            {
                // A close failure is logged rather than thrown, so it cannot replace the returned
                // ids or an exception already in flight.
                LOGGER.warnDebug(e, "Failed to close lucene index: %s", indexReader);
            }
        }
    }
}
