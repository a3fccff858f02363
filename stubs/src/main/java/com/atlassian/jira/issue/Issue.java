// Stand-in of the host's issue: one issue of the host's data, read through the host's own types.
package com.atlassian.jira.issue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.standin.HostData;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class Issue
{
    private final HostData hostData;
    private final HostData.Issue issue;

    public Issue(final HostData hostData, final HostData.Issue issue)
    {
        this.hostData = hostData;
        this.issue = issue;
    }

    public Long getId()
    {
        return issue.id;
    }

    public String getKey()
    {
        return issue.key;
    }

    public Long getNumber()
    {
        return Long.valueOf(issue.key.substring(issue.key.lastIndexOf('-') + 1));
    }

    public Long getProjectId()
    {
        return issue.projectId;
    }

    public Project getProjectObject()
    {
        return hostData.seed().projects.stream().filter(project -> project.id == issue.projectId).findFirst().map(Project::new).orElse(null);
    }

    public String getIssueTypeId()
    {
        return issue.typeId;
    }

    public IssueType getIssueType()
    {
        return hostData.seed().issueTypes.stream().filter(type -> type.id.equals(issue.typeId)).findFirst().map(IssueType::new).orElse(null);
    }

    public Status getStatus()
    {
        return hostData.seed().statuses.stream().filter(status -> status.id.equals(issue.statusId)).findFirst().map(Status::new).orElse(null);
    }

    public String getSummary()
    {
        return issue.summary;
    }

    public String getDescription()
    {
        return issue.fields.get("description");
    }

    /**
     * The assignee's user key.
     */
    public String getAssigneeId()
    {
        return issue.fields.get("assignee");
    }

    public Long getParentId()
    {
        return number("parent");
    }

    public Priority getPriority()
    {
        return issue.fields.containsKey("priority") ? new Priority(issue.fields.get("priority")) : null;
    }

    public Timestamp getCreated()
    {
        return date(issue.fields.get("created"));
    }

    public Timestamp getDueDate()
    {
        return date(issue.fields.get("duedate"));
    }

    /**
     * The remaining estimate in seconds.
     */
    public Long getEstimate()
    {
        return number("timeestimate");
    }

    public Long getOriginalEstimate()
    {
        return number("timeoriginalestimate");
    }

    public Long getTimeSpent()
    {
        return number("timespent");
    }

    public Collection<ProjectComponent> getComponents()
    {
        // Each component here has only its id, with null project id and name, unlike the host,
        // whose issue components come with their names.
        return values("components").stream().map(id -> new ProjectComponent(Long.valueOf(id))).toList();
    }

    public Collection<Version> getFixVersions()
    {
        final List<String> ids = values("fixVersions");
        return hostData.seed().versions.stream().filter(version -> ids.contains(String.valueOf(version.id))).map(Version::new).toList();
    }

    public Set<Label> getLabels()
    {
        return values("labels").stream().map(Label::new).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * A number field's value is a Double, a date field's a Timestamp, an epic link's the epic issue, any other's the text.
     */
    public Object getCustomFieldValue(final CustomField field)
    {
        final String value = issue.fields.get(field.getId());
        if (value == null)
        {
            return null;
        }
        final String type = hostData.seed().customFields.stream().filter(seedField -> seedField.id == field.getIdAsLong())
                .map(seedField -> seedField.type).findFirst().orElse("text");
        switch (type)
        {
            case "number":
                return Double.valueOf(value);
            case "date":
                return date(value);
            case "epiclink":
                return hostData.issue(Long.parseLong(value)).map(epic -> new Issue(hostData, epic)).orElse(null);
            default:
                return value;
        }
    }

    private Long number(final String field)
    {
        return issue.fields.containsKey(field) ? Long.valueOf(issue.fields.get(field)) : null;
    }

    private List<String> values(final String field)
    {
        return issue.fields.containsKey(field) ? Arrays.stream(issue.fields.get(field).split(",")).map(String::trim).toList() : List.of();
    }

    private static Timestamp date(final String value)
    {
        if (value == null)
        {
            return null;
        }
        return Timestamp.from(value.length() == 10 ? LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant() : Instant.parse(value));
    }
}
