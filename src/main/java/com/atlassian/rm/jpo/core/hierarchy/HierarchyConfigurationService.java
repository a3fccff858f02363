package com.atlassian.rm.jpo.core.hierarchy;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyLevel;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService")
public class HierarchyConfigurationService
{
    private static final String EPIC = "Epic";

    private final IssueTypeManager issueTypeManager;

    @Autowired
    public HierarchyConfigurationService(final IssueTypeManager issueTypeManager)
    {
        this.issueTypeManager = issueTypeManager;
    }

    /**
     * The host's issue types in the levels of the default hierarchy: sub-tasks, then stories (every other type but
     * epics), then epics.
     */
    public HierarchyConfiguration getEnrichedHierarchy()
    {
        final Collection<IssueType> issueTypes = issueTypeManager.getIssueTypes();
        final Predicate<IssueType> epic = type -> EPIC.equals(type.getName());
        return new HierarchyConfiguration(List.of(
                level("Sub-task", issueTypes, IssueType::isSubTask),
                level("Story", issueTypes, epic.or(IssueType::isSubTask).negate()),
                level(EPIC, issueTypes, epic)));
    }

    private static HierarchyLevel level(final String title, final Collection<IssueType> issueTypes, final Predicate<IssueType> onLevel)
    {
        return new HierarchyLevel(title, issueTypes.stream().filter(onLevel).map(IssueType::getId).toList());
    }
}
