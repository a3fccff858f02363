/*
 * Reads Jira issue properties, which are stored as JSON objects in the entity property table, and
 * keeps only the JSON paths that the required field names ask for. A feature flag chooses between
 * two modes. When direct loading is off, addEnrichments writes each kept value to the enrichment
 * writer as a NOT_ANALYZED text field. When it is on, getIssueProperties instead returns the
 * values as maps keyed by issue id and index key. Both paths build an IssueProperties from the
 * required names, which supplies the property keys to query and the path descriptions used to
 * convert values.
 */
package com.atlassian.rm.jpo.env.index.issues.enrichment;

import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.basics.Pair;
import com.atlassian.rm.common.bridges.lucene.Field;
import com.atlassian.rm.common.bridges.lucene.NumberValueConverter;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.common.env.issues.IssueProperty;
import com.atlassian.rm.common.env.issues.IssuePropertyDescription;
import com.atlassian.rm.common.env.issues.JiraIssuePropertyCollectionHandler;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.env.lucene.enrichment.EnvironmentIndexEnrichment;
import com.atlassian.rm.jpo.env.lucene.enrichment.EnvironmentIndexEnrichmentWriter;
import com.atlassian.rm.jpo.env.issues.IssuePropertyEnrichmentService;
import com.atlassian.rm.jpo.env.jira.persistence.QEntityProperty;
import com.atlassian.rm.jpo.env.jira.persistence.QEntityPropertyFactory;
import com.atlassian.rm.jpo.env.jira.persistence.QJiraIssue;
import com.atlassian.rm.jpo.env.jira.persistence.QJiraIssueFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.SQLQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * An issue property enrichment adds fields to the Jira issue index for the required issue properties
 */
@Component (value = "com.atlassian.rm.jpo.env.index.issues.enrichment.IssuePropertyEnrichment")
public class IssuePropertyEnrichment implements EnvironmentIndexEnrichment, IssuePropertyEnrichmentService
{
    private static final Log LOGGER = Log.with(IssuePropertyEnrichment.class);

    // Upper bound on ids in one IN clause; for example, 2500 issue ids are split into batches of
    // 1000, 1000 and 500, and one query runs per batch.
    private static final int ISSUE_IN_CLAUSE_BATCH_SIZE = 1000;

    private final QEntityPropertyFactory qEntityPropertyFactory;

    private final QJiraIssueFactory qJiraIssueFactory;

    private final DatabaseProvider databaseProvider;

    // Splits a stored collection string into its entries; the result is a Set, so repeated entries
    // collapse to one.
    private final JiraIssuePropertyCollectionHandler collectionHandler;

    // Supplies the field factory for index fields and the number converter used for baseline
    // values.
    private final EnvironmentIndexService environmentIndexService;

    // Its direct-load flag decides which of the two public methods does any work; the checks in
    // addEnrichments and getIssueProperties are exact opposites.
    private final EnvironmentFeatureService environmentFeatureService;

    @Autowired
    public IssuePropertyEnrichment(
            final QEntityPropertyFactory qEntityPropertyFactory,
            final QJiraIssueFactory qJiraIssueFactory,
            final DatabaseProvider databaseProvider,
            final JiraIssuePropertyCollectionHandler collectionHandler,
            final EnvironmentIndexService environmentIndexService,
            final EnvironmentFeatureService environmentFeatureService)
    {
        this.qEntityPropertyFactory = qEntityPropertyFactory;
        this.qJiraIssueFactory = qJiraIssueFactory;
        this.databaseProvider = databaseProvider;
        this.collectionHandler = collectionHandler;
        this.environmentIndexService = environmentIndexService;
        this.environmentFeatureService = environmentFeatureService;
    }

