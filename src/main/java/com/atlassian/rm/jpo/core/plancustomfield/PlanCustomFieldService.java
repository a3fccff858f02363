/*
 * Wraps the persistence calls in DatabaseProvider.run so callers need no connection of their own.
 * Reads return the custom fields of every plan, and the batch add inserts each request in list
 * order on one shared connection.
 */
package com.atlassian.rm.jpo.core.plancustomfield;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomField;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomFieldBatchOperationRequest;
import com.atlassian.rm.jpo.core.plancustomfield.data.PlanCustomFieldRequest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.plancustomfield.PlanCustomFieldService")
public class PlanCustomFieldService
{
    private final DatabaseProvider databaseProvider;
    private final PlanCustomFieldPersistence persistence;

    @Autowired
    public PlanCustomFieldService(final DatabaseProvider databaseProvider, final PlanCustomFieldPersistence persistence)
    {
        this.databaseProvider = databaseProvider;
        this.persistence = persistence;
    }

    public List<PlanCustomField> getCustomFieldsForAllPlans() throws Exception
    {
        return databaseProvider.run(persistence::getCustomFieldsForAllPlans);
    }

    public void addCustomFieldsToPlan(final PlanCustomFieldBatchOperationRequest request) throws Exception
    {
        // Every insert uses the single connection given to this callback, so an empty request list
        // runs no statements at all.
        databaseProvider.run(connection -> {
            for (final PlanCustomFieldRequest fieldRequest : request.getRequests())
            {
                persistence.insert(connection, fieldRequest);
            }
            // The callback has to return a value, and null is returned because nothing is read
            // back.
            return null;
        });
    }
}
