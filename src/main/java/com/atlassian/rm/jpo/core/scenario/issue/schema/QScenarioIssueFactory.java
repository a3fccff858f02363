/*
 * Builds one Querydsl table for the scenario issue and one for each of its value tables at
 * construction, all from the same mediator factory, and then hands out those same instances. The
 * main table is named explicitly, while each value table takes its name from the mediator factory
 * by schema class. valueTables gathers the value tables, but not the issue table, for work that
 * must touch all of them alike.
 */
package com.atlassian.rm.jpo.core.scenario.issue.schema;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioIssueComponentSchema;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioIssueDistributionSchema;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioIssueLabelSchema;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioIssueOriginalDistributionSchema;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioIssueResourceSchema;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssueFactory")
public class QScenarioIssueFactory
{
    private final QScenarioIssue table;
    private final QScenarioIssueListValue<ScenarioIssueLabelSchema, String> labelTable;
    private final QScenarioIssueListValue<ScenarioIssueComponentSchema, Long> componentTable;
    private final QScenarioIssueListValue<ScenarioIssueResourceSchema, String> resourceTable;
    private final QScenarioIssueDistribution<ScenarioIssueDistributionSchema> distributionTable;
    private final QScenarioIssueDistribution<ScenarioIssueOriginalDistributionSchema> originalDistributionTable;
    private final QScenarioIssueCustomField customFieldTable;

    @Autowired
    public QScenarioIssueFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException, PersistenceException
    {
        // Only the main table passes its name explicitly; the value tables resolve theirs through
        // mediatorFactory.getTableName in QScenarioIssueValue.
        this.table = new QScenarioIssue(mediatorFactory, "SCENARIO_ISSUE");
        // The getter name picks the schema column that holds each row's single value, and the
        // class fixes its Java type: labels and resources are strings, components are long ids.
        this.labelTable = new QScenarioIssueListValue<>(ScenarioIssueLabelSchema.class, "getLabelName", String.class, mediatorFactory);
        this.componentTable = new QScenarioIssueListValue<>(ScenarioIssueComponentSchema.class, "getComponentId", Long.class, mediatorFactory);
        this.resourceTable = new QScenarioIssueListValue<>(ScenarioIssueResourceSchema.class, "getResourceItemKey", String.class, mediatorFactory);
        // One distribution class serves both the current and the original distribution schemas.
        this.distributionTable = new QScenarioIssueDistribution<>(ScenarioIssueDistributionSchema.class, mediatorFactory);
        this.originalDistributionTable = new QScenarioIssueDistribution<>(ScenarioIssueOriginalDistributionSchema.class, mediatorFactory);
        this.customFieldTable = new QScenarioIssueCustomField(mediatorFactory);
    }

    public QScenarioIssue table()
    {
        return table;
    }

    public QScenarioIssueListValue<ScenarioIssueLabelSchema, String> labelTable()
    {
        return labelTable;
    }

    public QScenarioIssueListValue<ScenarioIssueComponentSchema, Long> componentTable()
    {
        return componentTable;
    }

    public QScenarioIssueListValue<ScenarioIssueResourceSchema, String> resourceTable()
    {
        return resourceTable;
    }

    public QScenarioIssueDistribution<ScenarioIssueDistributionSchema> distributionTable()
    {
        return distributionTable;
    }

    public QScenarioIssueDistribution<ScenarioIssueOriginalDistributionSchema> originalDistributionTable()
    {
        return originalDistributionTable;
    }

    public QScenarioIssueCustomField customFieldTable()
    {
        return customFieldTable;
    }

    /**
     * Every table of the values of the scenario's issue changes.
     */
    public List<QScenarioIssueValue<?>> valueTables()
    {
        // List.of returns an immutable list in this fixed order; the main issue table is left out,
        // so a caller that must also act on it uses table().
        return List.of(labelTable, componentTable, resourceTable, distributionTable, originalDistributionTable, customFieldTable);
    }
}
