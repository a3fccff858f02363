// Stand-in of the host's search service: parses a plain subset of the query language and searches the host's issue
// index as a user, in the order of the issue ids.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.index.IssueIndexManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.issue.search.SearchStreamResults;
import com.atlassian.jira.jql.query.LuceneQueryBuilder;
import com.atlassian.jira.search.Document;
import com.atlassian.jira.search.response.SearchHit;
import com.atlassian.jira.search.response.SearchResponse;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.springframework.stereotype.Component;

@Component
public class SearchService
{
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:\"([^\"]*)\"|'([^']*)'|(!=|[=~(),])|([^\\s=!~(),\"']+))");
    private static final Sort BY_ISSUE_ID = new Sort(new SortField("issue_id", SortField.LONG));

    private final HostData hostData;
    private final IssueIndexManager issueIndexManager;
    private final LuceneQueryBuilder luceneQueryBuilder;

    public SearchService(final HostData hostData, final IssueIndexManager issueIndexManager, final LuceneQueryBuilder luceneQueryBuilder)
    {
        this.hostData = hostData;
        this.issueIndexManager = issueIndexManager;
        this.luceneQueryBuilder = luceneQueryBuilder;
    }

    /**
     * The page of the issues that match and that the user may see.
     */
    public SearchResults<Issue> search(final ApplicationUser user, final Query query, final PagerFilter pager) throws SearchException
    {
        return new SearchResults<>(issues(search(user, true, query, pager.getStart(), pager.getMax(), Map.of()).keySet()));
    }

    /**
     * The page of the issues that match, whether the user may see them or not.
     */
    public SearchResults<Issue> searchOverrideSecurity(final ApplicationUser user, final Query query, final PagerFilter pager)
            throws SearchException
    {
        return new SearchResults<>(issues(search(user, false, query, pager.getStart(), pager.getMax(), Map.of()).keySet()));
    }

    public SearchStreamResults<Issue> streamSearch(final ApplicationUser user, final Query query) throws SearchException
    {
        return new SearchStreamResults<>(issues(search(user, true, query, 0, Integer.MAX_VALUE, Map.of()).keySet()));
    }

    public long searchCount(final ApplicationUser user, final Query query) throws SearchException
    {
        return search(user, true, query, 0, Integer.MAX_VALUE, Map.of()).size();
    }

    /**
     * The documents of the page of issues that match and that the user may see, each with the names of the named
     * queries that match it too.
     */
    public SearchResponse searchDocuments(final ApplicationUser user, final Query query, final PagerFilter pager,
                                          final Map<String, Query> namedQueries) throws SearchException
    {
        final List<SearchHit> hits = new ArrayList<>();
        search(user, true, query, pager.getStart(), pager.getMax(), namedQueries)
                .forEach((document, matched) -> hits.add(new SearchHit(document(document), matched)));
        return new SearchResponse(hits);
    }

    private Map<org.apache.lucene.document.Document, Set<String>> search(final ApplicationUser user, final boolean checkPermissions, final Query query,
            final int start, final int max, final Map<String, Query> namedQueries) throws SearchException
    {
        final BooleanQuery permitted = new BooleanQuery();
        permitted.add(luceneQueryBuilder.createLuceneQuery(query.getWhereClause()), Occur.MUST);
        if (checkPermissions)
        {
            permitted.add(luceneQueryBuilder.createPermissionQuery(user, Optional.empty()), Occur.MUST);
        }
        try (IndexReader reader = issueIndexManager.openReader(); IndexSearcher searcher = new IndexSearcher(reader))
        {
            final int all = Math.max(1, reader.maxDoc());
            final Map<String, Set<Integer>> matching = new LinkedHashMap<>();
            for (final Map.Entry<String, Query> named : namedQueries.entrySet())
            {
                final Set<Integer> docs = new HashSet<>();
                for (final ScoreDoc doc : searcher.search(luceneQueryBuilder.createLuceneQuery(named.getValue().getWhereClause()), all).scoreDocs)
                {
                    docs.add(doc.doc);
                }
                matching.put(named.getKey(), docs);
            }
            // Hits always come in the order of the issue ids, and the query's ORDER BY is never
            // read, unlike Jira, which sorts the results by the query's ORDER BY clause.
            final ScoreDoc[] found = searcher.search(permitted, null, all, BY_ISSUE_ID).scoreDocs;
            final Map<org.apache.lucene.document.Document, Set<String>> page = new LinkedHashMap<>();
            for (int i = start; i < found.length && i - start < max; i++)
            {
                final int doc = found[i].doc;
                final Set<String> matched = new HashSet<>();
                matching.forEach((name, docs) ->
                {
                    if (docs.contains(doc))
                    {
                        matched.add(name);
                    }
                });
                page.put(searcher.doc(doc), matched);
            }
            return page;
        }
        catch (final IOException e)
        {
            throw new SearchException("The issue index could not be searched: " + e.getMessage());
        }
    }

    private List<Issue> issues(final Set<org.apache.lucene.document.Document> documents)
    {
        return documents.stream().map(document -> hostData.issue(Long.parseLong(document.get("issue_id"))).orElseThrow())
                .map(issue -> new Issue(hostData, issue)).toList();
    }

    private Document document(final org.apache.lucene.document.Document document)
    {
        final Map<String, List<Object>> values = new LinkedHashMap<>();
        for (final Fieldable field : document.getFields())
        {
            values.computeIfAbsent(field.name(), name -> new ArrayList<>()).add(issueIndexManager.value(field.name(), field.stringValue()));
        }
        return new Document(values);
    }

    /**
     * Only the subset of the Parser class is read. Functions such as currentUser(), the operators
     * <, <=, >, >=, !~, WAS and CHANGED, and a leading NOT all give an error here, though Jira's
     * JQL parser accepts them. EMPTY inside IN (...) is taken as the plain text EMPTY.
     */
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
