/*
 * Query path for the scenario-issue-rank table under the fixed alias "SCENARIO_ISSUE_RANK". It is
 * a Spring component, and its columns are public fields that IssueDomainKeyRankService reads
 * directly.
 */
package com.atlassian.rm.jpo.core.rank.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioIssueRankSchema;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.rank.schema.QScenarioIssueRank")
public class QScenarioIssueRank extends ActiveObjectsRelationalPathBase<ScenarioIssueRankSchema>
{
    /**
     * The scenario id of the row; IssueDomainKeyRankService looks up -1 here for keys that have no
     * range.
     */
    public final NumberPath<Long> scenario = createNumber(getColumnName("getScenario"), Long.class);
    public final StringPath itemKey = createString(getColumnName("getItemKey"));
    /**
     * The rank as text, which IssueDomainKeyRankService returns unchanged.
     */
    public final StringPath lexoRank = createString(getColumnName("getLexoRank"));

    @Autowired
    public QScenarioIssueRank(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(ScenarioIssueRankSchema.class, mediatorFactory, "SCENARIO_ISSUE_RANK");
    }
}
