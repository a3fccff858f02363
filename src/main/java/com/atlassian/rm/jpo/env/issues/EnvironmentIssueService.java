/*
 * Declares what the plug-in needs from the host about issues: creating and updating them, and
 * lookups by key, id, summary or JQL. It also covers reading and changing parent, epic and date
 * links, and building plan issues from queries or stored data. Failures surface as
 * EnvironmentIssueServiceException, its subclasses, or EnvironmentServiceException.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.query.Query;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.env.EnvironmentEntityNotFoundException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The host's issues as the current user sees them: created, changed, found and read, and loaded as plan issues.
 */
public interface EnvironmentIssueService
{
    /**
     * Returns the new issue's id. IssueRequiredFieldsMissingException is a subclass of
     * EnvironmentIssueServiceException, so a caller that handles both must catch it first.
     */
    long createIssue(EnvironmentIssue issue) throws EnvironmentIssueServiceException, IssueRequiredFieldsMissingException,
            NoParentForSubtaskException, SubtaskInWrongProjectException, EnvironmentServiceException;

    /**
     * excludedVersions are ids of versions the plan does not manage, in the sense
     * JiraIssueVersionUtil uses.
     */
    void updateIssue(EnvironmentIssue environmentIssue, Set<Long> excludedVersions) throws EnvironmentIssueServiceException,
            IssueRequiredFieldsMissingException, EnvironmentServiceException;

    Collection<Long> getFixVersionsForIssue(long issueId) throws EnvironmentEntityNotFoundException;

    /**
     * The issues of these item keys, which are issue ids.
     */
    List<IssueStub> findIssues(Collection<String> itemKeys) throws EnvironmentIssueServiceException;

    /**
     * Takes numeric ids directly, while the findIssues overload above takes the same ids as
     * strings.
     */
    List<IssueStub> findIssuesByIds(Collection<Long> issueIds) throws EnvironmentIssueServiceException;

    List<SimpleIssueAttributes> findSimpleIssuesByIds(Collection<Long> issueIds) throws EnvironmentIssueServiceException;

    List<FatIssueStub> findFatIssuesByIds(Collection<Long> issueIds) throws EnvironmentIssueServiceException;

    /**
     * summaryOrKey is optional, and limit bounds how many stubs come back.
     */
    List<IssueStub> findIssues(List<Long> issueTypes, Optional<String> summaryOrKey, int limit) throws EnvironmentIssueServiceException;

    List<IssueStub> findIssuesBySummary(String summary, long projectId) throws EnvironmentIssueServiceException;

    List<IssueStub> findIssuesByJql(String jql) throws EnvironmentIssueServiceException;

    Collection<Long> findIssueIdsWhereFieldInList(String fieldName, Collection<Long> clauseValues) throws EnvironmentIssueServiceException;

    SimpleIssueAttributes getSimpleIssueAttributes(long id) throws EnvironmentIssueServiceException;

    SimpleIssueAttributes getSimpleIssueAttributes(String key) throws EnvironmentIssueServiceException;

    /**
     * Returns an empty Optional when there is no parent id to report, rather than null.
     */
    Optional<Long> getSubTaskParentId(long issueId) throws EnvironmentIssueServiceException;

    void setSubTaskParent(long issueId, long parentId) throws EnvironmentIssueServiceException;

    Optional<Long> getEpicLinkId(long issueId) throws EnvironmentIssueServiceException;

    Optional<Long> getDueDate(long issueId) throws EnvironmentIssueServiceException;

    Optional<Long> getCustomDateFieldValue(long issueId, long customFieldId) throws EnvironmentIssueServiceException;

    void setEpicLink(long storyId, long epicId) throws EnvironmentIssueServiceException;

    void removeEpicRelation(long storyId) throws EnvironmentIssueServiceException;

    /**
     * Overloaded by issue key and by numeric issue id.
     */
    boolean doesIssueExist(String key) throws EnvironmentIssueServiceException;

    boolean doesIssueExist(long issueId) throws EnvironmentIssueServiceException;

    /**
     * The plan issues of the query's index documents, each with the ids of the source queries it matches.
     */
    List<Issue> findFatIssuesByJql(Query jql, Optional<Integer> limit, List<String> customFieldsToFetch, Map<Long, Query> sourceIdToQueryMap)
            throws EnvironmentIssueServiceException;

    /**
     * The query is optional here, unlike in getIssueCount and findFatIssuesByJql.
     */
    Set<Long> getProjectIdsFromJql(Optional<Query> jql, long limit) throws EnvironmentIssueServiceException;

    long getIssueCount(Query jql) throws EnvironmentIssueServiceException;

    List<Issue> getIssuesFromEnrichmentData(Map<String, Set<String>> issueKeyToLinkMap, Map<String, Map<String, Object>> issueKeyToPropertyMap,
                                            Optional<Long> planId) throws EnvironmentServiceException;

    /**
     * The only method here that declares no checked exception.
     */
    List<Issue> getIssuesFromCalculationData(long planId, Optional<Long> scenarioId);
}
