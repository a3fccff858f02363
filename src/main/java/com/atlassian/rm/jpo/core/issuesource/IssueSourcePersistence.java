/*
 * Storage operations for issue sources: creating, reading by id, plan or program, updating the
 * conversion factor, and deleting. Most operations come in pairs, one taking no connection and one
 * taking a ConnectionAdapter from the caller. The second form lets several writes share the
 * caller's connection.
 */
package com.atlassian.rm.jpo.core.issuesource;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface IssueSourcePersistence
{
    long create(CreateIssueSourceRequest request) throws Exception;

    long create(ConnectionAdapter connection, CreateIssueSourceRequest request) throws Exception;

    /**
     * Adds the plan's sources and returns the id each reference got.
     */
    Map<Long, Long> addIssueSourcesTransactional(Map<Long, IssueSourceDescription> referenceToIssueSourceDescription, long planId,
                                                 ConnectionAdapter connection) throws Exception;

    List<IssueSource> getForIds(long planId, List<Long> issueSouceIds) throws Exception;

    List<IssueSource> getIssueSourcesByPlanId(long planId) throws Exception;

    List<IssueSource> getIssueSourcesByProgramId(long programId, IssueQueryFilter filter) throws Exception;

    /**
     * Deletes come in two families, one keyed by plan id and source id and one keyed by source id
     * alone. Each family has a form that uses a caller-supplied connection.
     */
    boolean delete(long planId, long id) throws Exception;

    boolean delete(long planId, long id, ConnectionAdapter connection) throws PersistenceException;

    /**
     * Deletes the plan's sources after unlinking the plan and scenario teams that work from them.
     */
    boolean deleteCascade(ConnectionAdapter connection, long planId, Collection<Long> issueSourceIds) throws PersistenceException;

    Optional<IssueSource> get(long id) throws Exception;

    boolean delete(long id) throws Exception;

    boolean delete(long id, ConnectionAdapter connectionAdapter) throws Exception;

    void updateIssueSource(UpdateIssueSourceRequest request, ConnectionAdapter connection) throws PersistenceException;
}
