/*
 * Turns a JQL clause on the parent field into an index query that combines parent task, epic link
 * and parent link sub-queries. Three helper generators build these sub-queries, and all of them
 * share one query factory and one field naming service. getQuery resolves the operand values and
 * asks the inherited configuration for search buckets. If there is no configuration, it returns a
 * false result. IS and IS_NOT build empty and non-empty checks, and any other operator searches
 * the id buckets. The built query is handed to the index service bridge, which turns it into the
 * result.
 */
package com.atlassian.rm.jpo.customfields.lucene.parent.searcher;

import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.ClauseQueryFactory;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.jql.query.QueryFactoryResult;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;
import com.atlassian.rm.common.bridges.jira.index.IndexServiceBridgeProxy;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService;
import com.atlassian.rm.jpo.customfields.parent.searcher.AbstractParentCustomFieldQueryFactory;
import com.atlassian.rm.jpo.customfields.parent.searcher.ParentSearchConfiguration;
import com.atlassian.rm.jpo.env.issues.EnvironmentIssueService;
import com.atlassian.rm.jpo.env.issuetypes.EnvironmentIssueTypeService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Factory which creates Query for searcher clause which contains JPO Parent Field
 */
public class ParentCustomFieldClauseQueryFactory extends AbstractParentCustomFieldQueryFactory implements ClauseQueryFactory
{
    /**
     * Term value that the generators match as an empty epic link. It is package visible so the
     * sibling generators share one value.
     */
    static final String EMPTY_EPIC_LINK = "-1";

    private final JqlOperandResolver operandResolver;
    private final IndexServiceBridgeProxy indexServiceBridgeProxy;
    private final Query.Factory queryFactory;

    private final ParentTaskQueryGenerator parentTaskQueryGenerator;
    private final EpicLinkQueryGenerator epicLinkQueryGenerator;
    private final ParentLinkQueryGenerator parentLinkQueryGenerator;

    public ParentCustomFieldClauseQueryFactory(final JqlOperandResolver operandResolver,
            final Set<Operator> supportedOperators,
            final IndexServiceBridgeProxy indexServiceBridgeProxy,
            final Query.Factory queryFactory,
            final EnvironmentIssueService issueService,
            final EnvironmentIssueTypeService issueTypeService,
            final IssueFieldNaming issueFieldNaming,
            final HierarchyConfigurationService hierarchyConfigurationService)
    {
        super(issueService, issueTypeService, hierarchyConfigurationService, supportedOperators);
        this.operandResolver = operandResolver;
        this.indexServiceBridgeProxy = indexServiceBridgeProxy;
        this.queryFactory = queryFactory;

        // Each generator receives the same factory and naming, so all three sub-queries read their
        // field names from one source.
        this.parentTaskQueryGenerator = new ParentTaskQueryGenerator(queryFactory, issueFieldNaming);
        this.epicLinkQueryGenerator = new EpicLinkQueryGenerator(queryFactory, issueFieldNaming);
        this.parentLinkQueryGenerator = new ParentLinkQueryGenerator(queryFactory, issueFieldNaming);
    }

