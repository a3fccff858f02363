/*
 * Querydsl columns of the scenario issue custom field table, whose rows hold one custom field's
 * value for an issue by scenario and item key. Each value column (string, text, long, double or
 * multi-string) is paired with a boolean flag column, so a row can record whether that value was
 * changed in the scenario separately from the value itself. Column names come from the schema's
 * getter names through the inherited getColumnName. Instance field initializers run after the
 * superclass constructor, so the table is set up before these columns are created. The factory in
 * this package builds the one instance.
 */
package com.atlassian.rm.jpo.core.scenario.issue.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioIssueCustomFieldSchema;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioIssueCustomField extends QScenarioIssueValue<ScenarioIssueCustomFieldSchema>
{
    /**
     * Which custom field the row's value belongs to.
     */
    private final NumberPath<Long> customFieldId = createNumber(getColumnName("getCustomFieldId"), Long.class);

    private final StringPath stringValue = createString(getColumnName("getStringValue"));

    private final BooleanPath stringValueChanged = createBoolean(getColumnName("isStringValueChanged"));

    private final StringPath textValue = createString(getColumnName("getTextValue"));

    private final BooleanPath textValueChanged = createBoolean(getColumnName("isTextValueChanged"));

    private final NumberPath<Long> longValue = createNumber(getColumnName("getLongValue"), Long.class);

    private final BooleanPath longValueChanged = createBoolean(getColumnName("isLongValueChanged"));

    private final NumberPath<Double> doubleValue = createNumber(getColumnName("getDoubleValue"), Double.class);

    private final BooleanPath doubleValueChanged = createBoolean(getColumnName("isDoubleValueChanged"));

    private final StringPath multiStringValue = createString(getColumnName("getMultiStringValue"));

    private final BooleanPath multiStringValueChanged = createBoolean(getColumnName("isMultiStringValueChanged"));

    /**
     * Package-private: only QScenarioIssueFactory creates it, passing the custom field schema to
     * the base table.
     */
    QScenarioIssueCustomField(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(ScenarioIssueCustomFieldSchema.class, mediatorFactory);
    }

    public NumberPath<Long> customFieldId()
    {
        return customFieldId;
    }

    public StringPath stringValue()
    {
        return stringValue;
    }

    public BooleanPath stringValueChanged()
    {
        return stringValueChanged;
    }

    public StringPath textValue()
    {
        return textValue;
    }

    public BooleanPath textValueChanged()
    {
        return textValueChanged;
    }

    public NumberPath<Long> longValue()
    {
        return longValue;
    }

    public BooleanPath longValueChanged()
    {
        return longValueChanged;
    }

    public NumberPath<Double> doubleValue()
    {
        return doubleValue;
    }

    public BooleanPath doubleValueChanged()
    {
        return doubleValueChanged;
    }

    public StringPath multiStringValue()
    {
        return multiStringValue;
    }

    public BooleanPath multiStringValueChanged()
    {
        return multiStringValueChanged;
    }
}
