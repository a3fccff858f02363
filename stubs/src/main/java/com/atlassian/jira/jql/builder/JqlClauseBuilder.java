// Stand-in of the host's query-language clause builder: clauses joined by and() and or(), AND binding tighter.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class JqlClauseBuilder
{
    private final List<List<Clause>> orGroups = new ArrayList<>(List.of(new ArrayList<>()));

    public JqlClauseBuilder addClause(final Clause clause)
    {
        orGroups.get(orGroups.size() - 1).add(clause);
        return this;
    }

    public JqlClauseBuilder and()
    {
        // The call changes nothing here, since clauses added one after another join the current
        // AND group with or without it, and the order of calls is never checked; the host's
        // builder throws IllegalStateException when and() is illegal in its current state.
        return this;
    }

    public JqlClauseBuilder or()
    {
        orGroups.add(new ArrayList<>());
        return this;
    }

    public JqlClauseBuilder addNumberCondition(final String clauseName, final Collection<Long> values)
    {
        return addNumberCondition(clauseName, Operator.IN, values);
    }

    public JqlClauseBuilder addNumberCondition(final String clauseName, final Operator operator, final Collection<Long> values)
    {
        return addClause(new TerminalClause(clauseName, operator,
                new Operand(values.stream().map(String::valueOf).collect(Collectors.toList()))));
    }

    public Condition project()
    {
        return new Condition("project");
    }

    public Condition issueType()
    {
        return new Condition("issuetype");
    }

    public Condition issue()
    {
        return new Condition("issuekey");
    }

    public Condition summary()
    {
        return new Condition("summary");
    }

    /**
     * Null when no clause was added, which selects every issue.
     */
    public Clause buildClause()
    {
        final List<Clause> ors = new ArrayList<>();
        for (final List<Clause> ands : orGroups)
        {
            if (!ands.isEmpty())
            {
                ors.add(ands.size() == 1 ? ands.get(0) : new AndClause(ands));
            }
        }
        return ors.isEmpty() ? null : ors.size() == 1 ? ors.get(0) : new OrClause(ors);
    }

    public Query buildQuery()
    {
        return new Query(buildClause());
    }

    public final class Condition
    {
        private final String clauseName;

        private Condition(final String clauseName)
        {
            this.clauseName = clauseName;
        }

        public JqlClauseBuilder eq(final String value)
        {
            return add(Operator.EQUALS, List.of(value));
        }

        public JqlClauseBuilder eq(final Long value)
        {
            return add(Operator.EQUALS, List.of(String.valueOf(value)));
        }

        public JqlClauseBuilder in(final Long... values)
        {
            return add(Operator.IN, Arrays.stream(values).map(String::valueOf).collect(Collectors.toList()));
        }

        public JqlClauseBuilder like(final String value)
        {
            return add(Operator.LIKE, List.of(value));
        }

        private JqlClauseBuilder add(final Operator operator, final List<String> values)
        {
            return addClause(new TerminalClause(clauseName, operator, new Operand(values)));
        }
    }
}
