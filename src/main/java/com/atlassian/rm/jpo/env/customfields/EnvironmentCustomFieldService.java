/*
 * Answers custom field questions from the host's CustomFieldManager and, for the agile fields,
 * from the agile bridge. Host fields become the plug-in's CustomField through toCustomField. Each
 * agile getter goes through agileFieldId, which picks its field from the bridge's current field
 * set and yields that field's id. The bean keeps only its two injected collaborators, so every
 * call reads the host afresh.
 */
package com.atlassian.rm.jpo.env.customfields;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.bridges.agile.customfields.AgileCustomFields;
import com.atlassian.rm.common.bridges.agile.customfields.AgileCustomFieldsServiceBridgeProxy;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.customfields.EnvironmentCustomFieldService")
public class EnvironmentCustomFieldService
{
    private final CustomFieldManager customFieldManager;
    private final AgileCustomFieldsServiceBridgeProxy agileCustomFieldsServiceBridgeProxy;

    @Autowired
    public EnvironmentCustomFieldService(final CustomFieldManager customFieldManager,
                                         final AgileCustomFieldsServiceBridgeProxy agileCustomFieldsServiceBridgeProxy)
    {
        this.customFieldManager = customFieldManager;
        this.agileCustomFieldsServiceBridgeProxy = agileCustomFieldsServiceBridgeProxy;
    }

    /**
     * The fields of these ids that exist.
     */
    public List<CustomField> getCustomFields(final Collection<Long> ids) throws DataValidationException
    {
        // Ids with no field are dropped, so the result can be shorter than the input. The
        // remaining fields keep the input order, and a duplicate id gives a duplicate entry.
        return ids.stream().map(customFieldManager::getCustomFieldObject).filter(Objects::nonNull).map(EnvironmentCustomFieldService::toCustomField)
                .toList();
    }

    /**
     * The fields that issues of any of these types have in any of these projects, each once.
     */
    public List<CustomField> getAvailableCustomFields(final Set<Long> projectIds, final List<String> issueTypeIds)
    {
        // The map is keyed by field id in insertion order. putIfAbsent keeps the copy from the
        // first project iterated, so a field used in projects 10 and 20 appears only once.
        final Map<Long, CustomField> fields = new LinkedHashMap<>();
        for (final Long projectId : projectIds)
        {
            customFieldManager.getCustomFieldObjects(projectId, issueTypeIds)
                    .forEach(field -> fields.putIfAbsent(field.getIdAsLong(), toCustomField(field)));
        }
        // Returns an immutable copy, so callers cannot change the map through it. An empty project
        // set gives an empty list.
        return List.copyOf(fields.values());
    }

    public Optional<Long> getEpicLinkFieldId()
    {
        return agileFieldId(AgileCustomFields::getEpicLinkField);
    }

    public Optional<Long> getEpicLabelCustomFieldIdAsLong()
    {
        return agileFieldId(AgileCustomFields::getEpicLabelField);
    }

    public Optional<Long> getLexoRankFieldId()
    {
        return agileFieldId(AgileCustomFields::getRankField);
    }

    public Optional<Long> getSprintsFieldId()
    {
        return agileFieldId(AgileCustomFields::getSprintField);
    }

    public Optional<Long> getStoryPointFieldIdAsLong()
    {
        return agileFieldId(AgileCustomFields::getStoryPointsField);
    }

    /**
     * The key of the field's type; empty when the host has no such field.
     */
    public Optional<String> getCustomFieldValueTypeKey(final long id)
    {
        return Optional.ofNullable(customFieldManager.getCustomFieldObject(id)).map(field -> field.getCustomFieldType().getKey());
    }

    /**
     * The id of the first field of the type; fails when the host has none.
     */
    public Long getCustomFieldIdAsLongByTypeKey(final String typeKey)
    {
        // Scans every host field in the manager's order, so when several fields share a type, the
        // first one listed wins.
        return customFieldManager.getCustomFieldObjects().stream().filter(field -> field.getCustomFieldType().getKey().equals(typeKey))
                .map(com.atlassian.jira.issue.fields.CustomField::getIdAsLong).findFirst()
                .orElseThrow(() -> new IllegalStateException("The host has no custom field of type " + typeKey));
    }

    private Optional<Long> agileFieldId(final Function<AgileCustomFields, com.atlassian.jira.issue.fields.CustomField> field)
    {
        // The bridge is queried on each call. A null field from AgileCustomFields becomes an empty
        // Optional instead of an error.
        return Optional.ofNullable(field.apply(agileCustomFieldsServiceBridgeProxy.get().getCustomFields()))
                .map(com.atlassian.jira.issue.fields.CustomField::getIdAsLong);
    }

    /**
     * The host type is written out in full because the plug-in's own CustomField class has the
     * same simple name.
     */
    private static CustomField toCustomField(final com.atlassian.jira.issue.fields.CustomField field)
    {
        return new CustomField(field.getIdAsLong(), field.getName(), field.getCustomFieldType());
    }
}
