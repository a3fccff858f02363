package com.atlassian.rm.jpo.core.scenario.issue.schema;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.issue.schema.QScenarioIssueFactory")
public class QScenarioIssueFactory
{
    private final QScenarioIssue table;

    @Autowired
    public QScenarioIssueFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException, PersistenceException
    {
        this.table = new QScenarioIssue(mediatorFactory, "SCENARIO_ISSUE");
    }

    public QScenarioIssue table()
    {
        return table;
    }
}
