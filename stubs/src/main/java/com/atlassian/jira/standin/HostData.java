// Stand-in of the host's own data: held in memory, loaded at start from the JSON seed named by the setting host.seed.
package com.atlassian.jira.standin;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.Gson;
import org.springframework.stereotype.Component;

@Component
public class HostData
{
    public static class User
    {
        public String key;
        public String name;
        public String displayName;
        public String email;
        public boolean active = true;
        public List<String> groups = new ArrayList<>();
    }

    public static class Project
    {
        public long id;
        public String key;
        public String name;
        /** Groups whose members may browse the project; empty for every signed-in user. */
        public List<String> browseGroups = new ArrayList<>();
        /** Fields an issue of the project must have besides project, issue type and summary, by host field id. */
        public List<String> requiredFields = new ArrayList<>();
    }

    public static class CustomField
    {
        public long id;
        public String name;
        /** "number", "date", "epiclink" (indexed -1 when empty), "text" or "parent" (the plug-in's parent field). */
        public String type;
    }

    public static class Filter
    {
        public long id;
        public String name;
        public String jql;
    }

    public static class IssueType
    {
        public String id;
        public String name;
        public boolean subtask;
    }

    public static class Status
    {
        public String id;
        public String name;
        public long categoryId;
    }

    public static class Issue
    {
        public long id;
        public String key;
        public long projectId;
        public String typeId;
        public String statusId;
        public String summary;
        /** Other fields by host field id (description, resolution, resolutiondate, fixVersions, components, labels,
         *  parent, assignee, duedate, created, priority, timeestimate, timeoriginalestimate, timespent,
         *  customfield_<id>); several values separated by commas, dates as yyyy-MM-dd or an instant, times in seconds. */
        public Map<String, String> fields = new LinkedHashMap<>();
        /** The issue's entity properties: JSON by property key. */
        public Map<String, String> properties = new LinkedHashMap<>();
    }

    public static class Version
    {
        public long id;
        public long projectId;
        public String name;
        /** The version's place among its project's versions. */
        public long sequence;
        public boolean released;
        public boolean archived;
    }

    public static class IssueLinkType
    {
        public long id;
        /** "jira_subtask" for the sub-task link type, else none. */
        public String style;
    }

    public static class IssueLink
    {
        public long id;
        public long linkType;
        public long source;
        public long destination;
    }

    public static class Sprint
    {
        public long id;
        public String name;
        /** FUTURE, ACTIVE or CLOSED. */
        public String state;
        public Long boardId;
    }

    public static class Component
    {
        public long id;
        public long projectId;
        public String name;
    }

    public static class Board
    {
        public long id;
        public String name;
        public long filterId;
    }

    public static class Seed
    {
        public List<User> users = new ArrayList<>();
        public List<Project> projects = new ArrayList<>();
        public List<IssueType> issueTypes = new ArrayList<>();
        public List<Status> statuses = new ArrayList<>();
        public List<Issue> issues = new ArrayList<>();
        public List<CustomField> customFields = new ArrayList<>();
        public List<Filter> filters = new ArrayList<>();
        public List<Version> versions = new ArrayList<>();
        public List<IssueLinkType> issueLinkTypes = new ArrayList<>();
        public List<IssueLink> issueLinks = new ArrayList<>();
        public List<Sprint> sprints = new ArrayList<>();
        public List<Component> components = new ArrayList<>();
        public List<Board> boards = new ArrayList<>();
        /** The groups holding each global permission, by permission key (e.g. USER_PICKER, to browse users). */
        public Map<String, List<String>> globalPermissions = new LinkedHashMap<>();
    }

    private final Seed seed;

    public HostData() throws IOException
    {
        try (Reader reader = Files.newBufferedReader(Path.of(System.getProperty("host.seed", "stubs/data/seed.json")), StandardCharsets.UTF_8))
        {
            seed = new Gson().fromJson(reader, Seed.class);
        }
    }

    public Seed seed()
    {
        return seed;
    }

    public Optional<Issue> issue(final long id)
    {
        return seed.issues.stream().filter(issue -> issue.id == id).findFirst();
    }

    public Optional<User> user(final String name)
    {
        return seed.users.stream().filter(user -> user.name.equals(name)).findFirst();
    }

    /**
     * Whether the named user may see the project's issues: an active user in one of its browse groups, if it has any.
     */
    public boolean canBrowse(final String userName, final Project project)
    {
        return user(userName).filter(user -> user.active)
                .filter(user -> project.browseGroups.isEmpty() || !Collections.disjoint(project.browseGroups, user.groups)).isPresent();
    }
}
