/*
 * QueryDSL path for the program-custom-field link table under the alias "programCustomField". Its
 * constructor is public, so ProgramCustomFieldService builds one directly.
 */
package com.atlassian.rm.jpo.core.programcustomfield.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.ProgramCustomFieldSchema;
import com.querydsl.core.types.dsl.NumberPath;

public class QProgramCustomField extends ActiveObjectsRelationalPathBase<ProgramCustomFieldSchema>
{
    /**
     * Both column names come from ProgramCustomFieldSchema getters, and both hold plain ids.
     */
    private final NumberPath<Long> program = createNumber(getColumnName("getProgram"), Long.class);
    private final NumberPath<Long> customFieldId = createNumber(getColumnName("getCustomFieldId"), Long.class);

    public QProgramCustomField(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(ProgramCustomFieldSchema.class, mediatorFactory, "programCustomField");
    }

    public NumberPath<Long> program()
    {
        return program;
    }

    public NumberPath<Long> customFieldId()
    {
        return customFieldId;
    }
}
