/*
 * Registers the clause query factory for the parent custom field type with the host's query
 * builder when Spring creates the bean. All of the work happens in the constructor, which wires
 * the operand resolver, index bridge, index query factory, issue and issue-type services, field
 * naming and hierarchy configuration into one ParentCustomFieldClauseQueryFactory. The searcher
 * keeps no state of its own after registration.
 */
package com.atlassian.rm.jpo.customfields.lucene.parent.searcher;

import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.query.LuceneQueryBuilder;
import com.atlassian.query.operator.Operator;
import com.atlassian.rm.common.bridges.jira.index.IndexServiceBridgeProxy;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService;
import com.atlassian.rm.jpo.env.issues.EnvironmentIssueService;
import com.atlassian.rm.jpo.env.issuetypes.EnvironmentIssueTypeService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The searcher of the plug-in's parent custom field: gives the host the clause factory of the field's
 * query-language clauses (=, IN, IS EMPTY, IS NOT EMPTY).
 */
@Component("com.atlassian.rm.jpo.customfields.lucene.parent.searcher.ParentCustomFieldSearcher")
public class ParentCustomFieldSearcher
{
    /**
     * The type key the factory is registered under, so changing it changes which field's clauses
     * reach the factory.
     */
    private static final String CUSTOM_FIELD_TYPE = "parent";

    @Autowired
    public ParentCustomFieldSearcher(final LuceneQueryBuilder luceneQueryBuilder, final JqlOperandResolver operandResolver,
            final IndexServiceBridgeProxy indexServiceBridgeProxy, final EnvironmentIndexService indexService,
            final EnvironmentIssueService issueService, final EnvironmentIssueTypeService issueTypeService,
            final IssueFieldNaming issueFieldNaming, final HierarchyConfigurationService hierarchyConfigurationService)
    {
        // The operator set is handed to the factory as the operators it supports. Adding an
        // operator here also needs matching handling in ParentCustomFieldClauseQueryFactory. The
        // index query factory is taken from the index service once, at registration.
        luceneQueryBuilder.registerClauseQueryFactory(CUSTOM_FIELD_TYPE, new ParentCustomFieldClauseQueryFactory(operandResolver,
                Set.of(Operator.EQUALS, Operator.IN, Operator.IS, Operator.IS_NOT), indexServiceBridgeProxy, indexService.getQueryFactory(),
                issueService, issueTypeService, issueFieldNaming, hierarchyConfigurationService));
    }
}
