// Stand-in of the host's query-language clause "field operator operand".
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

/**
 * A class here; Jira declares TerminalClause an interface, implemented by TerminalClauseImpl.
 */
public class TerminalClause implements Clause
{
    private final String name;
    private final Operator operator;
    private final Operand operand;

    public TerminalClause(final String name, final Operator operator, final Operand operand)
    {
        this.name = name;
        this.operator = operator;
        this.operand = operand;
    }

    public String getName()
    {
        return name;
    }

    public Operator getOperator()
    {
        return operator;
    }

    public Operand getOperand()
    {
        return operand;
    }
}
