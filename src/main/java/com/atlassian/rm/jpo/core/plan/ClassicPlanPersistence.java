/*
 * Tells whether any plan row is stored with the Portfolio2 plan version, using a QPlan path with
 * the alias "plan" from QPlanFactory. The caller passes in the connection, so the check runs as
 * part of the caller's database work.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.plan.data.PortfolioPlanVersion;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.atlassian.rm.jpo.core.plan.schema.QPlanFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Classic plans are those stored as Portfolio2 plans.
 */
@Component("com.atlassian.rm.jpo.core.plan.ClassicPlanPersistence")
public class ClassicPlanPersistence
{
    private final QPlanFactory plans;

    @Autowired
    public ClassicPlanPersistence(final QPlanFactory plans)
    {
        this.plans = plans;
    }

    public boolean hasClassicPlans(final ConnectionAdapter connection)
    {
        final QPlan plan = plans.table("plan");
        // selectOne with fetchFirst needs only one matching row; fetchFirst returns null when none
        // matches, so an empty plan table gives false.
        return connection.query().selectOne().from(plan)
                .where(plan.portfolioPlanVersion().eq(PortfolioPlanVersion.Portfolio2.getNumericId()))
                .fetchFirst() != null;
    }
}
