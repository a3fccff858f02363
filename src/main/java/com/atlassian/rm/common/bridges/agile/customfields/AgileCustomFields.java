/*
 * Holds the five agile custom fields that AgileCustomFieldsServiceBridge looks up in one pass. The
 * constructor is package-private, so instances come from within this package. Any getter may
 * return null, so each caller checks the result before use, as the epic link and rank code do. The
 * values are a snapshot of the host's fields at lookup time.
 */
package com.atlassian.rm.common.bridges.agile.customfields;

import com.atlassian.jira.issue.fields.CustomField;

import javax.annotation.Nullable;

/**
 * The custom fields the host's agile boards keep; null where the host has none.
 */
public class AgileCustomFields
{
    private final CustomField epicLinkField;
    private final CustomField epicLabelField;
    private final CustomField rankField;
    private final CustomField sprintField;
    /**
     * Found by name rather than by type, so this is the first field in the host's list named
     * exactly Story Points.
     */
    private final CustomField storyPointsField;

    AgileCustomFields(final CustomField epicLinkField, final CustomField epicLabelField, final CustomField rankField,
                      final CustomField sprintField, final CustomField storyPointsField)
    {
        this.epicLinkField = epicLinkField;
        this.epicLabelField = epicLabelField;
        this.rankField = rankField;
        this.sprintField = sprintField;
        this.storyPointsField = storyPointsField;
    }

    @Nullable
    public CustomField getEpicLinkField()
    {
        return epicLinkField;
    }

    @Nullable
    public CustomField getEpicLabelField()
    {
        return epicLabelField;
    }

    @Nullable
    public CustomField getRankField()
    {
        return rankField;
    }

    @Nullable
    public CustomField getSprintField()
    {
        return sprintField;
    }

    @Nullable
    public CustomField getStoryPointsField()
    {
        return storyPointsField;
    }
}
