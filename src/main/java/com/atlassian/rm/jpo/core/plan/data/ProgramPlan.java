/*
 * Exposes just the id and the read-only flag of a listed plan.
 */
package com.atlassian.rm.jpo.core.plan.data;

/**
 * A plan as a program lists it; read-only when the user may view but not edit it.
 */
public interface ProgramPlan
{
    long getId();

    boolean isReadOnly();
}
