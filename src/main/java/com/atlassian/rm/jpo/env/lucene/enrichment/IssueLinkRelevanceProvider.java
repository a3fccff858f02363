/*
 * Reads all link types from the host's link type manager on each call and returns the ids of those
 * not flagged as system link types.
 */
package com.atlassian.rm.jpo.env.lucene.enrichment;

import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The issue link types plans show as dependencies: the host's link types but its own (such as the sub-task link).
 */
@Component("com.atlassian.rm.jpo.env.lucene.enrichment.IssueLinkRelevanceProvider")
public class IssueLinkRelevanceProvider
{
    private final IssueLinkTypeManager issueLinkTypeManager;

    @Autowired
    public IssueLinkRelevanceProvider(final IssueLinkTypeManager issueLinkTypeManager)
    {
        this.issueLinkTypeManager = issueLinkTypeManager;
    }

    public List<Long> getRelevantIssueLinkTypes()
    {
        // The result keeps the manager's order and cannot be modified. It is empty when every link
        // type is a system type or when none exist.
        return issueLinkTypeManager.getIssueLinkTypes().stream().filter(type -> !type.isSystemLinkType()).map(IssueLinkType::getId).toList();
    }
}
