/*
 * Reflects over a field naming type once and records, for every index field name its annotated
 * getters return, the IndexConfiguration that describes it. Getters may return one name, an
 * Optional name or a map of name lists, and all are flattened to names. Aliases are resolved at
 * creation to the single field that answers for them.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields;

import com.atlassian.rm.jpo.env.lucene.IndexConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The index fields a field naming names with their configurations, read from the annotated getters of its type.
 */
public final class IndexConfigurationAnalyser<T>
{
    /**
     * Keeps names in the order the getters were visited; a name returned by two getters keeps its
     * first position but takes the later configuration.
     */
    private final Map<String, IndexConfiguration> configurations = new LinkedHashMap<>();
    private final Map<String, String> aliasFieldNames = new HashMap<>();

    private IndexConfigurationAnalyser()
    {
    }

    @SuppressWarnings("unchecked")
    public static <T> IndexConfigurationAnalyser<T> create(final LuceneIssueQueryDataConfiguration dataConfiguration, final Class<T> type,
                                                           final T naming)
    {
        final IndexConfigurationAnalyser<T> analyser = new IndexConfigurationAnalyser<>();
        // The lowest priority seen so far for each alias, used only during creation.
        final Map<String, Long> aliasPriorities = new HashMap<>();
        // getMethods covers public methods, inherited ones included, in no guaranteed order.
        for (final Method method : type.getMethods())
        {
            final IndexConfiguration configuration = method.getAnnotation(IndexConfiguration.class);
            // Getters with parameters cannot be invoked without arguments, so they are skipped
            // along with unannotated methods.
            if (configuration == null || method.getParameterCount() != 0)
            {
                continue;
            }
            final Object names;
            try
            {
                names = method.invoke(naming);
            }
            catch (final IllegalAccessException | InvocationTargetException e)
            {
                throw new IllegalStateException("Cannot read field name of " + method.getName(), e);
            }
            for (final String name : names instanceof Map ? ((Map<Long, List<String>>) names).values().stream().flatMap(List::stream).toList()
                    : names instanceof Optional ? ((Optional<String>) names).stream().toList() : List.of((String) names))
            {
                analyser.configurations.put(name, configuration);
                // A lower priority number replaces the alias's field, while an equal one does not:
                // for alias "key" with getters of priority 5 and then 2, the priority-2 name wins;
                // with 3 and 3, the first visited keeps it.
                if (!configuration.alias().isEmpty() && configuration.priority() < aliasPriorities.getOrDefault(configuration.alias(), Long.MAX_VALUE))
                {
                    aliasPriorities.put(configuration.alias(), configuration.priority());
                    analyser.aliasFieldNames.put(configuration.alias(), name);
                }
            }
        }
        return analyser;
    }

    public Set<String> getFieldNames()
    {
        return configurations.keySet();
    }

    public IndexConfiguration getConfiguration(final String fieldName)
    {
        return configurations.get(fieldName);
    }

    public boolean hasAlias(final IndexConfiguration configuration)
    {
        return !configuration.alias().isEmpty();
    }

    /**
     * The field of the alias with the lowest priority number, under which the alias's value is read.
     */
    public String getFieldNameForAlias(final String alias)
    {
        return aliasFieldNames.get(alias);
    }
}
