// Stand-in of the host's issue service: loads, validates, creates and updates the host's issues as a user, keeping
// the issue index and the host's tables current.
package com.atlassian.jira.bc.issue;

import com.atlassian.jira.entity.property.JsonEntityPropertyManager;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.index.IssueIndexManager;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.standin.HostTables;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.springframework.stereotype.Component;

@Component
public class IssueService
{
    private static final Pattern DURATION = Pattern.compile("\\s*(\\d+)\\s*([wdhm]?)");

    private final HostData hostData;
    private final IssueIndexManager issueIndexManager;
    private final HostTables hostTables;
    private final FieldLayoutManager fieldLayoutManager;
    private final JsonEntityPropertyManager propertyManager;

    public IssueService(final HostData hostData, final IssueIndexManager issueIndexManager, final HostTables hostTables,
                        final FieldLayoutManager fieldLayoutManager, final JsonEntityPropertyManager propertyManager)
    {
        this.hostData = hostData;
        this.issueIndexManager = issueIndexManager;
        this.hostTables = hostTables;
        this.fieldLayoutManager = fieldLayoutManager;
        this.propertyManager = propertyManager;
    }

    /**
     * Invalid, without issue, when there is no such issue or the user may not browse its project.
     */
    public IssueResult getIssue(final ApplicationUser user, final Long issueId)
    {
        return result(user, hostData.issue(issueId));
    }

    public IssueResult getIssue(final ApplicationUser user, final String key)
    {
        return result(user, hostData.seed().issues.stream().filter(issue -> issue.key.equals(key)).findFirst());
    }

    public IssueInputParameters newIssueInputParameters(final Map<String, String[]> actionParameters)
    {
        return new IssueInputParameters(actionParameters);
    }

    public CreateValidationResult validateCreate(final ApplicationUser user, final IssueInputParameters parameters)
    {
        return validateCreate(user, null, parameters);
    }

    /**
     * A sub-task needs a sub-task type and its parent's project.
     */
    public CreateValidationResult validateSubTaskCreate(final ApplicationUser user, final Long parentId, final IssueInputParameters parameters)
    {
        return validateCreate(user, parentId, parameters);
    }

