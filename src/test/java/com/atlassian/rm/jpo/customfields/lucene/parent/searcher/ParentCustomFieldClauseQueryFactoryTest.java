/*
 * Checks that JQL clauses on the parent field return the children of the named parents, whether a
 * child is tied to its parent through the parent link or the epic link. Each test rebuilds the
 * database from schema.sql, starts a Spring context over the com.atlassian packages, signs in the
 * seeded admin user and stores one hierarchy level above epics. Teardown stores an empty hierarchy
 * before closing the context. Queries run through SearchService as the signed-in user, and only
 * the sets of result keys are compared.
 */
package com.atlassian.rm.jpo.customfields.lucene.parent.searcher;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyLevel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * On the sample seed: initiative OPS-1 is the parent link of epic DEMO-1, whose story DEMO-2 has it as epic link.
 */
class ParentCustomFieldClauseQueryFactoryTest
{
    /**
     * Recreated for every test, so each test works with fresh beans over freshly reset data.
     */
    private AnnotationConfigApplicationContext context;

    @BeforeEach
    void startHostWithInitiativesAboveEpics() throws Exception
    {
        // The schema script runs on its own connection before the context starts, so the beans
        // only ever see the reset seed; try-with-resources closes that connection first.
        try (Connection connection = DriverManager.getConnection(DatabaseProvider.url());
             Statement statement = connection.createStatement())
        {
            statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
        }
        context = new AnnotationConfigApplicationContext("com.atlassian");
        // The search helper reads the user back from this context, so the sign-in has to happen
        // before any query; orElseThrow fails setup at once if the seed has no admin user.
        context.getBean(JiraAuthenticationContext.class).setLoggedInUser(new ApplicationUser(context.getBean(HostData.class).user("admin").orElseThrow()));
        // Must run after the context is up, because the hierarchy is stored through one of its
        // beans; the level is named Initiative and lists id 10004.
        hierarchy(List.of(new HierarchyLevel("Initiative", List.of("10004"))));
    }

    @AfterEach
    void stopHost() throws Exception
    {
        // Clears the levels while the context is still open, since the service bean that stores
        // them is gone after close.
        hierarchy(List.of());
        context.close();
    }

    @Test
    void parentClausesFindTheChildrenOfTheParentsThroughParentLinkAndEpicLink() throws Exception
    {
        assertEquals(Set.of("DEMO-1"), keys("\"Parent Link\" = OPS-1"));
        assertEquals(Set.of("DEMO-2"), keys("\"Parent Link\" = DEMO-1"));
        // IN mixes a key with the numeric id 10000; the expected union shows 10000 resolving to
        // DEMO-1, whose child is DEMO-2.
        assertEquals(Set.of("DEMO-1", "DEMO-2"), keys("\"Parent Link\" IN (OPS-1, 10000)"));
        // IS EMPTY is expected to find the issues with neither kind of parent: the initiative
        // itself and DEMO-3.
        assertEquals(Set.of("DEMO-3", "OPS-1"), keys("\"Parent Link\" IS EMPTY"));
        // The expected set is exactly the complement of the IS EMPTY result, so cf[10103] is
        // expected to address the same field by id.
        assertEquals(Set.of("DEMO-1", "DEMO-2"), keys("cf[10103] IS NOT EMPTY"));
        // An unknown key is expected to match nothing rather than make the query fail.
        assertEquals(Set.of(), keys("\"Parent Link\" = NOPE-1"));
    }

    private void hierarchy(final List<HierarchyLevel> levelsAboveEpics) throws Exception
    {
        context.getBean(HierarchyConfigurationService.class).set(new HierarchyConfiguration(levelsAboveEpics));
    }

    private Set<String> keys(final String jql) throws Exception
    {
        final SearchService searchService = context.getBean(SearchService.class);
        final ApplicationUser user = context.getBean(JiraAuthenticationContext.class).getLoggedInUser();
        // At most 100 results are fetched, and keys go into a set so the order of hits never
        // affects the comparison.
        return searchService.search(user, searchService.parseQuery(user, jql).getQuery(), new PagerFilter(100)).getResults().stream()
                .map(Issue::getKey).collect(Collectors.toSet());
    }
}
