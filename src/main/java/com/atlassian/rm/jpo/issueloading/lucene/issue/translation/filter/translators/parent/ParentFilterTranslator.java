/*
 * Turns the parent item keys of a filter into an index query that matches issues whose parent,
 * epic link or parent-task field holds any of those keys. The caller gets the keys from the filter
 * through getQueryValue and then passes them to translate. getAffectedFieldNames reports only the
 * parent field name, even though translate searches three fields.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.parent;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.JpoQueryTranslations;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hierarchy is not a scenario-related construct, instead its origins come from parent/sub-task and epic/issue relations.
 */
@Component ("com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.parent.ParentFilterTranslator")
class ParentFilterTranslator implements IssueSubQueryTranslator<Set<String>>
{
    private final JpoQueryTranslations translations;

    @Autowired
    public ParentFilterTranslator(final EnvironmentIndexService environmentIndexService)
    {
        // Query helpers are built once from the index service's query factory and are reused by
        // every translate call.
        this.translations = new JpoQueryTranslations(environmentIndexService.getQueryFactory());
    }

    @Override
    public Set<String> getAffectedFieldNames(final IssueFieldNamingDefinition fieldNaming)
    {
        return new HashSet<>(Arrays.asList(fieldNaming.getJpoParentFieldName()));
    }

    @Override
    public Optional<Set<String>> getQueryValue(
            final IssueQuery issueQuery, final IssueQueryDataConfiguration configuration, final IssueQueryFilter issueQueryFilter)
    {
        return issueQueryFilter.getParentItemKeys();
    }

    @Override
    public Optional<Query> translate(final IssueFieldNamingDefinition fieldNaming, final Set<String> values)
    {
        // An empty key set yields no query at all, rather than a query that matches nothing, so
        // this filter drops out of any combined query.
        if (values.isEmpty())
        {
            return Optional.empty();
        }

        // A match in any one of the three fields is enough: with keys {A-1}, an issue whose epic
        // link is A-1 matches even when its parent field is empty.
        return translations.disjunct(
                translations.contains(fieldNaming.getJpoParentFieldName(), values),
                translations.contains(fieldNaming.getEpicLinkFieldName(), values),
                translations.contains(fieldNaming.getParentTaskFieldName(), values));
    }

    @Override
    public boolean isCalculationRelevant() {
        return false;
    }
}
