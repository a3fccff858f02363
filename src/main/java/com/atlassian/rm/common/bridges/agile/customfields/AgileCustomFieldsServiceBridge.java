/*
 * Builds a new AgileCustomFields on every call from a single read of the host's custom field list.
 * The epic link, epic label, rank and sprint fields are each the first field whose type key equals
 * the system prefix plus a short suffix. Story points is the first field named exactly Story
 * Points. Where nothing matches, that slot holds null.
 */
package com.atlassian.rm.common.bridges.agile.customfields;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Finds the agile boards' fields among the host's custom fields: by their types, and the story points by the name
 * of the number field the boards estimate with.
 */
@Component("com.atlassian.rm.common.bridges.agile.customfields.AgileCustomFieldsServiceBridge")
public class AgileCustomFieldsServiceBridge
{
    private static final String TYPE_PREFIX = "com.atlassian.jira.plugin.system.customfieldtypes:";
    private static final String STORY_POINTS = "Story Points";

    private final CustomFieldManager customFieldManager;

    @Autowired
    AgileCustomFieldsServiceBridge(final CustomFieldManager customFieldManager)
    {
        this.customFieldManager = customFieldManager;
    }

    public AgileCustomFields getCustomFields()
    {
        final List<CustomField> fields = customFieldManager.getCustomFieldObjects();
        // Each of the five lookups scans the whole list, and when several fields match, the first
        // one in the manager's order wins.
        return new AgileCustomFields(ofType(fields, "epiclink"), ofType(fields, "epiclabel"), ofType(fields, "rank"), ofType(fields, "sprint"),
                fields.stream().filter(field -> field.getName().equals(STORY_POINTS)).findFirst().orElse(null));
    }

    private static CustomField ofType(final List<CustomField> fields, final String type)
    {
        // Exact string equality on the full key, so a type with the same suffix under another
        // prefix does not match.
        return fields.stream().filter(field -> field.getCustomFieldType().getKey().equals(TYPE_PREFIX + type)).findFirst().orElse(null);
    }
}
