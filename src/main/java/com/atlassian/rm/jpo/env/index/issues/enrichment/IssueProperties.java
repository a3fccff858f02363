/*
 * Builds, once at construction, a two-level lookup from property key to path to a description.
 * Only single-value and collection properties whose index key is in the required set are kept.
 * allKeys gives the property keys worth reading, and getDescription or getSingleValueIssueProperty
 * then resolve one key and path against that lookup.
 */
package com.atlassian.rm.jpo.env.index.issues.enrichment;

import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.common.env.issues.IssueProperty;
import com.atlassian.rm.common.env.issues.IssuePropertyDescription;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The plug-in's issue properties whose index fields a query asks for, by property key and path.
 */
class IssueProperties
{
    /**
     * LinkedHashMap keeps insertion order: single-value properties first, in enum order, then
     * collection properties.
     */
    private final Map<String, Map<String, DescriptionWrapper>> descriptions = new LinkedHashMap<>();

    IssueProperties(final Set<String> explicitlyRequiredFieldNames)
    {
        for (final IssueProperty property : IssueProperty.values())
        {
            add(explicitlyRequiredFieldNames, new DescriptionWrapper(property.getDescription(), false, property));
        }
        for (final CollectionIssueProperty property : CollectionIssueProperty.values())
        {
            // Collection properties have no IssueProperty, so their wrapper holds null there.
            add(explicitlyRequiredFieldNames, new DescriptionWrapper(property.getDescription(), true, null));
        }
    }

    Set<String> allKeys()
    {
        // A live view of the map's keys, not a copy. It is empty when no required name matched.
        return descriptions.keySet();
    }

    /**
     * Null when the property is not asked for.
     */
    DescriptionWrapper getDescription(final String key, final String path)
    {
        return descriptions.getOrDefault(key, Map.of()).get(path);
    }

    IssueProperty getSingleValueIssueProperty(final String key, final String path)
    {
        // Precondition: the key and path must have been asked for, or getDescription returns null
        // and this line throws NullPointerException. For a collection path it returns null.
        return getDescription(key, path).property;
    }

    private void add(final Set<String> explicitlyRequiredFieldNames, final DescriptionWrapper wrapper)
    {
        if (explicitlyRequiredFieldNames.contains(wrapper.description.getIssuePropertyIndexKey()))
        {
            // A later wrapper with the same key and path replaces an earlier one. Collection
            // properties are added second, so they win such a tie.
            descriptions.computeIfAbsent(wrapper.description.getPropertyKey(), key -> new LinkedHashMap<>())
                    .put(wrapper.description.getPath(), wrapper);
        }
    }

    static final class DescriptionWrapper
    {
        private final IssuePropertyDescription<?> description;
        private final boolean collection;
        private final IssueProperty property;

        private DescriptionWrapper(final IssuePropertyDescription<?> description, final boolean collection, final IssueProperty property)
        {
            this.description = description;
            this.collection = collection;
            this.property = property;
        }

        IssuePropertyDescription<?> getDescription()
        {
            return description;
        }

        boolean isCollection()
        {
            return collection;
        }
    }
}
