/*
 * Stores the configured hierarchy levels above epics in one table and builds the full hierarchy
 * from the host's issue types. get() reads the stored levels in row id order, set() replaces them
 * all, and getEnrichedHierarchy() puts three built-in levels, computed from the issue types, below
 * them. Issue type ids are kept comma-joined in one column and split back on read.
 */
package com.atlassian.rm.jpo.core.hierarchy;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyLevel;
import com.atlassian.rm.jpo.core.hierarchy.schema.QHierarchyLevel;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService")
public class HierarchyConfigurationService
{
    /**
     * Epics are matched by this exact type name, not by id.
     */
    private static final String EPIC = "Epic";

    private final IssueTypeManager issueTypeManager;
    private final DatabaseProvider databaseProvider;
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public HierarchyConfigurationService(final IssueTypeManager issueTypeManager, final DatabaseProvider databaseProvider,
                                         final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.issueTypeManager = issueTypeManager;
        this.databaseProvider = databaseProvider;
        this.mediatorFactory = mediatorFactory;
    }

    /**
     * The host's issue types in the levels of the default hierarchy: sub-tasks, then stories (every other type but
     * epics and the types of the levels above), then epics; then the levels above epics as set.
     */
    public HierarchyConfiguration getEnrichedHierarchy() throws Exception
    {
        // The stored levels serve twice: their types are left out of the story level, and the
        // levels themselves go on top.
        final List<HierarchyLevel> levelsAbove = get().getLevels();
        final Set<String> typesAbove = levelsAbove.stream().flatMap(level -> level.getIssueTypeIds().stream()).collect(Collectors.toSet());
        final Collection<IssueType> issueTypes = issueTypeManager.getIssueTypes();
        final Predicate<IssueType> epic = type -> EPIC.equals(type.getName());
        // Example: types Bug, Task, Epic and Sub-task, with a stored level holding Initiative,
        // give Sub-task [Sub-task], Story [Bug, Task], Epic [Epic], then the stored Initiative
        // level.
        final List<HierarchyLevel> levels = new ArrayList<>(List.of(
                level("Sub-task", issueTypes, IssueType::isSubTask),
                level("Story", issueTypes, epic.or(IssueType::isSubTask).or(type -> typesAbove.contains(type.getId())).negate()),
                level(EPIC, issueTypes, epic)));
        levels.addAll(levelsAbove);
        return new HierarchyConfiguration(levels);
    }

    /**
     * The levels above epics as set, from the lowest.
     */
    public HierarchyConfiguration get() throws Exception
    {
        return new HierarchyConfiguration(databaseProvider.run(connection -> {
            final QHierarchyLevel table = table();
            // Row id order is taken as level order, the order set() inserts them in;
            // omitEmptyStrings turns an empty column into an empty list and "1,,2" into [1, 2].
            return connection.query().select(table.title(), table.issueTypeIds()).from(table).orderBy(table.id().asc()).fetch().stream()
                    .map(row -> new HierarchyLevel(row.get(table.title()), Splitter.on(',').omitEmptyStrings().splitToList(row.get(table.issueTypeIds())))).toList();
        }));
    }

    /**
     * Replaces the levels above epics with the configuration's levels, from the lowest.
     */
    public void set(final HierarchyConfiguration levelsAboveEpics) throws Exception
    {
        databaseProvider.run(connection -> {
            final QHierarchyLevel table = table();
            // Every row is deleted first, so levels left out of the new configuration are dropped,
            // and an empty configuration leaves no levels above epics.
            connection.query().delete(table).execute();
            for (final HierarchyLevel level : levelsAboveEpics.getLevels())
            {
                // Ids are joined with commas, the form get() splits again.
                connection.query().insert(table).set(table.title(), level.getTitle())
                        .set(table.issueTypeIds(), String.join(",", level.getIssueTypeIds())).execute();
            }
            return null;
        });
    }

    /**
     * Builds a new table path aliased hierarchyLevel on each call; its constructor declares
     * NoSuchMethodException, which is rethrown unchecked.
     */
    private QHierarchyLevel table()
    {
        try
        {
            return new QHierarchyLevel(mediatorFactory, "hierarchyLevel");
        }
        catch (final NoSuchMethodException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the host's order of issue types and returns only their ids.
     */
    private static HierarchyLevel level(final String title, final Collection<IssueType> issueTypes, final Predicate<IssueType> onLevel)
    {
        return new HierarchyLevel(title, issueTypes.stream().filter(onLevel).map(IssueType::getId).toList());
    }
}
