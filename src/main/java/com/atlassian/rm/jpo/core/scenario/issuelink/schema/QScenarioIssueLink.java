/*
 * Querydsl table for scenario issue links, named explicitly, that adds source key, target key and
 * link type to the columns inherited from QScenarioItemTable. The three columns are public fields,
 * read directly by the link service and persistence, and getAdditionalColumns returns them in that
 * order.
 */
package com.atlassian.rm.jpo.core.scenario.issuelink.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioIssueLinkSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.QScenarioItemTable;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.issuelink.schema.QScenarioIssueLink")
public class QScenarioIssueLink extends QScenarioItemTable<ScenarioIssueLinkSchema>
{
    public final StringPath sourceItemKey = createString(getColumnName("getSourceItemKey"));
    public final StringPath targetItemKey = createString(getColumnName("getTargetItemKey"));
    public final NumberPath<Long> linkType = createNumber(getColumnName("getLinkType"), Long.class);

    @Autowired
    public QScenarioIssueLink(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(ScenarioIssueLinkSchema.class, mediatorFactory, "SCENARIO_ISSUE_LINK");
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        // A new array on each call, so a caller can change it without touching the table.
        return new Path[] {sourceItemKey, targetItemKey, linkType};
    }
}
