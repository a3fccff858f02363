/*
 * Builds parent link index queries from the field names supplied by the issue field naming
 * service. Emptiness is tested through the nonemptyfieldids term, which holds the parent field
 * name. Id searches are disjunct term queries on the parent field. When an epic link field exists,
 * searching by id also requires the epic link to be empty.
 */
package com.atlassian.rm.jpo.customfields.lucene.parent.searcher;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;

import java.util.List;
import java.util.Optional;

/**
 * Helper class for ParentCustomFieldClauseQueryFactory
 */
class ParentLinkQueryGenerator
{
    private final IssueFieldNaming issueFieldNaming;
    private final Query.Factory queryFactory;

    ParentLinkQueryGenerator(final Query.Factory queryFactory, final IssueFieldNaming issueFieldNaming)
    {
        this.issueFieldNaming = issueFieldNaming;
        this.queryFactory = queryFactory;
    }

    /**
     * Matches issues with an empty epic link <b>AND</b> a parent link to one of the given ids.
     */
    Query generateQuery(final List<Long> parentIds)
    {
        // When no epic link field is configured, the epic condition becomes match-all, so only the
        // parent link ids decide the result.
        Query epicLinkEmptyQuery = generateEpicLinkEmptyQuery();
        Query combinedParentLinkQuery = generateParentLinkIdQuery(parentIds);

        return queryFactory.createQueryBuilder()
                .addMandatorySubQuery(epicLinkEmptyQuery)
                .addMandatorySubQuery(combinedParentLinkQuery)
                .build();
    }

    /**
     * Matches issues whose parent link field is empty.
     */
    Query generateMatchEmptyQuery()
    {
        String parentLinkFieldName = issueFieldNaming.get().getJpoParentFieldName();

        // Empty is expressed as match-all minus the issues that list the parent field among their
        // non-empty fields.
        return queryFactory.createQueryBuilder()
                .addMandatorySubQuery(queryFactory.createMatchAllQuery())
                .addExcludedQuery(queryFactory.createTermQuery("nonemptyfieldids", parentLinkFieldName))
                .build();
    }

    /**
     * Matches issues whose parent link field is not empty.
     */
    Query generateMatchAnyQuery()
    {
        String parentLinkFieldName = issueFieldNaming.get().getJpoParentFieldName();
        // An issue matches when its nonemptyfieldids entries include the parent field name.
        return queryFactory.createTermQuery("nonemptyfieldids", parentLinkFieldName);
    }

    private Query generateEpicLinkEmptyQuery()
    {
        Optional<String> epicLinkFieldName = issueFieldNaming.get().getEpicLinkFieldName();
        if (epicLinkFieldName.isPresent())
        {
            return queryFactory.createTermQuery(epicLinkFieldName.get(), ParentCustomFieldClauseQueryFactory.EMPTY_EPIC_LINK);
        }
        // Match-all serves as a neutral condition, so the mandatory epic clause in generateQuery
        // filters nothing.
        return queryFactory.createMatchAllQuery();
    }

    /**
     * Generates a query like: <code>"Parent Link": 10000 "Parent Link": 12  "Parent Link": 14</code>
     */
    private Query generateParentLinkIdQuery(final List<Long> issueIds)
    {
        String parentLinkFieldName = issueFieldNaming.get().getJpoParentFieldName();
        // Example: the ids [10000, 12] match issues whose parent field holds either value.
        return queryFactory.createDisjunctTermQuery(parentLinkFieldName, issueIds);
    }

    private Query generateIssueTypeIdQuery(final List<String> issueTypeIds)
    {
        String issueTypeFieldName = issueFieldNaming.get().getIssueTypeFieldName();
        // Follows the same disjunct pattern as the parent id search, applied to issue type ids on
        // the issue type field.
        return queryFactory.createDisjunctTermQuery(issueTypeFieldName, issueTypeIds);
    }
}
