/*
 * Declares the storage operations for plans: inserting and updating them, checking which ids
 * exist, reading plans by id, by program or without one, counting them, and reassigning creators
 * and programs. Overloads that take a ConnectionAdapter use the caller's connection and declare no
 * checked exception. The ones without a connection declare Exception.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.plan.data.Plan;
import com.atlassian.rm.jpo.core.plan.sql.PlansAlreadyInProgramException;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;

public interface PlanPersistence
{
    long insertPlan(CreatePlanRequest planRequest, ConnectionAdapter connection) throws PersistenceException;

    boolean planExists(long planId) throws Exception;

    Optional<TimeZone> getPlanTimezone(ConnectionAdapter connectionAdapter, long id);

    Set<Long> getPlanIds() throws Exception;

    Set<Long> getPlanIds(ConnectionAdapter connection);

    /**
     * Returns those candidates that are ids of stored plans. The restructure action relies on
     * this: an empty result for a single candidate means that plan does not exist.
     */
    Set<Long> getPlanIds(Set<Long> candidates) throws Exception;

    Set<Long> getPlanIds(Set<Long> candidates, ConnectionAdapter connection);

    Set<Long> getPlanIdsByProgramId(long programId) throws Exception;

    Set<Plan> getPlans(Set<Long> ids) throws Exception;

    List<Plan> getAllPlans() throws Exception;

    List<Long> getAllPlanIds() throws Exception;

    Set<Plan> getPlansByProgramId(long programId) throws Exception;

    Set<Plan> getPlansByProgramId(long programId, ConnectionAdapter connection);

    /**
     * Plans whose program is not set.
     */
    List<Plan> getPlansWithNoProgram() throws Exception;

    void updatePlan(UpdatePlanRequest request, ConnectionAdapter connection) throws PersistenceException;

    Set<DeepPlan> findAll(Set<Long> ids) throws Exception;

    Optional<DeepPlan> get(long id) throws Exception;

    long count() throws Exception;

    /**
     * The number of plans the user with this key created.
     */
    long countEntitiesAffectedBy(ConnectionAdapter connection, String userKey);

    /**
     * Makes the other user the creator of the plans the user with this key created.
     */
    void updateEntitiesAffectedBy(ConnectionAdapter connection, String userKey, String targetUserKey);

    /**
     * Fails, changing nothing, unless every plan exists and none is in a program yet.
     */
    long assignPlansToProgram(ConnectionAdapter connection, Set<Long> planIds, long programId) throws PlansAlreadyInProgramException;
}
