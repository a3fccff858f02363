// Stand-in of the host's input for creating or updating an issue: values by host field id.
package com.atlassian.jira.issue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class IssueInputParameters
{
    private final Map<String, String[]> actionParameters = new LinkedHashMap<>();
    private boolean retainExistingValues;

    public IssueInputParameters(final Map<String, String[]> actionParameters)
    {
        if (actionParameters != null)
        {
            this.actionParameters.putAll(actionParameters);
        }
    }

    /**
     * The stand-in shows no screens, so there is none to check.
     */
    public void setSkipScreenCheck(final boolean skipScreenCheck)
    {
    }

    /**
     * The stand-in's fields have no default values, so nothing is applied.
     */
    public void setApplyDefaultValuesWhenParameterNotProvided(final boolean applyDefaultValues)
    {
    }

    public void setRetainExistingValuesWhenParameterNotProvided(final boolean retainExistingValues, final boolean onlyRetainTheseFields)
    {
        // The second flag is ignored, whereas in Jira it limits validation to the fields given
        // when existing values are retained.
        this.retainExistingValues = retainExistingValues;
    }

    public boolean retainExistingValuesWhenParameterNotProvided()
    {
        return retainExistingValues;
    }

    public void setReporterId(final String reporterId)
    {
        set("reporter", reporterId);
    }

    public void setProjectId(final Long projectId)
    {
        set("pid", projectId == null ? null : String.valueOf(projectId));
    }

    public Long getProjectId()
    {
        final String projectId = value("pid");
        return projectId == null ? null : Long.valueOf(projectId);
    }

    public void setIssueTypeId(final String issueTypeId)
    {
        set("issuetype", issueTypeId);
    }

    public void setSummary(final String summary)
    {
        set("summary", summary);
    }

    public void setDescription(final String description)
    {
        set("description", description);
    }

    public void setPriorityId(final String priorityId)
    {
        set("priority", priorityId);
    }

    public void setStatusId(final String statusId)
    {
        set("status", statusId);
    }

    public void setComponentIds(final Long... componentIds)
    {
        actionParameters.put("components", Arrays.stream(componentIds).map(String::valueOf).toArray(String[]::new));
    }

    public void setFixVersionIds(final Long... fixVersionIds)
    {
        actionParameters.put("fixVersions", Arrays.stream(fixVersionIds).map(String::valueOf).toArray(String[]::new));
    }

    /**
     * Estimates in the host's duration format, e.g. "2h 30m".
     */
    public void setOriginalAndRemainingEstimate(final String originalEstimate, final String remainingEstimate)
    {
        setOriginalEstimate(originalEstimate);
        setRemainingEstimate(remainingEstimate);
    }

    public void setOriginalEstimate(final String originalEstimate)
    {
        set("timeoriginalestimate", originalEstimate);
    }

    public void setRemainingEstimate(final String remainingEstimate)
    {
        set("timeestimate", remainingEstimate);
    }

    /**
     * A date in the host's date picker format, yyyy-MM-dd.
     */
    public void setDueDate(final String dueDate)
    {
        set("duedate", dueDate);
    }

    public void addCustomFieldValue(final Long customFieldId, final String... values)
    {
        actionParameters.put("customfield_" + customFieldId, values == null ? new String[0] : values);
    }

    public boolean isFieldSet(final String fieldId)
    {
        return actionParameters.containsKey(fieldId);
    }

    /**
     * The values by host field id; a field given without value has none.
     */
    public Map<String, String[]> getActionParameters()
    {
        return actionParameters;
    }

    private void set(final String fieldId, final String value)
    {
        actionParameters.put(fieldId, value == null ? new String[0] : new String[] {value});
    }

    private String value(final String fieldId)
    {
        final String[] values = actionParameters.get(fieldId);
        return values == null || values.length == 0 ? null : values[0];
    }
}
