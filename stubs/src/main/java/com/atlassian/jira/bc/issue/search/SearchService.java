// Stand-in of the host's search service: parses a plain subset of the query language.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.Query;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
public class SearchService
{
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:\"([^\"]*)\"|'([^']*)'|(!=|[=~(),])|([^\\s=!~(),\"']+))");

    public ParseResult parseQuery(final ApplicationUser user, final String jql)
    {
        final MessageSet errors = new MessageSet();
        try
        {
            return new ParseResult(new Query(new Parser(jql).parse()), errors);
        }
        catch (final IllegalArgumentException e)
        {
            errors.addErrorMessage(e.getMessage());
            return new ParseResult(null, errors);
        }
    }

    public static final class ParseResult
    {
        private final Query query;
        private final MessageSet errors;

        ParseResult(final Query query, final MessageSet errors)
        {
            this.query = query;
            this.errors = errors;
        }

        public Query getQuery()
        {
            return query;
        }

        public MessageSet getErrors()
        {
            return errors;
        }

        public boolean isValid()
        {
            return errors.getErrorMessages().isEmpty();
        }
    }

    private record Token(String text, boolean quoted)
    {
    }

    /**
     * Clauses "field op value" with =, !=, ~, IN (...), NOT IN (...), IS [NOT] EMPTY, joined by AND
     * (binding tighter) and OR, with parentheses; an ORDER BY part is ignored.
     */
    private static final class Parser
    {
        private final List<Token> tokens = new ArrayList<>();
        private int position;

        Parser(final String jql)
        {
            final String text = jql.trim();
            final Matcher matcher = TOKEN.matcher(text);
            int at = 0;
            while (at < text.length())
            {
                if (!matcher.find(at) || matcher.start() != at)
                {
                    throw new IllegalArgumentException("Unexpected character at position " + at);
                }
                final boolean quoted = matcher.group(3) == null && matcher.group(4) == null;
                final String value = matcher.group(1) != null ? matcher.group(1) : matcher.group(2) != null ? matcher.group(2)
                        : matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
                tokens.add(new Token(value, quoted));
                at = matcher.end();
            }
        }

        Clause parse()
        {
            final Clause clause = position == tokens.size() || at("order") ? null : or();
            if (position < tokens.size() && !at("order"))
            {
                throw new IllegalArgumentException("Unexpected '" + tokens.get(position).text() + "'");
            }
            return clause;
        }

        private Clause or()
        {
            final List<Clause> clauses = new ArrayList<>(List.of(and()));
            while (accept("or"))
            {
                clauses.add(and());
            }
            return clauses.size() == 1 ? clauses.get(0) : new OrClause(clauses);
        }

        private Clause and()
        {
            final List<Clause> clauses = new ArrayList<>(List.of(primary()));
            while (accept("and"))
            {
                clauses.add(primary());
            }
            return clauses.size() == 1 ? clauses.get(0) : new AndClause(clauses);
        }

        private Clause primary()
        {
            if (accept("("))
            {
                final Clause clause = or();
                expect(")");
                return clause;
            }
            final String field = value();
            if (accept("="))
            {
                return clause(field, Operator.EQUALS, List.of(value()));
            }
            if (accept("!="))
            {
                return clause(field, Operator.NOT_EQUALS, List.of(value()));
            }
            if (accept("~"))
            {
                return clause(field, Operator.LIKE, List.of(value()));
            }
            if (accept("in"))
            {
                return clause(field, Operator.IN, values());
            }
            if (accept("not"))
            {
                expect("in");
                return clause(field, Operator.NOT_IN, values());
            }
            if (accept("is"))
            {
                final Operator operator = accept("not") ? Operator.IS_NOT : Operator.IS;
                if (!accept("empty") && !accept("null"))
                {
                    throw new IllegalArgumentException("Expected EMPTY after IS");
                }
                return clause(field, operator, List.of());
            }
            throw new IllegalArgumentException("Expected an operator after '" + field + "'");
        }

        private static Clause clause(final String field, final Operator operator, final List<String> values)
        {
            return new TerminalClause(field, operator, new Operand(values));
        }

        private List<String> values()
        {
            expect("(");
            final List<String> values = new ArrayList<>();
            do
            {
                values.add(value());
            }
            while (accept(","));
            expect(")");
            return values;
        }

        private String value()
        {
            if (position == tokens.size())
            {
                throw new IllegalArgumentException("Unexpected end of the query");
            }
            final Token token = tokens.get(position++);
            if (!token.quoted() && token.text().matches("!=|[=~(),]"))
            {
                throw new IllegalArgumentException("Unexpected '" + token.text() + "'");
            }
            return token.text();
        }

        private boolean at(final String keyword)
        {
            return position < tokens.size() && !tokens.get(position).quoted() && tokens.get(position).text().equalsIgnoreCase(keyword);
        }

        private boolean accept(final String keyword)
        {
            if (at(keyword))
            {
                position++;
                return true;
            }
            return false;
        }

        private void expect(final String keyword)
        {
            if (!accept(keyword))
            {
                throw new IllegalArgumentException("Expected '" + keyword + "'");
            }
        }
    }
}