    @Override
    public void addEnrichments(
            final Optional<Set<Long>> projectRestrictions,
            Set<String> explicitlyRequiredFieldNames,
            final EnvironmentIndexEnrichmentWriter writer)
            throws Exception
    {

        // In direct-load mode the values are returned by getIssueProperties instead, so no index
        // fields are written here.
        if (environmentFeatureService.isDirectLoadJpoPropertiesEnabled())
        {
            LOGGER.trace("Skipping enrichment due to isDirectLoadJpoPropertiesEnabled");
            return;
        }

        // A present but empty set allows no project, so nothing can match and no query is run; an
        // absent Optional means no project filter at all.
        if (projectRestrictions.isPresent() && projectRestrictions.get().isEmpty())
        {
            LOGGER.trace("Skipping enrichment due to empty projectRestrictions");
            return;
        }

        // Built anew on each call, so the queried keys and kept paths always follow the names
        // passed in.
        final IssueProperties issueProperties = new IssueProperties(explicitlyRequiredFieldNames);

        LOGGER.trace("explicitlyRequiredFieldNames: %s , issueProperties: %s", explicitlyRequiredFieldNames, issueProperties.allKeys());

        databaseProvider.run(connection -> {
            QJiraIssue issues = qJiraIssueFactory.create(connection, "i");

            QEntityProperty properties = qEntityPropertyFactory.create(connection, "p");
            // Limits rows to issue properties whose key is one of the required keys; other entity
            // types and keys never reach the loop.
            BooleanExpression whereClause =
                    properties.entityName.eq("IssueProperty").
                            and(properties.propertyKey.in(issueProperties.allKeys()));
            if (projectRestrictions.isPresent()) {
                LOGGER.trace("Project Restrictions: %s", projectRestrictions.get());
            }

            // The issue table is only joined to filter by project. Because the join is a left
            // join, a property row with no matching issue has a null project, which fails the IN
            // test. Such rows are therefore dropped only when restrictions are present.
            if (projectRestrictions.isPresent())
            {
                whereClause = whereClause.and(issues.project.in(projectRestrictions.get()));
            }

            SQLQuery<Tuple> selectQuery =  connection.query().
                    select(properties.entityId, properties.propertyKey, properties.value).
                    from(properties).
                    leftJoin(issues).
                    on(issues.id.eq(properties.entityId)).
                    where(whereClause);

            LOGGER.trace("IssuePropertyEnrichment query: %s", selectQuery);
            LOGGER.trace("IssuePropertyEnrichment where clause: %s", whereClause);

            List<Tuple> tuples = selectQuery.
                    fetch();

            LOGGER.trace("IssuePropertyEnrichment query result count: %s", tuples.size());

            for (Tuple tuple: tuples)
            {
                // A row whose entity id is null has no issue to attach fields to, so it is
                // skipped.
                final Long issueId = tuple.get(properties.entityId);
                if (issueId == null)
                {
                    LOGGER.trace("issueId is null");
                    continue;
                }

                LOGGER.trace("Enriching entityId: %s, propertyId: %s, name: %s, propertyKey: %s, value: %s",
                        issueId, properties.id, properties.entityName, properties.propertyKey, properties.value);

                JSONObject allProperties;
                try
                {
                    String key = tuple.get(properties.propertyKey);
                    LOGGER.trace("Processing key: %s", key);

                    // Each top-level key of the stored JSON object is treated as a path, and each
                    // path is looked up on its own below.
                    allProperties = new JSONObject(tuple.get(properties.value));
                    @SuppressWarnings ("unchecked") final Iterator<String> keys = allProperties.keys();
                    while (keys.hasNext())
                    {
                        @SuppressWarnings ("unchecked") final String path = keys.next();

                        // A null description means this path is not required, so its value is
                        // ignored.
                        final IssueProperties.DescriptionWrapper description = issueProperties.getDescription(key, path);

                        if (description != null)
                        {
                            String data = allProperties.getString(path);
                            String indexKey = description.getDescription().getIssuePropertyIndexKey();

                            LOGGER.trace("Processing data: %s and indexKey: %s", data, indexKey);

                            Field.Factory fieldFactory = environmentIndexService.getFieldFactory();

                            // Each collection entry becomes its own field under the same index
                            // key, so one issue can carry several values for one field name.
                            if (description.isCollection())
                            {
                                LOGGER.trace("Iterating over description collection");
                                Set<String> collectionData = collectionHandler.getRawCollection(data);
                                for (String entry: collectionData)
                                {
                                    writer.add(issueId, fieldFactory.createTextField(indexKey, entry, Field.StandardConfigurations.NOT_ANALYZED));
                                    LOGGER.trace("IssueId %s added to writer with Field name: %s and Value: %s", issueId, indexKey, entry);
                                }
                            }
                            else
                            {
                                // A non-collection path resolves to a single IssueProperty, which
                                // is then compared by reference with the two baseline constants.
                                IssueProperty property = issueProperties.getSingleValueIssueProperty(key, path);
                                LOGGER.trace("Processing property: %s", property.getDescription().getPath());

                                // Baseline values are parsed as a long, widened to double and
                                // encoded by the index's number converter instead of being stored
                                // raw. For example, "42" becomes 42.0 before encoding. A
                                // non-numeric value throws NumberFormatException, which the
                                // JSONException handler below does not catch.
                                if (property == IssueProperty.BASELINE_END || property == IssueProperty.BASELINE_START)
                                {
                                    NumberValueConverter converter = environmentIndexService.getNumberValueConverterFactory().create();
                                    writer.add(issueId, fieldFactory.createTextField(indexKey, converter.getStringForLucene(Double.valueOf(Long.parseLong(data))), Field.StandardConfigurations.NOT_ANALYZED));
                                }
                                else
                                {
                                    writer.add(issueId, fieldFactory.createTextField(indexKey, data, Field.StandardConfigurations.NOT_ANALYZED));
                                }
                                LOGGER.trace("IssueId %s added to writer with Field name: %s and Value: %s", issueId, indexKey, data);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Only the current row is abandoned and the loop moves on. Fields already
                    // written for earlier paths of the same row stay in the writer.
                    LOGGER.warn("Unable to create issue property enrichment index entry for issue %d", issueId);
                    LOGGER.exception(e);
                }
            }

            // The callback has nothing to return, because every result has already gone to the
            // writer.
            return null;
        });
    }

    @Override
    public Map<String, Map<String, Object>> getIssueProperties(Set<Long> issueIds, Set<String> explicitlyRequiredFieldNames) throws Exception
    {
        if (!environmentFeatureService.isDirectLoadJpoPropertiesEnabled())
        {
            LOGGER.trace("Skipping getIssueProperties due to isDirectLoadJpoPropertiesEnabled");
            return Collections.emptyMap();
        }
        // An empty id set returns at once, without opening a connection or running any query.
        if (issueIds.isEmpty())
        {
            LOGGER.trace("Skipping getIssueProperties due to empty issueIds");
            return Collections.emptyMap();
        }

        final IssueProperties issueProperties = new IssueProperties(explicitlyRequiredFieldNames);

        // All batches run inside one run callback, so they share the same connection.
        return databaseProvider.run(connection -> getIssueProperties(connection, issueProperties, issueIds));
    }

    // Builds a map keyed by issue id as a decimal string, whose inner map is keyed by index key.
    // For example, issue 10001 yields an entry "10001" that maps each kept path's index key to its
    // converted value. Issues with no matching rows get no entry.
    private Map<String, Map<String, Object>> getIssueProperties(ConnectionAdapter connection, IssueProperties issueProperties, Set<Long> issueIds) throws Exception
    {
        Map<String, Map<String,Object>> issuePropertyResultsByIssueKey = new HashMap<>();

        List<List<Long>> queryBatches = new ArrayList<>();
        // Iterables.partition returns lazy chunks, so they are first copied into a list and the
        // queries are then issued one batch at a time.
        Iterables.partition(issueIds, ISSUE_IN_CLAUSE_BATCH_SIZE).forEach(queryBatches::add);
        for (List<Long> issueIdBatch : queryBatches)
        {
            // Unlike addEnrichments, there is no join to the issue table and no project filter:
            // any property row whose entity id is in the batch is returned.
            QEntityProperty properties = qEntityPropertyFactory.create(connection, "p");

            BooleanExpression whereClause =
                    properties.entityName.eq("IssueProperty").
                            and(properties.propertyKey.in(issueProperties.allKeys())).
                            and(properties.entityId.in(issueIdBatch));

            SQLQuery<Tuple> selectQuery =  connection.query().
                    select(properties.entityId, properties.propertyKey, properties.value).
                    from(properties).
                    where(whereClause);

            LOGGER.trace("IssuePropertyEnrichment query: %s", selectQuery);
            LOGGER.trace("IssuePropertyEnrichment where clause: %s", whereClause);

            List<Tuple> tuples = selectQuery.
                    fetch();

            LOGGER.trace("IssuePropertyEnrichment query result count: %s", tuples.size());

            for (Tuple tuple: tuples)
            {
                final Long issueId = tuple.get(properties.entityId);
                if (issueId == null)
                {
                    LOGGER.trace("issueId is null");
                    continue;
                }

                String propertyKey = tuple.get(properties.propertyKey);
                // A JSONException here is not caught, so one malformed stored value makes the
                // whole call fail rather than skipping a row.
                JSONObject allProperties = new JSONObject(tuple.get(properties.value));
                @SuppressWarnings ("unchecked") final Iterator<String> keys = allProperties.keys();
                while (keys.hasNext())
                {

                    // transformProperty calls keys.next() itself, exactly once, so this loop must
                    // not advance the iterator or the paths would be skipped.
                    Optional<Pair<String, Object>> transformedProperty = transformProperty(issueId, issueProperties, keys, propertyKey, allProperties);
                    if (transformedProperty.isPresent())
                    {
                        // The inner map is created on the first kept value for an issue. If two
                        // paths map to the same index key, the later put replaces the earlier
                        // value.
                        issuePropertyResultsByIssueKey.computeIfAbsent(issueId.toString(), k -> new HashMap<>())
                                .put(transformedProperty.get().getFirstValue(), transformedProperty.get().getSecondValue());
                    }
                }
            }
        }
        return issuePropertyResultsByIssueKey;
    }

    // Consumes one path from the iterator and returns the pair of index key and converted value.
    // It returns empty when the path is not required or its string value is null.
    private Optional<Pair<String, Object>> transformProperty(Object issueId, IssueProperties issueProperties, Iterator<String> keys, String propertyKey, JSONObject allProperties) throws JSONException
    {
        String path = keys.next();
        String data = allProperties.getString(path);

        IssueProperties.DescriptionWrapper property = issueProperties.getDescription(propertyKey, path); //todo figure out if we can use the property objects to parse the data.
        IssueProperties.DescriptionWrapper description = issueProperties.getDescription(propertyKey, path);
        if(data != null && property != null && description != null)
        {
            String indexKey = description.getDescription().getIssuePropertyIndexKey();

            IssuePropertyDescription<?> propertyDescription = property.getDescription();
            // A collection becomes a list of converted entries, ordered by the iteration order of
            // the set returned by the handler.
            if (description.isCollection())
            {
                List<Object> collectionData = getCollectionIndexDataValues(propertyDescription, collectionHandler.getRawCollection(data));
                LOGGER.trace("issueId: %s, indexKey: %s, collectionData: %s", issueId, indexKey, collectionData);
                return Optional.of(new Pair<>(indexKey, collectionData));
            }
            else
            {
                Object indexDataValue = getIndexDataValue(propertyDescription, data);
                LOGGER.trace("issueId: %s, indexKey: %s, indexDataValue: %s", issueId, indexKey, indexDataValue);
                return Optional.of(new Pair<>(indexKey, indexDataValue));
            }
        }
        return Optional.empty();
    }

    // Applies getIndexDataValue to each entry; an empty set gives an empty list.
    @VisibleForTesting
    List<Object> getCollectionIndexDataValues(IssuePropertyDescription<?> property, Set<String> data)
    {
        return data.stream().map(value -> getIndexDataValue(property, value)).collect(Collectors.toList());
    }

    /**
     * Convert the string input appropriately for the specific property.
     *
     * Ids and collection values are kept as strings, baseline start and end are parsed as a long
     * and returned as a double, everything else uses the property description's from-string function.
     */
    @VisibleForTesting
    Object getIndexDataValue(IssuePropertyDescription<?> property, String data)
    {

        // The check compares description instances by reference, so only these exact constants are
        // kept as strings; any other description falls through to its own conversion.
        if(   property == IssueProperty.PARENT_ID.getDescription()
                || property == IssueProperty.TEAM_ID.getDescription()
                || property == CollectionIssueProperty.RESOURCES.getDescription()
                || property == CollectionIssueProperty.THEMES.getDescription()
                || property == CollectionIssueProperty.DISTRIBUTION.getDescription()
                || property == CollectionIssueProperty.ORIGINAL_DISTRIBUTION.getDescription())
        {
            return data;
        }
        else if (property == IssueProperty.BASELINE_END.getDescription() || property == IssueProperty.BASELINE_START.getDescription())
        {
            // For example, "42" returns 42.0. A value that is not a whole number throws
            // NumberFormatException to the caller.
            return (double) (Long.parseLong(data));
        }

        // The runtime type of the result depends entirely on the conversion function of the given
        // description.
        return property.getFromString().apply(data);
    }

}
