/*
 * Groups the injected sub-query translators by the value of their DisjunctQueryGroup annotation. A
 * translator without the annotation is keyed by its own toString, so it forms a group of its own
 * unless another translator has the same string. Within a group, translators keep the order of the
 * injected list, while the order of the groups themselves is that of a HashMap and is unspecified.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation;

import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.DisjunctQueryGroup;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Groups a set of known IssueSubQueryTranslators by their annotated groups.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.translation.IssueQueryGrouper")
public class IssueQueryGrouper
{
    private final Map<String, Collection<IssueSubQueryTranslator<?>>> groupedTranslators;

    @Autowired
    public IssueQueryGrouper(final List<IssueSubQueryTranslator<?>> subFilterTranslators)
    {
        this.groupedTranslators = new HashMap<>();
        for (IssueSubQueryTranslator<?> translator : subFilterTranslators)
        {
            final DisjunctQueryGroup groupConfiguration =
                    translator.getClass().getAnnotation(DisjunctQueryGroup.class);
            final String groupName = groupConfiguration != null
                    ? groupConfiguration.value()
                    : translator.toString();

            if (!groupedTranslators.containsKey(groupName))
            {
                groupedTranslators.put(groupName, new ArrayList<>());
            }
            groupedTranslators.get(groupName).add(translator);
        }
    }

    Iterable<String> getGroupNames()
    {
        // Returns the live key set of the map, which is filled only in the constructor.
        return groupedTranslators.keySet();
    }

    Collection<IssueSubQueryTranslator<?>> getTranslators(final String groupName)
    {
        // Returns null for a name that getGroupNames did not return.
        return groupedTranslators.get(groupName);
    }
}