    public IssueResult create(final ApplicationUser user, final CreateValidationResult result)
    {
        // An invalid result is handed back as the answer here, and update does the same, where
        // Jira's issue service throws IllegalStateException for an invalid validation result.
        if (!result.isValid())
        {
            return result;
        }
        final HostData.Issue issue = result.issue;
        synchronized (hostData)
        {
            final String projectKey = project(issue.projectId).map(project -> project.key).get();
            issue.id = hostData.seed().issues.stream().mapToLong(other -> other.id).max().orElse(9999) + 1;
            issue.key = projectKey + "-" + (hostData.seed().issues.stream().filter(other -> other.key.startsWith(projectKey + "-"))
                    .mapToLong(other -> Long.parseLong(other.key.substring(projectKey.length() + 1))).max().orElse(0) + 1);
            if (issue.statusId == null)
            {
                issue.statusId = hostData.seed().statuses.get(0).id;
            }
            issue.fields.putIfAbsent("created", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
            hostData.seed().issues.add(issue);
        }
        stored(issue);
        setParent(issue.id, result.parentId);
        return new IssueResult(new MutableIssue(hostData, issue), new ErrorCollection());
    }

    /**
     * With retained values, fields the parameters do not give keep their values; otherwise they are cleared.
     */
    public UpdateValidationResult validateUpdate(final ApplicationUser user, final Long issueId, final IssueInputParameters parameters)
    {
        final IssueResult existing = getIssue(user, issueId);
        if (!existing.isValid())
        {
            return new UpdateValidationResult(null, null, null, existing.getErrorCollection());
        }
        final HostData.Issue original = hostData.issue(issueId).get();
        final HostData.Issue issue = new HostData.Issue();
        issue.id = original.id;
        issue.key = original.key;
        issue.statusId = original.statusId;
        if (parameters.retainExistingValuesWhenParameterNotProvided())
        {
            issue.projectId = original.projectId;
            issue.typeId = original.typeId;
            issue.summary = original.summary;
            issue.fields.putAll(original.fields);
        }
        else
        {
            issue.fields.put("created", original.fields.get("created"));
        }
        final ErrorCollection errors = new ErrorCollection();
        final String planningParentId = apply(user, parameters, issue, errors);
        return new UpdateValidationResult(original, issue, planningParentId, errors);
    }

    public IssueResult update(final ApplicationUser user, final UpdateValidationResult result)
    {
        if (!result.isValid())
        {
            return result;
        }
        final HostData.Issue issue = result.original;
        synchronized (hostData)
        {
            issue.projectId = result.issue.projectId;
            issue.typeId = result.issue.typeId;
            issue.statusId = result.issue.statusId;
            issue.summary = result.issue.summary;
            issue.fields.clear();
            issue.fields.putAll(result.issue.fields);
        }
        stored(issue);
        setParent(issue.id, result.parentId);
        return new IssueResult(new MutableIssue(hostData, issue), new ErrorCollection());
    }

    public boolean canBrowse(final ApplicationUser user, final long projectId)
    {
        return user != null && project(projectId).filter(project -> hostData.canBrowse(user.getName(), project)).isPresent();
    }

    private IssueResult result(final ApplicationUser user, final Optional<HostData.Issue> issue)
    {
        final ErrorCollection errors = new ErrorCollection();
        if (issue.isEmpty() || !canBrowse(user, issue.get().projectId))
        {
            errors.addErrorMessage("The issue does not exist or you do not have permission to see it.");
            return new IssueResult(null, errors);
        }
        return new IssueResult(new MutableIssue(hostData, issue.get()), errors);
    }

    private CreateValidationResult validateCreate(final ApplicationUser user, final Long parentId, final IssueInputParameters parameters)
    {
        final HostData.Issue issue = new HostData.Issue();
        final ErrorCollection errors = new ErrorCollection();
        final String planningParentId = apply(user, parameters, issue, errors);
        final boolean subTaskType = hostData.seed().issueTypes.stream().anyMatch(type -> type.id.equals(issue.typeId) && type.subtask);
        if (parentId == null && subTaskType)
        {
            errors.addError("issuetype", "A sub-task needs a parent issue.");
        }
        if (parentId != null)
        {
            final Optional<HostData.Issue> parent = hostData.issue(parentId).filter(found -> canBrowse(user, found.projectId));
            if (parent.isEmpty())
            {
                errors.addErrorMessage("The parent issue does not exist or you do not have permission to see it.");
            }
            else if (parent.get().projectId != issue.projectId)
            {
                errors.addError("pid", "A sub-task must be in the project of its parent.");
            }
            if (!subTaskType)
            {
                errors.addError("issuetype", "The issue type is not a sub-task type.");
            }
            issue.fields.put("parent", String.valueOf(parentId));
        }
        return new CreateValidationResult(issue, planningParentId, errors);
    }

    /**
     * Null values are none. Returns the parent id given to the plug-in's parent field, empty to clear it, or null when
     * that field is not given.
     */
    private String apply(final ApplicationUser user, final IssueInputParameters parameters, final HostData.Issue issue, final ErrorCollection errors)
    {
        String parentId = null;
        for (final Map.Entry<String, String[]> parameter : parameters.getActionParameters().entrySet())
        {
            final String field = parameter.getKey();
            final String value = Arrays.stream(parameter.getValue()).filter(Objects::nonNull).collect(Collectors.joining(",")).trim();
            switch (field)
            {
                case "pid" -> issue.projectId = value.isEmpty() ? 0 : Long.parseLong(value);
                case "issuetype" -> issue.typeId = value.isEmpty() ? null : value;
                case "status" -> issue.statusId = value.isEmpty() ? issue.statusId : value;
                case "summary" -> issue.summary = value.isEmpty() ? null : value;
                case "timeestimate", "timeoriginalestimate" -> put(issue, field, value.isEmpty() ? null : seconds(value, field, errors));
                default ->
                {
                    final String type = hostData.seed().customFields.stream().filter(custom -> field.equals("customfield_" + custom.id))
                            .map(custom -> custom.type).findFirst().orElse("");
                    if ("parent".equals(type))
                    {
                        parentId = value.isEmpty() ? "" : parentId(value, field, errors);
                    }
                    else
                    {
                        put(issue, field, value.isEmpty() ? null : "epiclink".equals(type) ? parentId(value, field, errors) : value);
                    }
                }
            }
        }
        if (!canBrowse(user, issue.projectId))
        {
            errors.addError("pid", "The project does not exist or you do not have permission to create issues in it.");
        }
        if (hostData.seed().issueTypes.stream().noneMatch(type -> type.id.equals(issue.typeId)))
        {
            errors.addError("issuetype", "The issue type selected is invalid.");
        }
        if (hostData.seed().statuses.stream().noneMatch(status -> issue.statusId == null || status.id.equals(issue.statusId)))
        {
            errors.addError("status", "The status selected is invalid.");
        }
        for (final String required : fieldLayoutManager.getRequiredFieldIds(issue.projectId))
        {
            if (required.equals("summary") ? issue.summary == null : !required.equals("pid") && !required.equals("issuetype")
                    && !issue.fields.containsKey(required))
            {
                errors.addError(required, "The field " + required + " is required.");
            }
        }
        return parentId;
    }

    /**
     * The id of the issue with this key or id.
     */
    private String parentId(final String keyOrId, final String field, final ErrorCollection errors)
    {
        final Optional<HostData.Issue> parent = hostData.seed().issues.stream()
                .filter(other -> other.key.equals(keyOrId) || String.valueOf(other.id).equals(keyOrId)).findFirst();
        if (parent.isEmpty())
        {
            errors.addError(field, "The parent issue " + keyOrId + " does not exist.");
            return null;
        }
        return String.valueOf(parent.get().id);
    }

    /**
     * The plug-in's parent field keeps its value as parentId of the issue's planning property.
     */
    private void setParent(final long issueId, final String parentId)
    {
        if (parentId == null)
        {
            return;
        }
        final JsonObject planning = Optional.ofNullable(propertyManager.get(JsonEntityPropertyManager.ISSUE_PROPERTY, issueId,
                        IssueIndexManager.PLUGIN_PROPERTY_KEY))
                .map(json -> JsonParser.parseString(json).getAsJsonObject()).orElseGet(JsonObject::new);
        if (parentId.isEmpty())
        {
            planning.remove("parentId");
        }
        else
        {
            planning.addProperty("parentId", parentId);
        }
        propertyManager.put(JsonEntityPropertyManager.ISSUE_PROPERTY, issueId, IssueIndexManager.PLUGIN_PROPERTY_KEY, planning.toString());
    }

    private static void put(final HostData.Issue issue, final String field, final String value)
    {
        if (value == null)
        {
            issue.fields.remove(field);
        }
        else
        {
            issue.fields.put(field, value);
        }
    }

    /**
     * A duration such as "1w 2d 3h 4m" (a week of 5 days of 8 hours) or plain minutes, in seconds.
     */
    private static String seconds(final String duration, final String field, final ErrorCollection errors)
    {
        final Matcher matcher = DURATION.matcher(duration);
        long seconds = 0;
        int at = 0;
        while (matcher.find(at) && matcher.start() == at)
        {
            final long amount = Long.parseLong(matcher.group(1));
            seconds += switch (matcher.group(2))
            {
                // Jira takes hours per day and days per week from its time-tracking settings (8
                // and 5 by default) and reads a bare number in its default unit; this stub always
                // uses 5 days of 8 hours and minutes, so "1w 2h" gives 144000 + 7200 = 151200
                // seconds.
                case "w" -> amount * 5 * 8 * 3600;
                case "d" -> amount * 8 * 3600;
                case "h" -> amount * 3600;
                default -> amount * 60;
            };
            at = matcher.end();
        }
        if (at != duration.length())
        {
            errors.addError(field, "The duration " + duration + " is not valid.");
        }
        return String.valueOf(seconds);
    }

    private Optional<HostData.Project> project(final long projectId)
    {
        return hostData.seed().projects.stream().filter(project -> project.id == projectId).findFirst();
    }

    private void stored(final HostData.Issue issue)
    {
        try
        {
            issueIndexManager.reIndex(issue);
        }
        catch (final IOException e)
        {
            throw new UncheckedIOException(e);
        }
        hostTables.write(issue);
    }

    public static class IssueResult
    {
        private final MutableIssue issue;
        private final ErrorCollection errorCollection;

        IssueResult(final MutableIssue issue, final ErrorCollection errorCollection)
        {
            this.issue = issue;
            this.errorCollection = errorCollection;
        }

        public MutableIssue getIssue()
        {
            return issue;
        }

        public boolean isValid()
        {
            return !errorCollection.hasAnyErrors();
        }

        public ErrorCollection getErrorCollection()
        {
            return errorCollection;
        }
    }

    public class CreateValidationResult extends IssueResult
    {
        private final HostData.Issue issue;
        private final String parentId;

        CreateValidationResult(final HostData.Issue issue, final String parentId, final ErrorCollection errorCollection)
        {
            super(new MutableIssue(hostData, issue), errorCollection);
            this.issue = issue;
            this.parentId = parentId;
        }
    }

    public class UpdateValidationResult extends IssueResult
    {
        private final HostData.Issue original;
        private final HostData.Issue issue;
        private final String parentId;

        UpdateValidationResult(final HostData.Issue original, final HostData.Issue issue, final String parentId,
                               final ErrorCollection errorCollection)
        {
            super(issue == null ? null : new MutableIssue(hostData, issue), errorCollection);
            this.original = original;
            this.issue = issue;
            this.parentId = parentId;
        }
    }
}
