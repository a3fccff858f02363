package com.atlassian.rm.jpo.env.lucene;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.rm.common.bridges.jira.index.IndexServiceBridgeProxy;
import com.atlassian.rm.common.bridges.jira.lucene.LuceneQueryBuilderBridgeProxy;
import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;
import com.atlassian.rm.jpo.basics.issuesource.Source;
import com.atlassian.rm.jpo.env.lucene.jql.LuceneIssueSourceTranslator;
import com.atlassian.rm.jpo.issueloading.lucene.common.GroupResult;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneMultiPassGroupingQuerist;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.LuceneAccessorFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class HostIssueIndexTest
{
    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void startHost()
    {
        context = new AnnotationConfigApplicationContext();
        context.scan("com.atlassian.jira", "com.atlassian.rm.common", "com.atlassian.rm.jpo.env.jql", "com.atlassian.rm.jpo.env.lucene.jql",
                "com.atlassian.rm.jpo.issueloading.lucene.issue.common");
        context.register(JiraLuceneQueryService.class);
        context.refresh();
    }

    @AfterAll
    static void stopHost()
    {
        context.close();
    }

    @Test
    void seededIssuesAreFoundByProjectAndKeyAndGroupedThroughTheBridge() throws Exception
    {
        final EnvironmentIndexService indexService = context.getBean(EnvironmentIndexService.class);
        final Query.Factory queries = indexService.getQueryFactory();
        final LuceneAccessor accessor = new LuceneAccessorFactory(indexService)
                .open(List.of(context.getBean(IssueIndexFactory.class).createCoreIssueIndex()));
        final IndexSearcher searcher = accessor.getSearcher();
        try
        {
            assertEquals(3, searcher.search(queries.createTermQuery("projid", "10000"), 10).size());
            final List<Integer> byKey = searcher.search(queries.createTermQuery("key", "DEMO-2"), 10);
            assertEquals("10001", accessor.getMultiReader().getDocument(byKey.get(0)).getValue("issue_id"));

            final Query all = queries.createMatchAllQuery();
            // statuses 1, 3 and 10001 sort as text: 1 < 10001 < 3
            assertEquals(List.of("10000", "10002", "10001"), new ArrayList<>(grouping(indexService, "issue_id", "status")
                    .getFirstPassResult(all, Optional.of(queries.createTermQuery("projid", "10000")), accessor, true).getGroups()));

            final LuceneMultiPassGroupingQuerist byProject = grouping(indexService, "projid", "projid");
            final List<GroupResult> projects = byProject.getSecondPassResult(searcher, all,
                    byProject.getFirstPassResult(all, Optional.empty(), searcher));
            assertEquals(Map.of("10000", 3, "10001", 1),
                    projects.stream().collect(Collectors.toMap(GroupResult::getGroupKey, GroupResult::totalHits)));
        }
        finally
        {
            accessor.close();
        }
    }

    @Test
    void parsedQueriesSelectTheRightIssuesOfTheProjectsTheUserMayBrowse() throws Exception
    {
        final HostData hostData = context.getBean(HostData.class);
        final JiraAuthenticationContext authentication = context.getBean(JiraAuthenticationContext.class);
        final SearchService searchService = context.getBean(SearchService.class);
        authentication.setLoggedInUser(new ApplicationUser(hostData.user("admin").get()));

        assertEquals(Set.of("DEMO-3", "OPS-1"), keys(searchService, "summary ~ certificates OR key = DEMO-3"));
        assertEquals(Set.of("DEMO-1", "DEMO-2"), keys(searchService, "project = DEMO AND (resolution IS EMPTY OR labels = security)"));
        assertEquals(Set.of("DEMO-2"), keys(searchService, "cf[10101] IS NOT EMPTY AND assignee in (alice, bob)"));
        assertFalse(searchService.parseQuery(null, "project = ").isValid());

        authentication.setLoggedInUser(new ApplicationUser(hostData.user("bob").get()));
        final LuceneIssueSourceTranslator sourceTranslator = context.getBean(LuceneIssueSourceTranslator.class);
        final Source filter = new Source(IssueSourceType.Filter, "10000");
        assertEquals(Set.of("DEMO-1", "DEMO-2"), keys(sourceTranslator.translate(filter, false).get()));
        assertEquals(Set.of("DEMO-1", "DEMO-2", "OPS-1"), keys(sourceTranslator.translate(filter, true).get()));

        final EnvironmentLuceneQueryService queryService = context.getBean(EnvironmentLuceneQueryService.class);
        assertEquals(Set.of("DEMO-1", "DEMO-2", "DEMO-3"), keys(queryService.getProjectPermissionQuery().get()));
        assertEquals(Set.of("DEMO-2"), keys(queryService.createParserFor("summary").parse("payments")));
    }

    private static LuceneMultiPassGroupingQuerist grouping(final EnvironmentIndexService indexService, final String groupField,
            final String sortField)
    {
        return new LuceneMultiPassGroupingQuerist(indexService.getFieldCache())
        {
            @Override
            protected String getGroupingFieldName()
            {
                return groupField;
            }

            @Override
            protected String getSortingFieldName()
            {
                return sortField;
            }
        };
    }

    private static Set<String> keys(final SearchService searchService, final String jql) throws Exception
    {
        return keys(context.getBean(LuceneQueryBuilderBridgeProxy.class).get()
                .createLuceneQuery(searchService.parseQuery(null, jql).getQuery(), false));
    }

    private static Set<String> keys(final Query query) throws Exception
    {
        final IndexReader reader = context.getBean(IndexServiceBridgeProxy.class).get().openIssueIndexReader();
        final Set<String> keys = new HashSet<>();
        for (final int doc : reader.openSearcher().search(query, 100))
        {
            keys.add(reader.getDocument(doc).getValue("key"));
        }
        reader.close();
        return keys;
    }
}
