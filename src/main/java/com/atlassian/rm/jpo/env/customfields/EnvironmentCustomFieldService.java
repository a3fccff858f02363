package com.atlassian.rm.jpo.env.customfields;

import com.atlassian.jira.issue.CustomFieldManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The host's custom fields.
 */
@Component("com.atlassian.rm.jpo.env.customfields.EnvironmentCustomFieldService")
public class EnvironmentCustomFieldService
{
    private final CustomFieldManager customFieldManager;

    @Autowired
    public EnvironmentCustomFieldService(final CustomFieldManager customFieldManager)
    {
        this.customFieldManager = customFieldManager;
    }

    /**
     * The fields of these ids that exist.
     */
    public List<CustomField> getCustomFields(final Collection<Long> ids)
    {
        return ids.stream().map(customFieldManager::getCustomFieldObject).filter(Objects::nonNull).map(EnvironmentCustomFieldService::toCustomField)
                .toList();
    }

    /**
     * The fields that issues of any of these types have in any of these projects, each once.
     */
    public List<CustomField> getAvailableCustomFields(final Set<Long> projectIds, final List<String> issueTypeIds)
    {
        final Map<Long, CustomField> fields = new LinkedHashMap<>();
        for (final Long projectId : projectIds)
        {
            customFieldManager.getCustomFieldObjects(projectId, issueTypeIds)
                    .forEach(field -> fields.putIfAbsent(field.getIdAsLong(), toCustomField(field)));
        }
        return List.copyOf(fields.values());
    }

    private static CustomField toCustomField(final com.atlassian.jira.issue.fields.CustomField field)
    {
        return new CustomField(field.getIdAsLong(), field.getName(), field.getCustomFieldType());
    }
}
