// Stand-in of the host's issue index: every issue of the host's data in a Lucene 3.6 index in memory, under the host's field names.
package com.atlassian.jira.issue.index;

import com.atlassian.jira.standin.HostData;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.NumericUtils;
import org.apache.lucene.util.Version;
import org.springframework.stereotype.Component;

/**
 * Ids, keys and other values are single terms; summary and description are analysed text. Dates are
 * second-precision date terms, times in seconds are base-36 number terms, number custom fields are
 * prefix-coded doubles. A missing resolution, fix version, component or epic link is "-1", and
 * nonemptyfieldids names every field an issue has a value in. Issue properties are indexed as the plug-in's index
 * document configuration declares them: each top-level path of the JSON object of the plug-in's property key as jpo_
 * and the path, an array as one term per element; properties under other keys are not indexed.
 */
@Component
public class IssueIndexManager
{
    private static final Map<String, String> INDEX_NAMES = Map.of("parent", "issue_parenttask", "assignee",
            "issue_assignee", "fixVersions", "fixfor", "components", "component");
    private static final Set<String> MULTI_VALUED = Set.of("fixfor", "component", "labels");
    private static final Set<String> DATES = Set.of("resolutiondate", "duedate", "created");
    private static final Set<String> TIMES = Set.of("timeestimate", "timeoriginalestimate", "timespent");
    private static final String NON_EMPTY_FIELDS = "nonemptyfieldids";
    private static final String NONE = "-1";
    private static final String PROPERTY_PREFIX = "jpo_";
    public static final String PLUGIN_PROPERTY_KEY = "planning";

    private final HostData hostData;
    private final RAMDirectory directory = new RAMDirectory();
    private final IndexWriter writer;

    public IssueIndexManager(final HostData hostData) throws IOException
    {
        this.hostData = hostData;
        writer = new IndexWriter(directory, new IndexWriterConfig(Version.LUCENE_36, new StandardAnalyzer(Version.LUCENE_36)));
        writer.commit();
        for (final HostData.Issue issue : hostData.seed().issues)
        {
            reIndex(issue);
        }
    }

    /**
     * Writes the issue's document anew, replacing the one of the same issue id.
     */
    public synchronized void reIndex(final HostData.Issue issue) throws IOException
    {
        writer.updateDocument(new Term("issue_id", String.valueOf(issue.id)), document(issue));
        writer.commit();
    }

    /**
     * A reader of the index as it is now; the caller closes it.
     */
    public IndexReader openReader() throws IOException
    {
        return IndexReader.open(directory);
    }

    /**
     * The value a term of the field stands for: dates as epoch milliseconds, times as seconds, number custom
     * fields as doubles, any other as the term.
     */
    public Object value(final String name, final String term)
    {
        switch (DATES.contains(name) ? "date" : TIMES.contains(name) ? "time" : customFieldType(name).orElse("text"))
        {
            case "date":
                try
                {
                    return DateTools.stringToTime(term);
                }
                catch (final ParseException e)
                {
                    throw new IllegalStateException("Not a date term: " + term, e);
                }
            case "time":
                return NumberTools.stringToLong(term);
            case "number":
                return NumericUtils.prefixCodedToDouble(term);
            default:
                return term;
        }
    }

    private Document document(final HostData.Issue issue)
    {
        final Document document = new Document();
        add(document, "issue_id", String.valueOf(issue.id));
        add(document, "key", issue.key);
        add(document, "keynumpart", issue.key.substring(issue.key.lastIndexOf('-') + 1));
        add(document, "projid", String.valueOf(issue.projectId));
        add(document, "type", issue.typeId);
        add(document, "status", issue.statusId);
        add(document, "summary", issue.summary);
        issue.fields.forEach((field, text) ->
        {
            final String name = INDEX_NAMES.getOrDefault(field, field);
            for (final String value : MULTI_VALUED.contains(name) || name.startsWith("customfield_") ? text.split(",") : new String[] {text})
            {
                add(document, name, value.trim());
            }
        });
        Optional.ofNullable(issue.properties.get(PLUGIN_PROPERTY_KEY)).ifPresent(json -> JsonParser.parseString(json).getAsJsonObject().entrySet()
                .forEach(entry ->
        {
            for (final JsonElement value : entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray() : List.of(entry.getValue()))
            {
                add(document, PROPERTY_PREFIX + entry.getKey(), value.getAsString());
            }
        }));
        for (final String name : List.of("resolution", "fixfor", "component"))
        {
            addIfMissing(document, name);
        }
        hostData.seed().customFields.stream().filter(field -> "epiclink".equals(field.type))
                .forEach(field -> addIfMissing(document, "customfield_" + field.id));
        return document;
    }

    private static void addIfMissing(final Document document, final String name)
    {
        if (document.get(name) == null)
        {
            document.add(new Field(name, NONE, Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS));
        }
    }

    private void add(final Document document, final String name, final String value)
    {
        final boolean text = name.equals("summary") || name.equals("description");
        document.add(new Field(name, term(name, value), Field.Store.YES, text ? Field.Index.ANALYZED : Field.Index.NOT_ANALYZED_NO_NORMS));
        if (!Arrays.asList(document.getValues(NON_EMPTY_FIELDS)).contains(name))
        {
            document.add(new Field(NON_EMPTY_FIELDS, name, Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS));
        }
    }

    private String term(final String name, final String value)
    {
        final String type = DATES.contains(name) ? "date" : TIMES.contains(name) ? "time" : customFieldType(name).orElse("text");
        switch (type)
        {
            case "date":
                return DateTools.timeToString(value.length() == 10 ? LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
                        : Instant.parse(value).toEpochMilli(), DateTools.Resolution.SECOND);
            case "time":
                return NumberTools.longToString(Long.parseLong(value));
            case "number":
                return NumericUtils.doubleToPrefixCoded(Double.parseDouble(value));
            default:
                return value;
        }
    }

    private Optional<String> customFieldType(final String name)
    {
        return hostData.seed().customFields.stream().filter(field -> name.equals("customfield_" + field.id))
                .map(field -> field.type).findFirst();
    }
}
