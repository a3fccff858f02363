/*
 * Turns a list of ids into an OR of exact-term index queries on one field, which each subclass
 * names through getFieldNameForIdQuery. That field is also the only affected field reported. The
 * JpoQueryTranslations helper is built once from the index service's query factory and reused for
 * every translate call.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/** Base class for disjunct subqueries for bulks of ids. */
public abstract class BaseDisjunctIdQueryTranslator<T> implements IssueSubQueryTranslator<List<T>>
{
    private final JpoQueryTranslations translations;

    public BaseDisjunctIdQueryTranslator(EnvironmentIndexService indexService)
    {
        this.translations = new JpoQueryTranslations(indexService.getQueryFactory());
    }

    @Override
    public Set<String> getAffectedFieldNames(IssueFieldNamingDefinition fieldNaming)
    {
        return new HashSet<>(Arrays.asList(getFieldNameForIdQuery(fieldNaming)));
    }

    /**
     * Called by both getAffectedFieldNames and translate, so the field reported as affected is
     * always the field that is queried.
     */
    protected abstract String getFieldNameForIdQuery(IssueFieldNamingDefinition fieldNaming);

    @Override
    public Optional<Query> translate(IssueFieldNamingDefinition fieldNaming, List<T> values)
    {
        // An empty list gives Optional.empty() instead of a match-none query. Ids [5, 7] become
        // field:"5" OR field:"7" via String.valueOf.
        return translations.contains(getFieldNameForIdQuery(fieldNaming), values);
    }
}
