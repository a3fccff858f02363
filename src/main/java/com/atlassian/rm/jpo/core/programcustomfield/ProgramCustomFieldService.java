/*
 * Keeps the links between programs and custom fields. It can list all links, and it can add a
 * batch of fields to one program while skipping links that already exist. Its query path is built
 * directly in the constructor rather than injected, so a missing schema getter makes construction
 * fail with NoSuchMethodException.
 */
package com.atlassian.rm.jpo.core.programcustomfield;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.programcustomfield.data.ProgramCustomField;
import com.atlassian.rm.jpo.core.programcustomfield.data.ProgramCustomFieldBatchOperationRequest;
import com.atlassian.rm.jpo.core.programcustomfield.schema.QProgramCustomField;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.programcustomfield.ProgramCustomFieldService")
public class ProgramCustomFieldService
{
    private final DatabaseProvider databaseProvider;
    private final QProgramCustomField table;

    @Autowired
    public ProgramCustomFieldService(final DatabaseProvider databaseProvider, final ActiveObjectsMediatorFactory mediatorFactory)
            throws NoSuchMethodException
    {
        this.databaseProvider = databaseProvider;
        this.table = new QProgramCustomField(mediatorFactory);
    }

    public List<ProgramCustomField> getCustomFieldsForAllPrograms() throws Exception
    {
        // Selects only the program and field columns, with rows in id order; an empty table gives
        // an empty list.
        return databaseProvider.run(connection -> connection.query().select(table.program(), table.customFieldId()).from(table)
                .orderBy(table.id().asc()).fetch().stream()
                .map(row -> new ProgramCustomField(row.get(table.program()), row.get(table.customFieldId()))).toList());
    }

    /**
     * Adds each field the program does not use yet.
     */
    public void addCustomFieldsToProgram(final ProgramCustomFieldBatchOperationRequest request) throws Exception
    {
        // Each field is checked and then inserted, one at a time. A field already linked to the
        // program is skipped, so repeating the same request adds nothing. An empty set runs no
        // queries.
        databaseProvider.run(connection -> {
            for (final Long customFieldId : request.getCustomFieldIds())
            {
                // selectOne with fetchFirst reads at most one row and returns null when no link
                // exists.
                if (connection.query().selectOne().from(table)
                        .where(table.program().eq(request.getProgramId()), table.customFieldId().eq(customFieldId)).fetchFirst() == null)
                {
                    connection.query().insert(table).set(table.program(), request.getProgramId()).set(table.customFieldId(), customFieldId)
                            .execute();
                }
            }
            // run expects a result, and there is none to return.
            return null;
        });
    }
}
