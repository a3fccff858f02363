// Stand-in of the host's translation of query-language clauses into queries of its issue index, and of its project permission query.
package com.atlassian.jira.jql.query;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.Version;
import org.springframework.stereotype.Component;

@Component
public class LuceneQueryBuilder
{
    private static final Map<String, String> INDEX_FIELDS = Map.ofEntries(Map.entry("project", "projid"),
            Map.entry("issuetype", "type"), Map.entry("type", "type"), Map.entry("status", "status"),
            Map.entry("resolution", "resolution"), Map.entry("issuekey", "issue_id"), Map.entry("key", "issue_id"),
            Map.entry("issue", "issue_id"), Map.entry("id", "issue_id"), Map.entry("parent", "issue_parenttask"),
            Map.entry("summary", "summary"), Map.entry("description", "description"), Map.entry("assignee", "issue_assignee"),
            Map.entry("fixversion", "fixfor"), Map.entry("component", "component"), Map.entry("labels", "labels"),
            Map.entry("priority", "priority"));

    private final HostData hostData;
    private final Map<String, ClauseQueryFactory> customFieldSearchers = new ConcurrentHashMap<>();

    public LuceneQueryBuilder(final HostData hostData)
    {
        this.hostData = hostData;
    }

    /**
     * A plug-in's searcher for its custom field type: clauses on the fields of that type take its index query.
     */
    public void registerClauseQueryFactory(final String customFieldType, final ClauseQueryFactory clauseQueryFactory)
    {
        customFieldSearchers.put(customFieldType, clauseQueryFactory);
    }

    /**
     * A missing clause matches every issue.
     */
    public Query createLuceneQuery(final Clause clause) throws SearchException
    {
        if (clause == null)
        {
            return new MatchAllDocsQuery();
        }
        if (clause instanceof AndClause || clause instanceof OrClause)
        {
            final boolean and = clause instanceof AndClause;
            final BooleanQuery query = new BooleanQuery();
            for (final Clause subClause : and ? ((AndClause) clause).getClauses() : ((OrClause) clause).getClauses())
            {
                query.add(createLuceneQuery(subClause), and ? Occur.MUST : Occur.SHOULD);
            }
            return query;
        }
        final TerminalClause terminal = (TerminalClause) clause;
        final String name = terminal.getName().toLowerCase(Locale.ROOT);
        final Optional<HostData.CustomField> customField = hostData.seed().customFields.stream().filter(found -> name.equalsIgnoreCase(found.name)
                || name.equals("cf[" + found.id + "]") || name.equals("customfield_" + found.id)).findFirst();
        final Optional<ClauseQueryFactory> searcher = customField.map(found -> customFieldSearchers.get(found.type));
        if (searcher.isPresent())
        {
            return searcher.get().getQuery(new QueryCreationContext(), terminal).getLuceneQuery();
        }
        // A name such as cf[n] or customfield_n gives a field even when the seed has no such
        // custom field, whereas the host rejects the clause because the field does not exist.
        final String field = customField.isPresent() ? "customfield_" + customField.get().id
                : name.matches("cf\\[\\d+\\]") ? "customfield_" + name.replaceAll("\\D", "")
                : name.matches("customfield_\\d+") ? name : INDEX_FIELDS.get(name);
        if (field == null)
        {
            throw new SearchException("Field '" + terminal.getName() + "' does not exist or cannot be searched.");
        }
        final List<String> values = terminal.getOperand().getValues().stream().map(value -> resolve(name, value)).toList();
        final BooleanQuery query = new BooleanQuery();
        switch (terminal.getOperator())
        {
            // Text fields such as summary take = and != here as one exact term, whereas the host
            // accepts only ~, !~, IS and IS NOT on them.
            case EQUALS:
            case IN:
                return anyOf(field, values);
            case NOT_EQUALS:
            case NOT_IN:
                query.add(nonEmpty(field), Occur.MUST);
                query.add(anyOf(field, values), Occur.MUST_NOT);
                return query;
            case IS:
                query.add(new MatchAllDocsQuery(), Occur.MUST);
                query.add(nonEmpty(field), Occur.MUST_NOT);
                return query;
            case IS_NOT:
                return nonEmpty(field);
            case LIKE:
            default:
                final QueryParser parser = new QueryParser(Version.LUCENE_36, field, new StandardAnalyzer(Version.LUCENE_36));
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                try
                {
                    return parser.parse(values.get(0));
                }
                catch (final ParseException e)
                {
                    throw new SearchException("The text '" + values.get(0) + "' cannot be searched: " + e.getMessage());
                }
        }
    }

    /**
     * The projects the user may browse, restricted to the given ones if any. The project terms are
     * one clause of the query, as other kinds of permission would be further clauses.
     */
    public Query createPermissionQuery(final ApplicationUser user, final Optional<Set<Long>> projectIds)
    {
        final BooleanQuery projects = new BooleanQuery();
        for (final HostData.Project project : hostData.seed().projects)
        {
            // A null user is given no project here, whereas the host lets anonymous users browse
            // the projects whose permission scheme grants browsing to anyone.
            if (user != null && hostData.canBrowse(user.getName(), project) && projectIds.map(ids -> ids.contains(project.id)).orElse(true))
            {
                projects.add(new TermQuery(new Term("projid", String.valueOf(project.id))), Occur.SHOULD);
            }
        }
        final BooleanQuery permission = new BooleanQuery();
        permission.add(projects, Occur.SHOULD);
        return permission;
    }

    /**
     * Names of projects, issue types and statuses become their ids, issue keys issue ids, user names
     * user keys.
     */
    private String resolve(final String name, final String value)
    {
        switch (INDEX_FIELDS.getOrDefault(name, ""))
        {
            case "projid":
                return find(hostData.seed().projects, value, project -> project.key, project -> String.valueOf(project.id));
            case "type":
                return find(hostData.seed().issueTypes, value, type -> type.name, type -> type.id);
            case "status":
                return find(hostData.seed().statuses, value, status -> status.name, status -> status.id);
            case "issue_id":
            case "issue_parenttask":
                return find(hostData.seed().issues, value, issue -> issue.key, issue -> String.valueOf(issue.id));
            case "issue_assignee":
                return hostData.user(value).map(user -> user.key).orElse(value);
            default:
                return value;
        }
    }

    private static <T> String find(final List<T> items, final String value, final Function<T, String> name, final Function<T, String> id)
    {
        return items.stream().filter(item -> value.equalsIgnoreCase(name.apply(item))).map(id).findFirst().orElse(value);
    }

    private static Query anyOf(final String field, final List<String> values)
    {
        final BooleanQuery query = new BooleanQuery();
        for (final String value : values)
        {
            query.add(new TermQuery(new Term(field, value)), Occur.SHOULD);
        }
        return query;
    }

    private static Query nonEmpty(final String field)
    {
        return new TermQuery(new Term("nonemptyfieldids", field));
    }
}
