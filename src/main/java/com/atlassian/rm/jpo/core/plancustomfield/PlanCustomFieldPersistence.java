/*
 * Reads and writes plan custom field rows with QueryDSL on a connection the caller passes in, and
 * each method takes a fresh table path from the factory. Both read methods go through one private
 * select that turns rows into PlanCustomField values in id order. The insert method writes exactly
 * one row for each request it is given.
 */
package com.atlassian.rm.jpo.core.plancustomfield;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomField;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomFieldRequest;
import com.atlassian.rm.jpo.core.plancustomfield.schema.QPlanCustomField;
import com.atlassian.rm.jpo.core.plancustomfield.schema.QPlanCustomFieldFactory;

import com.querydsl.core.types.Predicate;

import java.util.List;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.plancustomfield.PlanCustomFieldPersistence")
public class PlanCustomFieldPersistence
{
    private final QPlanCustomFieldFactory planCustomFields;

    @Autowired
    public PlanCustomFieldPersistence(final QPlanCustomFieldFactory planCustomFields)
    {
        this.planCustomFields = planCustomFields;
    }

    public List<PlanCustomField> getCustomFieldsForPlan(final ConnectionAdapter connection, final long planId)
    {
        // Keeps only rows whose plan column equals planId, so a plan with no custom fields gives
        // an empty list.
        return select(connection, planCustomFields.table().plan().eq(planId));
    }

    public List<PlanCustomField> getCustomFieldsForAllPlans(final ConnectionAdapter connection)
    {
        // A null predicate leaves the query without a filter, so the rows of every plan come back.
        return select(connection, null);
    }

    private List<PlanCustomField> select(final ConnectionAdapter connection, @Nullable final Predicate where)
    {
        final QPlanCustomField table = planCustomFields.table();
        // Sorting by ascending id keeps the order the same from call to call; Boolean.TRUE.equals
        // turns a null filteringAllowed column into false instead of failing on unboxing.
        return connection.query().select(table.plan(), table.customFieldId(), table.filteringAllowed()).from(table).where(where)
                .orderBy(table.id().asc()).fetch().stream()
                .map(row -> new PlanCustomField(row.get(table.plan()), row.get(table.customFieldId()),
                        Boolean.TRUE.equals(row.get(table.filteringAllowed()))))
                .toList();
    }

    public void insert(final ConnectionAdapter connection, final PlanCustomFieldRequest request)
    {
        final QPlanCustomField table = planCustomFields.table();
        // The three columns come straight from the request's getters, and the new row's id is not
        // read back.
        connection.query().insert(table)
                .set(table.plan(), request.getPlanId())
                .set(table.customFieldId(), request.getCustomFieldId())
                .set(table.filteringAllowed(), request.isFilteringAllowed())
                .execute();
    }
}
