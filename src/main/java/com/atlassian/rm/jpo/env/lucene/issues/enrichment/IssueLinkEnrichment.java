/*
 * Reads Jira issue links of the relevant link types from the database with Querydsl and turns each
 * link into a string via IssueLinkEntryTranslator. The direct-load feature flag picks one of two
 * mutually exclusive paths. With the flag off, addEnrichments writes each link string as a raw
 * index field onto both linked issues through the enrichment writer. With the flag on,
 * getIssueLinks returns the strings grouped by issue key, querying the requested issue ids in
 * batches and counting each link once. Both paths require the issue link field name to be among
 * the requested fields and a non-empty list of relevant link types.
 */
package com.atlassian.rm.jpo.env.lucene.issues.enrichment;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.bridges.lucene.Field;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.env.issues.DefaultIssueLink;
import com.atlassian.rm.jpo.env.issues.IssueLink;
import com.atlassian.rm.jpo.env.issues.IssueLinkEntryTranslator;
import com.atlassian.rm.jpo.env.issues.IssueLinkIssueEnrichmentService;
import com.atlassian.rm.jpo.env.jira.persistence.QIssueLink;
import com.atlassian.rm.jpo.env.jira.persistence.QIssueLinkFactory;
import com.atlassian.rm.jpo.env.jira.persistence.QJiraIssue;
import com.atlassian.rm.jpo.env.jira.persistence.QJiraIssueFactory;
import com.atlassian.rm.jpo.env.lucene.AssistantFieldFactory;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.env.lucene.enrichment.EnvironmentIndexEnrichment;
import com.atlassian.rm.jpo.env.lucene.enrichment.EnvironmentIndexEnrichmentWriter;
import com.atlassian.rm.jpo.env.lucene.enrichment.IssueLinkRelevanceProvider;
import com.google.common.collect.Iterables;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.SQLQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component ("com.atlassian.rm.jpo.env.lucene.issues.enrichment.IssueLinkEnrichment")
public class IssueLinkEnrichment implements EnvironmentIndexEnrichment, IssueLinkIssueEnrichmentService
{
    // Caps the ids per IN clause in getIssueLinks; 2500 issue ids are queried as three batches of
    // 1000, 1000 and 500.
    private static final int ISSUE_IN_CLAUSE_BATCH_SIZE = 1000;

    private static final Log LOGGER = Log.with(IssueLinkEnrichment.class);
    private final IssueFieldNaming issueFieldNaming;
    private final IssueLinkRelevanceProvider issueLinkRelevanceProvider;
    private final IssueLinkEntryTranslator issueLinkEntryTranslator;
    private final QIssueLinkFactory qIssueLinkFactory;
    private final QJiraIssueFactory qJiraIssueFactory;
    private final DatabaseProvider databaseProvider;
    private final EnvironmentIndexService environmentIndexService;
    private final EnvironmentFeatureService environmentFeatureService;

    @Autowired
    public IssueLinkEnrichment(final IssueFieldNaming issueFieldNaming, final IssueLinkRelevanceProvider issueLinkRelevanceProvider,
                               final IssueLinkEntryTranslator issueLinkEntryTranslator, final QIssueLinkFactory qIssueLinkFactory,
                               final QJiraIssueFactory qJiraIssueFactory, final DatabaseProvider databaseProvider,
                               final EnvironmentIndexService environmentIndexService,
                               EnvironmentFeatureService environmentFeatureService)
    {
        this.issueFieldNaming = issueFieldNaming;
        this.issueLinkRelevanceProvider = issueLinkRelevanceProvider;
        this.issueLinkEntryTranslator = issueLinkEntryTranslator;
        this.qIssueLinkFactory = qIssueLinkFactory;
        this.qJiraIssueFactory = qJiraIssueFactory;
        this.databaseProvider = databaseProvider;
        this.environmentIndexService = environmentIndexService;
        this.environmentFeatureService = environmentFeatureService;
    }

