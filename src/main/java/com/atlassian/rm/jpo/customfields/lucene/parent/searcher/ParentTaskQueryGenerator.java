/*
 * Builds index queries on the parent task field and reads that field's name from IssueFieldNaming
 * on every call.
 */
package com.atlassian.rm.jpo.customfields.lucene.parent.searcher;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;

import java.util.List;

class ParentTaskQueryGenerator
{
    private final IssueFieldNaming issueFieldNaming;
    private final Query.Factory queryFactory;

    ParentTaskQueryGenerator(final Query.Factory queryFactory, final IssueFieldNaming issueFieldNaming)
    {
        this.issueFieldNaming = issueFieldNaming;
        this.queryFactory = queryFactory;
    }

    Query generateQuery(final List<Long> parentTaskIssueIds)
    {
        // Matches an issue whose parent task field holds any of the given ids, using one
        // disjunction of term queries.
        return queryFactory.createDisjunctTermQuery(issueFieldNaming.get().getParentTaskFieldName(), parentTaskIssueIds);
    }

    Query generateMatchEmptyQuery()
    {
        // Matches every issue except those matched by generateMatchAnyQuery, which leaves the
        // issues with an empty parent task field.
        return queryFactory.createQueryBuilder()
                .addMandatorySubQuery(queryFactory.createMatchAllQuery())
                .addExcludedQuery(generateMatchAnyQuery())
                .build();
    }

    Query generateMatchAnyQuery()
    {
        // Matches issues whose nonemptyfieldids term equals the parent task field name, meaning
        // issues with a value in that field.
        return queryFactory.createTermQuery("nonemptyfieldids", issueFieldNaming.get().getParentTaskFieldName());
    }
}
