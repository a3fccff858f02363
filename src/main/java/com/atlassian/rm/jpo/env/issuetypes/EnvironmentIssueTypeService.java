/*
 * Looks up the host's issue types by id, by the set of ids in a request, or by exact name, and
 * copies each match into a JiraIssueType. Each call scans the issue type manager's full list, and
 * nothing is cached.
 */
package com.atlassian.rm.jpo.env.issuetypes;

import com.atlassian.jira.config.IssueTypeManager;

import com.atlassian.rm.jpo.core.issuetypes.DefaultIssueTypeIdsRequest;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.issuetypes.EnvironmentIssueTypeService")
public class EnvironmentIssueTypeService
{
    private final IssueTypeManager issueTypeManager;

    @Autowired
    public EnvironmentIssueTypeService(final IssueTypeManager issueTypeManager)
    {
        this.issueTypeManager = issueTypeManager;
    }

    public Optional<IssueType> getIssueType(final String id)
    {
        // Ids match exactly and case-sensitively, the first match wins, and an unknown id gives an
        // empty Optional.
        return issueTypeManager.getIssueTypes().stream().filter(type -> type.getId().equals(id)).findFirst().map(JiraIssueType::from);
    }

    public List<IssueType> getIssueTypes(final DefaultIssueTypeIdsRequest request)
    {
        // Ids in the request that name no type are dropped, and the output follows the manager's
        // order, not the request's.
        return issueTypeManager.getIssueTypes().stream().filter(type -> request.getIssueTypeIds().contains(type.getId()))
                .<IssueType>map(JiraIssueType::from).toList();
    }

    public Optional<IssueType> getIssueTypeWithName(final String name)
    {
        // Names are compared exactly, so two types sharing a name resolve to whichever the manager
        // lists first.
        return issueTypeManager.getIssueTypes().stream().filter(type -> type.getName().equals(name)).findFirst().map(JiraIssueType::from);
    }
}
