package com.atlassian.rm.jpo.core.plan.data;

import java.util.Optional;

/**
 * A plan as a program lists it; read-only when the user may view but not edit it.
 */
public interface ProgramPlan
{
    long getId();

    Optional<Long> getProgramId();

    Optional<String> getTitle();

    boolean isReadOnly();

    Optional<PortfolioPlanVersion> getPortfolioPlanVersion();

    Optional<ConfigurableField> getBaselineStartField();

    Optional<ConfigurableField> getBaselineEndField();

    PlanningUnit getPlanningUnit();

    Optional<Long> getCreatedTimestamp();
}
