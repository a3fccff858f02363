/*
 * Tracks merge results by item key, and why keys were dropped, so a caller can still ask about a
 * key after its entry is gone; toList then turns the entries still held into issues.
 */
package com.atlassian.rm.jpo.core.issue;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.ReasonProvider;
import com.atlassian.rm.jpo.core.common.merging.MergedIssueResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The issues being merged by item key, and for each one removed the reasons why.
 */
class MergedIssuesContainer
{
    /**
     * A LinkedHashMap keeps first-insertion order, so toList returns issues in the order keys were
     * first put: replacing a key keeps its place, but a key removed and put again moves to the
     * end.
     */
    private final Map<String, MergedIssueResult> issues = new LinkedHashMap<>();
    private final Map<String, Set<ReasonProvider>> removalReasons = new HashMap<>();

    void put(final String itemKey, final MergedIssueResult issue)
    {
        issues.put(itemKey, issue);
    }

    MergedIssueResult get(final String itemKey)
    {
        return issues.get(itemKey);
    }

    boolean containsKey(final String itemKey)
    {
        return issues.containsKey(itemKey);
    }

    void remove(final String itemKey, final ReasonProvider reason)
    {
        issues.remove(itemKey);
        // Reasons are recorded even when the key was never present, and they stay after a later
        // put of the same key.
        removalReasons.computeIfAbsent(itemKey, key -> new HashSet<>()).add(reason);
    }

    Set<ReasonProvider> getRemovalReasons(final String itemKey)
    {
        // A miss returns a fresh empty set that is not stored here.
        return removalReasons.getOrDefault(itemKey, new HashSet<>());
    }

    List<Issue> toList() throws DataValidationException
    {
        final List<Issue> list = new ArrayList<>();
        for (final MergedIssueResult issue : issues.values())
        {
            list.add(issue.toIssue());
        }
        return list;
    }
}
