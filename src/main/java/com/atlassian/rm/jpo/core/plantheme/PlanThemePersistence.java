/*
 * Reads the ids of the themes that belong to one plan, through the injected plan-theme query path.
 */
package com.atlassian.rm.jpo.core.plantheme;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.plantheme.schema.QPlanTheme;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.plantheme.PlanThemePersistence")
public class PlanThemePersistence
{
    private final QPlanTheme table;

    @Autowired
    public PlanThemePersistence(final QPlanTheme table)
    {
        this.table = table;
    }

    public Set<Long> getThemeIdsForPlan(final ConnectionAdapter connection, final long planId)
    {
        // Uses the caller's connection rather than opening one. A plan with no themes gives an
        // empty set, and the HashSet drops duplicates and any order.
        return new HashSet<>(connection.query().select(table.id()).from(table).where(table.plan.eq(planId)).fetch());
    }
}
