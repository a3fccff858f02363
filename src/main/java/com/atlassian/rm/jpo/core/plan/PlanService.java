/*
 * Declares the plan operations the rest of the plug-in calls. These read plans singly, in sets, by
 * program or by page; create, update, restructure and delete them; and switch multiple scenarios
 * on or off. Methods named WithoutPermissionChecks, or taking ignorePermissionCheck, are the
 * variants that skip permission checks. Create and restructure each come in a direct form and an
 * asynchronous form that returns a job id.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.plan.data.Plan;
import com.atlassian.rm.jpo.core.plan.data.ProgramPlan;
import com.atlassian.rm.jpo.core.version.data.OrderKeyAwareVersion;
import com.atlassian.rm.jpo.env.customfields.CustomField;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface PlanService
{
    Set<Plan> getPlansByProgramId(Long programId) throws Exception;

    Set<ProgramPlan> getProgramPlans(long programId, IssueQueryFilter filter) throws Exception;

    /**
     * Returns a long, whereas createPlanAsync returns the id of a job as a String.
     */
    long createPlan(CreatePlanRequest request) throws Exception;

    /**
     * Returns the id of the job that creates the plan.
     */
    String createPlanAsync(CreatePlanRequest request) throws Exception;

    Optional<DeepPlan> getPlan(long id) throws Exception;

    Optional<DeepPlan> getDeepPlanWithoutPermissionChecks(long id) throws Exception;

    Optional<Plan> getPlanWithoutPermissionChecks(long id) throws Exception;

    Set<Long> getAllPlanIds() throws Exception;

    boolean exists(long id) throws Exception;

    boolean exists(long id, boolean ignorePermissionCheck) throws Exception;

    Set<Long> exists(Set<Long> ids) throws Exception;

    Set<DeepPlan> findAll(Set<Long> ids) throws Exception;

    Set<DeepPlan> findAllWithoutPermissionChecks(Set<Long> ids) throws Exception;

    void updatePlan(UpdatePlanRequest request) throws Exception;

    boolean deletePlan(long id) throws Exception;

    /**
     * Takes the same request as restructurePlanAsync but returns nothing rather than a job id.
     */
    void restructurePlan(RestructurePlanRequest request) throws Exception;

    /**
     * Returns the id of the job that restructures the plan.
     */
    String restructurePlanAsync(RestructurePlanRequest request) throws Exception;

    boolean disableMultiScenario(long planId, long scenarioToKeepId) throws Exception;

    void enableMultiScenario(EnableMultiScenarioRequest request) throws Exception;

    boolean hasClassicPlans() throws Exception;

    Set<OrderKeyAwareVersion> getPlanVersions(Long planId) throws Exception;

    /**
     * The viewable plans of page {@code page} (the first page is 1).
     */
    Collection<DeepPlan> findAll(int page, int size) throws Exception;

    long count() throws Exception;

    List<CustomField> getAvailableConfigurableDateFields(long id) throws Exception;
}
