package com.atlassian.rm.jpo.customfields.lucene.parent.searcher;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;

import java.util.List;
import java.util.Optional;

/**
 * Helper class for ParentCustomFieldClauseQueryFactory
 */
class EpicLinkQueryGenerator
{
    private final IssueFieldNaming issueFieldNaming;
    private final Query.Factory queryFactory;

    EpicLinkQueryGenerator(final Query.Factory queryFactory, final IssueFieldNaming issueFieldNaming)
    {
        this.issueFieldNaming = issueFieldNaming;
        this.queryFactory = queryFactory;
    }

    /**
     * Matches issues whose epic link field holds EMPTY_EPIC_LINK.
     */
    Query generateMatchEmptyQuery()
    {
        // With no epic link field configured, an empty builder query is returned in place of a
        // term query.
        Optional<String> epicLinkFieldName = issueFieldNaming.get().getEpicLinkFieldName();
        if (epicLinkFieldName.isPresent())
        {
            return queryFactory.createTermQuery(epicLinkFieldName.get(), ParentCustomFieldClauseQueryFactory.EMPTY_EPIC_LINK);
        }
        return queryFactory.createQueryBuilder().build();
    }

    /**
     * Matches all issues except those whose epic link field holds EMPTY_EPIC_LINK.
     */
    Query generateMatchAnyQuery()
    {
        Optional<String> epicLinkFieldName = issueFieldNaming.get().getEpicLinkFieldName();
        if (epicLinkFieldName.isPresent())
        {
            // The mandatory match-all is needed because a query made only of an exclusion would
            // match nothing.
            return queryFactory.createQueryBuilder()
                    .addMandatorySubQuery(queryFactory.createMatchAllQuery())
                    .addExcludedQuery(queryFactory.createTermQuery(epicLinkFieldName.get(), ParentCustomFieldClauseQueryFactory.EMPTY_EPIC_LINK))
                    .build();
        }
        return queryFactory.createQueryBuilder().build();
    }

    Query generateQuery(final List<Long> epicLinkIssueIds)
    {
        return generateEpicLinkIdQuery(epicLinkIssueIds);
    }

    /**
     * Generates an epic link field query which looks like the following example where epicLinkFieldName is set to 'Epic Link'.
     * +("Epic Link": 10000 "Epic Link": 12 "Epic Link": 13)
     *
     * @return A query matching only issues linked to the epics with the given ids
     */
    private Query generateEpicLinkIdQuery(final List<Long> epicLinkIssueIds)
    {
        Optional<String> epicLinkFieldName = issueFieldNaming.get().getEpicLinkFieldName();
        if (epicLinkFieldName.isPresent())
        {
            // One optional term per id, so an issue matches if its epic link equals any of them.
            return queryFactory.createDisjunctTermQuery(epicLinkFieldName.get(), epicLinkIssueIds);
        }
        return queryFactory.createQueryBuilder().build();
    }
}
