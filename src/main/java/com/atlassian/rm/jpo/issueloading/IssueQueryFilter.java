/*
 * Filter criteria for an issue query. Only getPlanIds must be implemented; every other criterion
 * defaults to empty, so an implementation overrides just the ones it narrows on, as
 * IssueQueryFilterBuilder's anonymous filter does for item keys, text and issue types. Ids come as
 * Long for projects, issue types and exclusions, but as String for statuses, teams, themes and
 * versions.
 */
package com.atlassian.rm.jpo.issueloading;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Narrows what a query over plans returns; every criterion left empty keeps all.
 */
public interface IssueQueryFilter
{
    /**
     * Abstract, so every implementation must decide it; filters made by IssueQueryFilterBuilder
     * always return empty.
     */
    Optional<Set<Long>> getPlanIds();

    default Optional<List<Long>> getProjectIds()
    {
        return Optional.empty();
    }

    default Optional<List<Long>> getIssueTypeIds()
    {
        return Optional.empty();
    }

    default Optional<List<String>> getStatusIds()
    {
        return Optional.empty();
    }

    /**
     * Matches a key, a key's number or words of the summary.
     */
    default Optional<String> getTextFilter()
    {
        return Optional.empty();
    }

    default Optional<Set<String>> getItemKeys()
    {
        return Optional.empty();
    }

    default Optional<List<String>> getTeamIds()
    {
        return Optional.empty();
    }

    default Optional<List<String>> getThemeIds()
    {
        return Optional.empty();
    }

    default Optional<List<String>> getVersionIds()
    {
        return Optional.empty();
    }

    default Optional<Boolean> getLaterRelease()
    {
        return Optional.empty();
    }

    default Optional<Double> getMinimumEstimate()
    {
        return Optional.empty();
    }

    default Optional<Double> getMaximumEstimate()
    {
        return Optional.empty();
    }

    /**
     * From and to dates are separate plain longs, so either can be set without the other.
     */
    default Optional<Long> getFromDate()
    {
        return Optional.empty();
    }

    default Optional<Long> getToDate()
    {
        return Optional.empty();
    }

    default Optional<Set<String>> getParentItemKeys()
    {
        return Optional.empty();
    }

    /**
     * Used, with the two below, when no plan holds the exclusions.
     */
    default Optional<Set<Long>> getExcludedStatusIds()
    {
        return Optional.empty();
    }

    default Optional<Set<Long>> getExcludedStatusCategoryIds()
    {
        return Optional.empty();
    }

    default Optional<Set<Long>> getExcludedIssueTypeIds()
    {
        return Optional.empty();
    }
}
