/*
 * Indexes links once, at construction, by source key and by target key; linked maps keep keys and
 * lists in the order the links were given.
 */
package com.atlassian.rm.jpo.core.scenario.issuelink.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Links by the issues they link.
 */
public class IssueLinks
{
    private final Map<String, List<ScenarioIssueLink>> bySource = new LinkedHashMap<>();
    private final Map<String, List<ScenarioIssueLink>> byTarget = new LinkedHashMap<>();

    public IssueLinks(final List<ScenarioIssueLink> links)
    {
        for (final ScenarioIssueLink link : links)
        {
            bySource.computeIfAbsent(link.getSourceItemKey(), key -> new ArrayList<>()).add(link);
            byTarget.computeIfAbsent(link.getTargetItemKey(), key -> new ArrayList<>()).add(link);
        }
    }

    public Set<String> sourceKeySet()
    {
        // The returned set is a view of the map's keys, not a copy.
        return bySource.keySet();
    }

    public Set<String> targetKeySet()
    {
        return byTarget.keySet();
    }

    /**
     * Every issue a link starts or ends at.
     */
    public Set<String> keySet()
    {
        final Set<String> keys = new LinkedHashSet<>(bySource.keySet());
        keys.addAll(byTarget.keySet());
        return keys;
    }

    /**
     * Source links come first, then target links not already present, so a link from an issue to
     * itself is listed once: for example, a link from X to X sits under X in both maps.
     */
    public List<ScenarioIssueLink> forSourceOrTarget(final String itemKey)
    {
        final List<ScenarioIssueLink> links = new ArrayList<>(bySource.getOrDefault(itemKey, List.of()));
        byTarget.getOrDefault(itemKey, List.of()).stream().filter(link -> !links.contains(link)).forEach(links::add);
        return links;
    }
}