    @Override
    public void addEnrichments(final Optional<Set<Long>> projectRestrictions, Set<String> explicitlyRequiredFieldNames, final EnvironmentIndexEnrichmentWriter writer) throws Exception
    {
        // Enrichment runs only while direct loading is off, and getIssueLinks runs only while it
        // is on, so exactly one of the two paths produces link data for a given flag value.
        if (environmentFeatureService.isDirectLoadIssueLinksEnabled())
        {
            LOGGER.trace("Skipping enrichment due to isDirectLoadJpoPropertiesEnabled");
            return;
        }
        // Skips all database work when no caller asked for the link field.
        if (!explicitlyRequiredFieldNames.contains(issueFieldNaming.get().getIssueLinkFieldName()))
        {
            LOGGER.trace("Skipping enrichment due to not requiring issue link field name %s", issueFieldNaming.get().getIssueLinkFieldName());
            return;
        }
        // An empty Optional means no project restriction, whereas a present but empty set means no
        // project is allowed, so there is nothing to load.
        if (projectRestrictions.isPresent() && projectRestrictions.get().isEmpty())
        {
            LOGGER.trace("Skipping enrichment due to empty projectRestrictions");
            return;
        }

        // With no relevant link types the IN clause could match nothing, so the query is skipped.
        final List<Long> supportedLinkTypeIds = issueLinkRelevanceProvider.getRelevantIssueLinkTypes();
        if (supportedLinkTypeIds.isEmpty())
        {
            return;
        }

        LOGGER.debug("Start - getting issue field naming definition");
        // Read once, so the same definition and field factory are used for every link written
        // inside the database callback.
        final IssueFieldNamingDefinition cachedIssueFieldNaming = issueFieldNaming.get();
        final AssistantFieldFactory fieldFactory =
                AssistantFieldFactory.create(environmentIndexService, cachedIssueFieldNaming);
        LOGGER.debug("Finished - getting issue field naming defintion");

        LOGGER.debug("Start - querying issue links and write to enrichment index");
        // The callback receives a connection from the provider and returns null, since its results
        // go to the writer instead of being returned.
        databaseProvider.run(connection -> {
            // Two aliases of the issue table let the source issue and the destination issue be
            // joined and filtered independently.
            final QJiraIssue issues1 = qJiraIssueFactory.create(connection, "issue1");
            final QJiraIssue issues2 = qJiraIssueFactory.create(connection, "issue2");
            final QIssueLink issueLink = qIssueLinkFactory.create(connection, "link");

            LOGGER.debug("Start - fetching issue links from database");
            SQLQuery<Tuple> select = connection.query()
                .select(new Expression[]{issueLink.source, issueLink.destination, issueLink.linktype, issueLink.id})
                .from(issueLink);
            // The link type filter always applies; the project filter is added only when
            // restrictions are present.
            BooleanExpression whereClause = issueLink.linktype.in(supportedLinkTypeIds);
            if (projectRestrictions.isPresent())
            {
                // Left joins keep each link row even when an endpoint issue has no matching row;
                // the project condition below decides whether the row survives.
                select = select
                    .leftJoin(issues1).on(issues1.id.eq(issueLink.source))
                    .leftJoin(issues2).on(issues2.id.eq(issueLink.destination));
                // A link is kept when either end is in a restricted project, e.g. with
                // restrictions {1} a link from project 1 to project 2 is kept, while a link
                // between projects 2 and 3 is dropped.
                whereClause = whereClause.andAnyOf(new Predicate[]{issues1.project.in(projectRestrictions.get()), issues2.project.in(projectRestrictions.get())});
            }
            select = select.where(whereClause);
            LOGGER.trace("IssueLinkEnrichment query: %s", select);
            LOGGER.trace("IssueLinkEnrichment where clause: %s", whereClause);
            // All matching rows are loaded into memory before any are written.
            List<Tuple> tuples = select.fetch();
            LOGGER.trace("IssueLinkEnrichment query result count: %s", tuples.size());
            LOGGER.debug("Finished - fetching issue links from database");

            for (Tuple tuple : tuples)
            {
                final Long sourceId = tuple.get(issueLink.source);
                final Long destinationId = tuple.get(issueLink.destination);

                // A row with a missing endpoint cannot be attached to both issues, so it is only
                // logged.
                if (sourceId != null && destinationId != null)
                {
                    IssueLink sysEntity = new DefaultIssueLink(
                            String.valueOf(tuple.get(issueLink.id)),
                            String.valueOf(tuple.get(issueLink.source)),
                            String.valueOf(tuple.get(issueLink.destination)),
                            tuple.get(issueLink.linktype)
                    );
                    // A DataValidationException from the translator or the field factory affects
                    // only this link, and the loop continues with the next row.
                    try
                    {

                        String linkValue = issueLinkEntryTranslator.toString(sysEntity);
                        LOGGER.trace("IssueLinkEnrichment: sourceId: %s, destinationId: %s, linkValue: %s", sourceId, destinationId, linkValue);
                        // The same field instance is written to both issues, so the link can be
                        // found from either end.
                        Field rawStringField = fieldFactory.createRawStringField(cachedIssueFieldNaming.getIssueLinkFieldName(), linkValue);
                        writer.add(sourceId, rawStringField);
                        writer.add(destinationId, rawStringField);
                    }
                    catch (DataValidationException e)
                    {
                        LOGGER.warn("unable to add issue link to enrichment index.");
                    }
                }
                else
                {
                    LOGGER.trace("IssueLinkEnrichment: sourceId or destinationId is null: %s, %s", sourceId, destinationId);
                }
            }
            return null;
        });

        LOGGER.debug("End - querying issue links and start to write to enrichment index");
    }