    /**
     * Generates the Query for a JQL clause on the parent field.
     * <p/>
     * IS matches issues whose epic link, parent task and parent link are all empty; IS_NOT matches issues with any of
     * them set; any other operator matches issues whose parent task, epic link or parent link is one of the resolved values.
     *
     * @return Query
     */
    @Nonnull
    @Override
    public QueryFactoryResult getQuery(@Nonnull QueryCreationContext queryCreationContext, @Nonnull final TerminalClause terminalClause)
    {
        final Operator operator = terminalClause.getOperator();
        final Operand operand = terminalClause.getOperand();
        // The values are resolved once here and passed to getConfiguration, which decides whether
        // the clause can produce any query.
        List<QueryLiteral> rawValues = operandResolver.getValues(queryCreationContext, operand, terminalClause);

        Optional<ParentSearchConfiguration> configuration = getConfiguration(operator, rawValues);
        // With no configuration the clause matches nothing, and no generator is invoked.
        if (!configuration.isPresent())
        {
            return QueryFactoryResult.createFalseResult();
        }

        // Each branch fills this outer builder, and it is built only once, at the end.
        Query.Builder fullQueryBuilder = queryFactory.createQueryBuilder();

        if (Operator.IS.equals(operator))
        {
            // The three checks are added as mandatory, so an issue matches only when its epic
            // link, parent task and parent link are all empty.
            Query.Builder disjunctionBuilder = queryFactory.createQueryBuilder();
            disjunctionBuilder.addMandatorySubQuery(generateEpicLinkMatchEmptyQuery());
            disjunctionBuilder.addMandatorySubQuery(generateParentTaskMatchEmptyQuery());
            disjunctionBuilder.addMandatorySubQuery(generateParentLinkMatchEmptyQuery());
            fullQueryBuilder.addMandatorySubQuery(disjunctionBuilder.build());
        }
        else if (Operator.IS_NOT.equals(operator))
        {
            // This builder holds only optional clauses, so one non-empty link is enough for an
            // issue to match.
            Query.Builder disjunctionBuilder = queryFactory.createQueryBuilder();
            disjunctionBuilder.addOptionalSubQuery(generateEpicLinkMatchAnyQuery());
            disjunctionBuilder.addOptionalSubQuery(generateParentTaskMatchAnyQuery());
            disjunctionBuilder.addOptionalSubQuery(generateParentLinkMatchAnyQuery());
            fullQueryBuilder.addMandatorySubQuery(disjunctionBuilder.build());
        }
        else
        {
            // Each bucket holds the ids for one kind of parent. For example, an epic link bucket
            // of [10000] yields a term query for 10000 on the epic link field.
            Query parentLinkQuery = generateParentLinkQuery(configuration.get().getSearchBuckets().getParentLinkIds());
            Query epicLinkQuery = generateEpicLinkQuery(configuration.get().getSearchBuckets().getEpicLinkBucket());
            Query parentTaskQuery = generateParentTaskQuery(configuration.get().getSearchBuckets().getParentTaskBucket());
            // Because these clauses are optional, an issue matches through any one of the three
            // relationships.
            fullQueryBuilder.addOptionalSubQuery(parentTaskQuery);
            fullQueryBuilder.addOptionalSubQuery(epicLinkQuery);
            fullQueryBuilder.addOptionalSubQuery(parentLinkQuery);
        }
        return indexServiceBridgeProxy.get().toQueryFactoryResult(fullQueryBuilder.build());
    }

    /**
     * These thin delegates keep getQuery readable. Each one forwards its arguments unchanged to a
     * single generator.
     */
    private Query generateParentLinkQuery(List<Long> parentIds)
    {
        return parentLinkQueryGenerator.generateQuery(parentIds);
    }

    private Query generateParentLinkMatchEmptyQuery()
    {
        return parentLinkQueryGenerator.generateMatchEmptyQuery();
    }

    private Query generateParentLinkMatchAnyQuery()
    {
        return parentLinkQueryGenerator.generateMatchAnyQuery();
    }

    private Query generateParentTaskQuery(List<Long> parentTaskIssueIds)
    {
        return parentTaskQueryGenerator.generateQuery(parentTaskIssueIds);
    }

    private Query generateParentTaskMatchEmptyQuery()
    {
        return parentTaskQueryGenerator.generateMatchEmptyQuery();
    }

    private Query generateParentTaskMatchAnyQuery()
    {
        return parentTaskQueryGenerator.generateMatchAnyQuery();
    }

    private Query generateEpicLinkQuery(List<Long> epicLinkIssueIds)
    {
        return epicLinkQueryGenerator.generateQuery(epicLinkIssueIds);
    }

    private Query generateEpicLinkMatchEmptyQuery()
    {
        return epicLinkQueryGenerator.generateMatchEmptyQuery();
    }

    private Query generateEpicLinkMatchAnyQuery()
    {
        return epicLinkQueryGenerator.generateMatchAnyQuery();
    }

}
