// Stand-in of the host's resolver of a clause's operand into its values.
package com.atlassian.jira.jql.operand;

import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.Operand;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class JqlOperandResolver
{
    /**
     * Whole numbers become number literals, anything else text literals; EMPTY has no values.
     */
    public List<QueryLiteral> getValues(final QueryCreationContext queryCreationContext, final Operand operand,
            final TerminalClause terminalClause)
    {
        // Digits alone make a number literal here even when the value was given as quoted text,
        // which the host keeps as a string literal.
        return operand.getValues().stream().map(value -> value.matches("\\d+") ? new QueryLiteral(Long.valueOf(value)) : new QueryLiteral(value))
                .toList();
    }
}