    @Override
    public Map<String, List<String>> getIssueLinks(Set<Long> issueIds, Set<String> explicitlyRequiredFieldNames) throws Exception
    {
        // Counterpart of addEnrichments; this path runs only when direct loading is on.
        if (!environmentFeatureService.isDirectLoadIssueLinksEnabled())
        {
            LOGGER.trace("Skipping getIssueLinks due to isDirectLoadIssueLinksEnabled");
            return Collections.emptyMap();
        }
        if (!explicitlyRequiredFieldNames.contains(issueFieldNaming.get().getIssueLinkFieldName()))
        {
            LOGGER.trace("Skipping getIssueLinks due to not requiring issue link field name %s", issueFieldNaming.get().getIssueLinkFieldName());
            return Collections.emptyMap();
        }
        // An empty id set returns before any database access.
        if (issueIds.isEmpty())
        {
            LOGGER.trace("Skipping getIssueLinks due to empty issueIds");
            return Collections.emptyMap();
        }

        final List<Long> supportedLinkTypeIds = issueLinkRelevanceProvider.getRelevantIssueLinkTypes();
        LOGGER.trace("getIssueLinks supportedLinkTypeIds: %s", supportedLinkTypeIds);
        if (supportedLinkTypeIds.isEmpty())
        {
            return Collections.emptyMap();
        }

        // The map built inside the lambda is returned as the result of run.
        return databaseProvider.run(connection -> {
            return getIssueLinks(connection, issueIds, supportedLinkTypeIds);
        });
    }

    // Builds a map from issue key to the link strings touching that issue. Each link appears under
    // both its source key and its target key, so a link between issues A and B is listed for A and
    // for B.
    private Map<String, List<String>> getIssueLinks(ConnectionAdapter connection, Set<Long> issueIds, List<Long> supportedLinkTypeIds)
        throws PersistenceException
    {
        final Map<String, List<String>> issueLinkResultsByIssueKey = new HashMap<>();
        final List<List<Long>> queryBatches = new ArrayList<>();
        // Partitioning keeps each IN clause at or below ISSUE_IN_CLAUSE_BATCH_SIZE ids; the
        // batches are collected into a list before any query runs.
        Iterables.partition(issueIds, ISSUE_IN_CLAUSE_BATCH_SIZE).forEach(queryBatches::add);
        // Shared across batches: a link whose ends fall in different batches is returned by both
        // queries, and Set.add returns false the second time, so the link is recorded once.
        final Set<Long> seenLinkIds = new HashSet<>();
        LOGGER.debug("Start - fetching issue links from database");
        for (final List<Long> issueIdBatch : queryBatches)
        {
            // A fresh path alias is created for each batch on the same connection.
            final QIssueLink issueLink = qIssueLinkFactory.create(connection, "link");
            // Each batch matches links of a relevant type whose source or destination is in the
            // batch.
            connection.query()
                .select(new Expression[]{issueLink.source, issueLink.destination, issueLink.linktype, issueLink.id})
                .from(issueLink)
                .where(issueLink.linktype.in(supportedLinkTypeIds)
                    .andAnyOf(new Predicate[]{issueLink.source.in(issueIdBatch), issueLink.destination.in(issueIdBatch)}))
                .fetch()
                .forEach(tuple -> {
                    final Long sourceId = tuple.get(issueLink.source);
                    final Long destinationId = tuple.get(issueLink.destination);

                    LOGGER.trace("getIssueLinks: sourceId: %s, destinationId: %s, linktype: %s, id: %s",
                        sourceId,
                        destinationId,
                        tuple.get(issueLink.linktype),
                        tuple.get(issueLink.id)
                    );

                    // The null checks come first, so a row with a missing end is skipped without
                    // its id being marked as seen.
                    if (sourceId != null && destinationId != null && seenLinkIds.add(tuple.get(issueLink.id)))
                    {
                        IssueLink sysEntity = new DefaultIssueLink(
                            String.valueOf(tuple.get(issueLink.id)),
                            String.valueOf(tuple.get(issueLink.source)),
                            String.valueOf(tuple.get(issueLink.destination)),
                            tuple.get(issueLink.linktype)
                        );
                        try
                        {

                            String linkValue = issueLinkEntryTranslator.toString(sysEntity);
                            LOGGER.trace("getIssueLinks: sourceId: %s, destinationId: %s, linkValue: %s", sourceId, destinationId, linkValue);
                            // computeIfAbsent creates each key's list on first use, so the map has
                            // keys only for issues with at least one link.
                            issueLinkResultsByIssueKey.computeIfAbsent(sysEntity.getSourceItemKey(), k -> new ArrayList<>()).add(linkValue);
                            issueLinkResultsByIssueKey.computeIfAbsent(sysEntity.getTargetItemKey(), k -> new ArrayList<>()).add(linkValue);
                        }
                        catch (DataValidationException e)
                        {
                            LOGGER.warn("unable to add issue link to enrichment index.");
                        }
                    }
                });
        }

        LOGGER.debug("Finished - fetching issue links from database");
        LOGGER.trace("getIssueLinks issueLinkResultsByIssueKey: %s", issueLinkResultsByIssueKey);
        return issueLinkResultsByIssueKey;
    }
}
