/*
 * Connects the planning model to Jira issues. It creates and updates Jira issues from
 * EnvironmentIssue values, reads and changes single-issue data such as parents, epic links and
 * dates, and runs JQL searches whose results become stubs or full planning issues. Every Jira call
 * acts as the logged-in user from jiraAuthenticationContext, and each bridge is fetched from its
 * proxy with get() at the moment of use. Create and update share one path: defined fields are
 * copied into IssueInputParameters, the plugin validator runs, then Jira's own validation, then
 * the write. Full-issue searches pair index documents with loaded Issue objects and build an
 * IssueDescription field by field, while enrichment and calculation data become issues without any
 * Jira lookup.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchStreamResults;
import com.atlassian.jira.issue.search.constants.SystemSearchConstants;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.search.Document;
import com.atlassian.jira.search.response.SearchHit;
import com.atlassian.jira.search.response.SearchResponse;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.issue.IssueSearchLimits;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.operator.Operator;
import com.atlassian.rm.common.basics.ValueField;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.common.bridges.agile.customfields.AgileCustomFieldsServiceBridgeProxy;
import com.atlassian.rm.common.bridges.agile.issuelink.AgileEpicLinkManagerServiceBridgeProxy;
import com.atlassian.rm.common.bridges.agile.rank.IssueRankExtractor;
import com.atlassian.rm.common.bridges.agile.rank.IssueRankExtractorFactory;
import com.atlassian.rm.common.bridges.jira.issue.IssueServiceBridge;
import com.atlassian.rm.common.bridges.jira.issue.IssueServiceBridgeProxy;
import com.atlassian.rm.common.bridges.jira.issue.SubtaskManagerBridgeProxy;
import com.atlassian.rm.common.bridges.jira.issue.fields.CustomFieldManagerBridge;
import com.atlassian.rm.common.bridges.jira.issue.fields.CustomFieldManagerBridgeProxy;
import com.atlassian.rm.common.bridges.jira.search.SearchServiceBridge;
import com.atlassian.rm.common.bridges.jira.search.SearchServiceBridgeProxy;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.common.env.issues.CollectionIssueProperty;
import com.atlassian.rm.common.env.issues.IssueProperty;
import com.atlassian.rm.common.env.user.EnvironmentUserService;
import com.atlassian.rm.common.env.user.User;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.basics.issue.IssueAssignment;
import com.atlassian.rm.jpo.basics.issue.IssueCustomField;
import com.atlassian.rm.jpo.basics.issue.IssueDescription;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssue;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueAssignment;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueCustomFieldBuilder;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueDescriptionBuilder;
import com.atlassian.rm.jpo.core.issuelink.data.DefaultSimpleIssueLink;
import com.atlassian.rm.jpo.core.scheduling.common.CalculationRetrievalService;
import com.atlassian.rm.jpo.core.scheduling.jobs.CalculationJobResult;
import com.atlassian.rm.jpo.core.scheduling.retrafo.ScheduleAssignment;
import com.atlassian.rm.jpo.core.scheduling.retrafo.SchedulingSolution;
import com.atlassian.rm.jpo.core.sprint.SprintLoadingFactory;
import com.atlassian.rm.jpo.core.sprint.SprintLoadingService;
import com.atlassian.rm.jpo.env.EnvironmentEntityNotFoundException;
import com.atlassian.rm.jpo.env.conversion.EnvironmentNumberTransformer;
import com.atlassian.rm.jpo.env.conversion.JiraTimeEstimateConverter;
import com.atlassian.rm.jpo.env.customfields.EnvironmentCustomFieldService;
import com.atlassian.rm.jpo.env.customfields.GenericCustomField;
import com.atlassian.rm.jpo.env.customfields.JiraDatePickerTransformFunction;
import com.atlassian.rm.jpo.env.customfields.SupportedCustomFieldType;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.env.lucene.EnvironmentLuceneUtilsProxy;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.issuestatus.EnvironmentIssueStatusService;
import com.atlassian.rm.jpo.env.issuestatus.IssueStatus;
import com.atlassian.rm.jpo.env.issuestatus.JiraIssueStatusUtil;
import com.atlassian.rm.jpo.env.issuetypes.EnvironmentIssueTypeService;
import com.atlassian.rm.jpo.env.issuetypes.IssueType;
import com.atlassian.rm.jpo.env.issuetypes.JiraIssueType;
import com.atlassian.rm.jpo.bridges.teams.api.persons.DefaultJiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.env.projects.DefaultJiraProject;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.rm.common.basics.ValueField.createDefined;
import static com.atlassian.rm.common.basics.ValueField.createUndefined;

/**
 * Spring bean registered under its fully qualified class name. It keeps no mutable state of its
 * own; all fields are injected collaborators, so concurrent calls share only those services.
 */
@SuppressWarnings("checkstyle:FileLength")
@Component("com.atlassian.rm.jpo.env.issues.JiraIssueService")
class JiraIssueService implements EnvironmentIssueService {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraIssueService.class);
    /**
     * Fallback map key used in toFatIssues when an index document carries no "issue_id" value, so
     * all such documents collapse onto this single key.
     */
    public static final String DEFAULT = "Default";
    /**
     * Sentinel compared in setParent against the epic link read from the index document; an epic
     * link equal to its string form "-1" is treated as no epic at all.
     */
    public static final long DEFAULT_STATUS = -1L;
    public static final String TERM = "term";
    /**
     * Separator inside indexed rank strings. setLexoRank keeps only the text after the last
     * occurrence, so "x$y$z" becomes "z".
     */
    public static final String CONCATENATION_CHAR = "$";

    /**
     * Proxy rather than a direct bridge: get() is called at each use, so the bridge is resolved
     * per call instead of once at construction.
     */
    private final IssueServiceBridgeProxy issueServiceBridgeProxy;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final EnvironmentCustomFieldService customFieldService;
    private final EnvironmentIssueTypeService typeService;
    private final SubtaskManagerBridgeProxy subtaskManagerBridgeProxy;
    private final AgileCustomFieldsServiceBridgeProxy agileCustomFieldsServiceBridgeProxy;
    private final AgileEpicLinkManagerServiceBridgeProxy agileEpicLinkManagerServiceBridgeProxy;
    private final IssueRankExtractorFactory issueRankExtractorFactory;
    private final JiraIssueValidationService jiraIssueValidationService;
    private final EnvironmentNumberTransformer numberTransformer;
    private final SearchServiceBridgeProxy searchServiceBridgeProxy;
    private final JiraDatePickerTransformFunction jiraDatePickerTransformFunction;
    private final EnvironmentUserService userService;
    private final CustomFieldManagerBridgeProxy customFieldManagerBridgeProxy;
    private final EnvironmentFeatureService environmentFeatureService;
    private final IssueLinkEntryTranslator issueLinkEntryTranslator;
    private final IssueFactory issueFactory;
    /**
     * Converts date-time strings read from index documents into epoch milliseconds for
     * DATETIMEPICKER custom fields.
     */
    private final EnvironmentLuceneUtilsProxy indexUtilsProxy;
    /**
     * Supplies the index field names for rank, epic link, story points, original story points,
     * sprint and status, all of which are read from search documents when full issues are built.
     */
    private final IssueFieldNaming issueFieldNaming;
    /**
     * A fresh cache-aware sprint loader is created once per toFatIssues call and shared by every
     * issue in that batch.
     */
    private final SprintLoadingFactory sprintLoadingFactory;
    private final EnvironmentIssueStatusService statusService;
    private final CalculationRetrievalService calculationRetrievalService;
    /**
     * Source of the platform's maximum result window, which caps the page size of document
     * searches in getIssueDocumentsToSourceMap.
     */
    private final IssueSearchLimits issueSearchLimits;

    @Autowired
    @SuppressWarnings("checkstyle:ParameterNumber")
    public JiraIssueService(
            final IssueServiceBridgeProxy issueServiceBridgeProxy,
            final JiraAuthenticationContext jiraAuthenticationContext,
            final EnvironmentCustomFieldService customFieldService,
            final EnvironmentIssueTypeService typeService,
            final SubtaskManagerBridgeProxy subtaskManagerBridgeProxy,
            final AgileCustomFieldsServiceBridgeProxy agileCustomFieldsServiceBridgeProxy,
            final AgileEpicLinkManagerServiceBridgeProxy agileEpicLinkManagerServiceBridgeProxy,
            final IssueRankExtractorFactory issueRankExtractorFactory,
            final JiraIssueValidationService jiraIssueValidationService,
            final EnvironmentNumberTransformer numberTransformer,
            final SearchServiceBridgeProxy searchServiceBridgeProxy,
            final JiraDatePickerTransformFunction jiraDatePickerTransformFunction,
            final EnvironmentUserService userService,
            final CustomFieldManagerBridgeProxy customFieldManagerBridgeProxy,
            final EnvironmentFeatureService environmentFeatureService,
            final IssueLinkEntryTranslator issueLinkEntryTranslator,
            final IssueFactory issueFactory,
            final EnvironmentLuceneUtilsProxy indexUtilsProxy,
            final IssueFieldNaming issueFieldNaming,
            final SprintLoadingFactory sprintLoadingFactory,
            final EnvironmentIssueStatusService statusService,
            final CalculationRetrievalService calculationRetrievalService,
            final IssueSearchLimits issueSearchLimits) {
        this.issueServiceBridgeProxy = issueServiceBridgeProxy;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.customFieldService = customFieldService;
        this.typeService = typeService;
        this.subtaskManagerBridgeProxy = subtaskManagerBridgeProxy;
        this.agileCustomFieldsServiceBridgeProxy = agileCustomFieldsServiceBridgeProxy;
        this.agileEpicLinkManagerServiceBridgeProxy = agileEpicLinkManagerServiceBridgeProxy;
        this.issueRankExtractorFactory = issueRankExtractorFactory;
        this.jiraIssueValidationService = jiraIssueValidationService;
        this.numberTransformer = numberTransformer;
        this.searchServiceBridgeProxy = searchServiceBridgeProxy;
        this.jiraDatePickerTransformFunction = jiraDatePickerTransformFunction;
        this.userService = userService;
        this.customFieldManagerBridgeProxy = customFieldManagerBridgeProxy;
        this.environmentFeatureService = environmentFeatureService;
        this.issueLinkEntryTranslator = issueLinkEntryTranslator;
        this.issueFactory = issueFactory;
        this.indexUtilsProxy = indexUtilsProxy;
        this.issueFieldNaming = issueFieldNaming;
        this.sprintLoadingFactory = sprintLoadingFactory;
        this.statusService = statusService;
        this.calculationRetrievalService = calculationRetrievalService;
        this.issueSearchLimits = issueSearchLimits;
    }

    @Override
    public long createIssue(final EnvironmentIssue issue) throws
            EnvironmentIssueServiceException,
            IssueRequiredFieldsMissingException,
            NoParentForSubtaskException,
            SubtaskInWrongProjectException,
            EnvironmentServiceException {
        try {
            // The logged-in user is also set as reporter when the create parameters are built, so
            // this must be non-null for getCreateIssueInputParameters to work.
            final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
            final IssueInputParameters issueInputParameters = getCreateIssueInputParameters(applicationUser, issue);
            // Plugin-side validation runs on the assembled parameters before Jira's own create
            // validation inside createIssue or createSubTask.
            jiraIssueValidationService.validateCreate(issueInputParameters);

            IssueService.IssueResult creationResult;

            // The type id must be defined and present here; an empty value makes get() throw, and
            // that runtime exception is wrapped by the catch below.
            final Optional<IssueType> issueType = typeService.getIssueType(String.valueOf(issue.getTypeId().getValue().get()));
            // Sub-task types take a separate path: the parent is checked first, then Jira
            // validates the sub-task against that parent and a parent link is created.
            if (issueType.isPresent() && issueType.get().isSubTask()) {
                validateSubTaskParentId(issue);
                creationResult = createSubTask(issue, issueInputParameters, applicationUser);
            } else {
                creationResult = createIssue(issueInputParameters, applicationUser);
            }
            // Both helpers already throw when Jira's create validation fails, so this check covers
            // a create call whose result itself is invalid.
            if (!creationResult.isValid()) {
                // With the feature on, the keys of the error map are reported as missing required
                // fields. For errors keyed {"customfield_10010"} the message reads "Required
                // Fields not set. [customfield_10010]". An empty error map falls through to the
                // generic create exception.
                if (environmentFeatureService.isShowWorkflowValidatorRequiredFieldsInIssueCreationDialogEnabled()) {
                    final Set<String> errorMissingFields = creationResult.getErrorCollection().getErrors().keySet();

                    if (!errorMissingFields.isEmpty()) {
                        throw new IssueRequiredFieldsMissingException(String.format("Required Fields not set. %s", errorMissingFields));
                    }
                }
                throw new EnvironmentIssueCreateException(
                        creationResult.getErrorCollection().getErrorMessages(),
                        creationResult.getErrorCollection().getErrors());
            }
            return creationResult.getIssue().getId();
        } catch (final CreateException | RuntimeException e) {
            throw new EnvironmentIssueServiceException("could not create issue from scenario issue.", e);
        }
    }

    @Override
    public void updateIssue(final EnvironmentIssue environmentIssue, final Set<Long> excludedVersions) throws
            EnvironmentIssueServiceException,
            IssueRequiredFieldsMissingException,
            EnvironmentServiceException {
        // Unlike createIssue, the current issue is loaded before anything else, because its
        // present fix versions are needed to work out which excluded versions matter.
        final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
        final IssueServiceBridge issueServiceBridge = issueServiceBridgeProxy.get();

        final MutableIssue issue = issueServiceBridge
                .getIssue(applicationUser, environmentIssue.getId().get()).getIssue();
        // A missing or invisible issue yields a null issue in the result, which is reported as not
        // found before any parameters are built.
        if (issue == null) {
            throw new EnvironmentEntityNotFoundException(String.format("Issue with id %d could not be found.", environmentIssue.getId().get()));
        }
        // The relevant excluded versions are computed from the loaded issue and the caller's
        // excluded ids, and they are later combined with the requested fix versions when the fix
        // version parameter is set.
        final Collection<Long> relevantExcludedVersions = JiraIssueVersionUtil.determineRelevantExcludedVersions(issue, excludedVersions);

        try {
            final IssueInputParameters issueInputParameters = getUpdateIssueInputParameters(environmentIssue, relevantExcludedVersions);

            // The plugin validator needs the issue's current project and type, taken from the
            // loaded issue rather than from the incoming values.
            jiraIssueValidationService.validateUpdate(issue.getProjectId(), issue.getIssueTypeId(), issueInputParameters);
            final IssueService.UpdateValidationResult updateValidationResult = issueServiceBridge
                    .validateUpdate(applicationUser, environmentIssue.getId().get(), issueInputParameters);


            // On a failed Jira validation the error messages and per-field errors are carried into
            // the update exception, and nothing is written.
            if (!updateValidationResult.isValid()) {
                throw new EnvironmentIssueUpdateException(
                        updateValidationResult.getErrorCollection().getErrorMessages(),
                        updateValidationResult.getErrorCollection().getErrors());
            }
            // The update uses the validated result, so it applies exactly the parameters checked
            // above.
            issueServiceBridge.update(applicationUser, updateValidationResult);
        } catch (final RuntimeException e) {
            throw new EnvironmentIssueServiceException("could not update issue.", e);
        }
    }

    /**
     * Returns the ids of the issue's fix versions as a set, so repeated versions collapse into one
     * id.
     */
    @Override
    public Collection<Long> getFixVersionsForIssue(final long issueId) throws EnvironmentEntityNotFoundException {
        final ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        final MutableIssue issue = issueServiceBridgeProxy.get().getIssue(user, issueId).getIssue();
        if (issue == null) {
            throw new EnvironmentEntityNotFoundException(String.format("Issue with id %d could not be found.", issueId));
        }
         return issue.getFixVersions().stream()
                .map(Version::getId)
                .collect(Collectors.toSet());
    }

    @Override
    public List<IssueStub> findIssues(final Collection<String> itemKeys) throws EnvironmentIssueServiceException {
        // Each key must be a decimal issue id; a non-numeric key throws NumberFormatException,
        // which is not wrapped. An empty input returns an empty list without running a search.
        final List<Long> issueIds = itemKeys.stream().map(Long::parseLong).collect(Collectors.toList());
        return issueIds.isEmpty() ? Collections.emptyList() : findIssuesByIds(issueIds);
    }

    @Override
    public List<IssueStub> findIssuesByIds(final Collection<Long> issueIds) throws EnvironmentIssueServiceException {
        // getting all Issues for ids
        final List<Issue> jiraIssues = findAllJiraIssuesByIds(issueIds);

        // converting to our stub
        return toIssueStubs(jiraIssues);
    }

    @Override
    public List<SimpleIssueAttributes> findSimpleIssuesByIds(final Collection<Long> issueIds) throws EnvironmentIssueServiceException {
        // Loads every matching issue without a limit and wraps each one in
        // DefaultSimpleIssueAttributes, keeping search order.
        final Collection<Issue> jiraIssues = findAllJiraIssuesByIds(issueIds);
        return jiraIssues.stream()
                .map(JiraIssueService::toSimpleIssueAttributes)
                .collect(Collectors.toList());
    }

    @Override
    public List<FatIssueStub> findFatIssuesByIds(final Collection<Long> issueIds) throws EnvironmentIssueServiceException {
        // getting all Issues for ids
        final List<Issue> jiraIssues = findAllJiraIssuesByIds(issueIds);

        // converting to our stub
        return toFatIssueStubs(jiraIssues);
    }

    @VisibleForTesting
    List<Issue> findAllJiraIssuesByIds(final Collection<Long> issueIds) throws EnvironmentIssueServiceException {
        // use a set so that duplicate ids are dropped
        final Collection<Long> issueIdsAsSet = (issueIds instanceof Set) ? issueIds : new HashSet<>(issueIds);

        // The primary JQL clause name for issue id is taken from Jira's constants rather than
        // spelled out, so the clause matches what the parser expects.
        final String issueIdClauseName = SystemSearchConstants.forIssueId().getJqlClauseNames().getPrimaryName();
        final Clause whereClause = JqlQueryBuilder.newClauseBuilder()
                .addNumberCondition(issueIdClauseName, issueIdsAsSet)
                .buildClause();
        final JqlClauseBuilder jql = JqlQueryBuilder.newBuilder()
                .where()
                .addClause(whereClause);

        // get all Issues for ids
        return findAllIssues(jql.buildQuery());
    }


    @Override
    public List<IssueStub> findIssues(final List<Long> issueTypes, final Optional<String> summaryOrKey, final int limit)
            throws EnvironmentIssueServiceException {
        // Each optional filter adds one clause; the clauses are joined with AND below.
        final List<Clause> clauses = new ArrayList<>();

        // Type ids are matched with IN, so any of the listed types qualifies; an empty list adds
        // no type restriction.
        if (!issueTypes.isEmpty()) {
            clauses.add(JqlQueryBuilder.newClauseBuilder()
                    .issueType()
                    .in(issueTypes.toArray(new Long[issueTypes.size()]))
                    .buildClause());
        }

        // One text value serves two searches: a fuzzy match on the summary, OR an exact match on
        // the issue key.
        if (summaryOrKey.isPresent()) {
            clauses.add(JqlQueryBuilder.newClauseBuilder()
                    .summary()
                    .like(summaryOrKey.get())
                    .or()
                    .issue()
                    .eq(summaryOrKey.get())
                    .buildClause());
        }

        final JqlClauseBuilder whereClause = JqlQueryBuilder.newClauseBuilder();
        // join the collected clauses with AND
        for (int i = 0; i < clauses.size(); i++) {
            whereClause.addClause(
                    clauses.get(i)
            );

            if (i < clauses.size() - 1) {
                whereClause.and();
            }
        }
        final JqlClauseBuilder jql = JqlQueryBuilder.newBuilder()
                .where()
                .addClause(whereClause.buildClause());

        // The limit becomes the page size of the search, so at most limit issues are returned.
        return findIssueStubs(jql.buildQuery(), limit);
    }

    @Override
    public List<IssueStub> findIssuesBySummary(final String summary, final long projectId)
            throws EnvironmentIssueServiceException {
        // Combines a fuzzy summary match with an exact project id match; all hits are returned,
        // with no limit.
        final JqlClauseBuilder whereClause = JqlQueryBuilder.newClauseBuilder()
                .summary()
                .like(summary)
                .and()
                .project()
                .eq(projectId);
        final JqlClauseBuilder jql = JqlQueryBuilder.newBuilder()
                .where()
                .addClause(whereClause.buildClause());

        return toIssueStubs(findAllIssues(jql.buildQuery()));
    }

    @Override
    public List<IssueStub> findIssuesByJql(final String jql) throws EnvironmentIssueServiceException {
        // The JQL text is parsed first, so a syntax error is reported as an
        // EnvironmentIssueServiceException listing the parser's messages instead of failing inside
        // the search.
        final List<Issue> issues = findAllIssues(translateJql(jql));
        return toIssueStubs(issues);
    }

    @Override
    public Collection<Long> findIssueIdsWhereFieldInList(final String fieldName, final Collection<Long> clauseValues) throws EnvironmentIssueServiceException {
        // Asks the search bridge for ids only, so no Issue objects are loaded for this query.
        final SearchServiceBridge serviceBridge = searchServiceBridgeProxy.get();
        final Query query = createQueryWhereFieldInListQuery(fieldName, clauseValues);
        try {
            return serviceBridge.getIssueIds(jiraAuthenticationContext.getLoggedInUser(), query);
        } catch (final SearchException e) {
            throw new EnvironmentIssueServiceException("Failed to retrieve issue ids", e);
        }
    }

    @VisibleForTesting
    Query createQueryWhereFieldInListQuery(final String fieldName, final Collection<Long> clauseValues) {
        final Clause clause = JqlQueryBuilder.newClauseBuilder()
                .addNumberCondition(fieldName, Operator.IN, clauseValues)
                .buildClause();
        return JqlQueryBuilder.newBuilder()
                .where()
                .addClause(clause)
                .buildQuery();
    }

    @VisibleForTesting
    List<IssueStub> findIssueStubs(final Query issueQuery, final int limit) throws EnvironmentIssueServiceException {
        final List<Issue> issues = findIssues(issueQuery, limit);
        return toIssueStubs(issues);
    }

    @VisibleForTesting
    List<Issue> findIssues(final Query issueQuery, final int limit) throws EnvironmentIssueServiceException {
        final SearchServiceBridge searchServiceBridge = searchServiceBridgeProxy.get();

        try {
            return searchServiceBridge
                    .search(jiraAuthenticationContext.getLoggedInUser(), issueQuery, new PagerFilter(limit))
                    .getResults();
        } catch (final SearchException ex) {
            throw new EnvironmentIssueServiceException("Failed to retrieve issues", ex);
        }
    }

    @VisibleForTesting
    List<Issue> findAllIssues(final Query issueQuery) throws EnvironmentIssueServiceException {
        final SearchServiceBridge searchServiceBridge = searchServiceBridgeProxy.get();
        try {
            try (SearchStreamResults<Issue> results =
                         searchServiceBridge.streamSearch(jiraAuthenticationContext.getLoggedInUser(), issueQuery)) {
                return results.stream().collect(Collectors.toList());
            }
        } catch (final SearchException ex) {
            throw new EnvironmentIssueServiceException("Failed to retrieve issues", ex);
        }
    }

    private List<IssueStub> toIssueStubs(final Collection<Issue> issues) throws EnvironmentIssueServiceException {
        // One rank extractor and one batched assignee lookup serve the whole collection, so users
        // are fetched once per call and not once per issue.
        final IssueRankExtractor rankExtractor = issueRankExtractorFactory.createExtractor();
        final Map<String, User> assignees = getAssignees(issues);

        final List<IssueStub> issueStubs = new ArrayList<>();
        for (final Issue issue : issues) {
            // initializing stub
            issueStubs.add(new IssueStub(
                    issue.getId(),
                    issue.getKey(),
                    issue.getNumber(),
                    issue.getProjectId(),
                    issue.getSummary(),
                    issue.getIssueTypeId(),
                    getIssueStatus(issue),
                    getAssigneeJiraUser(issue, assignees),
                    rankExtractor.extract(issue)));
        }

        return issueStubs;
    }

    private List<FatIssueStub> toFatIssueStubs(final Collection<Issue> jiraIssues) throws EnvironmentIssueServiceException {
        final IssueRankExtractor rankExtractor = issueRankExtractorFactory.createExtractor();
        final Map<String, User> assignees = getAssignees(jiraIssues);

        // The baseline fields are found by custom field type key once per call; when a type has no
        // field, the matching baseline date is null on every stub.
        final Optional<CustomField> baselineStartCustomField = getCustomFieldByKey("com.atlassian.jpo:jpo-custom-field-baseline-start");
        final Optional<CustomField> baselineEndCustomField = getCustomFieldByKey("com.atlassian.jpo:jpo-custom-field-baseline-end");

        final List<FatIssueStub> fatIssueStubs = new ArrayList<>();
        for (final Issue jiraIssue : jiraIssues) {
            fatIssueStubs.add(new FatIssueStub(
                    jiraIssue.getId(),
                    jiraIssue.getKey(),
                    jiraIssue.getNumber(),
                    DefaultJiraProject.create(jiraIssue.getProjectObject(), null),
                    jiraIssue.getSummary(),
                    JiraIssueType.from(jiraIssue.getIssueType()),
                    getIssueStatus(jiraIssue),
                    getAssigneeJiraUser(jiraIssue, assignees),
                    rankExtractor.extract(jiraIssue),
                    extractBaselineDateMillis(baselineStartCustomField, jiraIssue).orElse(null),
                    extractBaselineDateMillis(baselineEndCustomField, jiraIssue).orElse(null)));

        }

        return fatIssueStubs;
    }

    private Map<String, User> getAssignees(final Collection<Issue> issues) {
        // Issues without an assignee give a null id and are skipped; the set makes each assignee
        // looked up once even if assigned many issues.
        final Set<String> assigneeIds = issues.stream()
                .map(Issue::getAssigneeId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        return userService.getUsers(assigneeIds);
    }

    private Optional<JiraUser> getAssigneeJiraUser(final Issue issue, final Map<String, User> assignees)
            throws EnvironmentIssueServiceException {
        // The issue is treated as unassigned when it has no assignee id or the user service
        // returned no user for it.
        final User user = assignees.get(issue.getAssigneeId());
        if (user != null) {
            try {
                // A DataValidationException while building the user is rethrown with the issue id
                // so the failing issue can be identified.
                return Optional.of(new DefaultJiraUser(
                        user.getTitle(),
                        user.getEmail(),
                        user.getAvatarUrl(),
                        user.getUserId(),
                        user.getUsername()));
            } catch (final DataValidationException e) {
                throw new EnvironmentIssueServiceException(String.format("could not get user for issue with id %d.", issue.getId()), e);
            }
        }
        return Optional.empty();
    }

    private IssueStatus getIssueStatus(final Issue issue) throws EnvironmentIssueServiceException {
        final IssueStatus status;
        try {
            // Converts Jira's status object into the environment status; a validation failure is
            // reported with the issue id.
            status = JiraIssueStatusUtil.toEnvironmentIssueStatus(issue.getStatus());
        } catch (final DataValidationException e) {
            throw new EnvironmentIssueServiceException(String.format("could not get status for issue with id %d.", issue.getId()), e);
        }
        return status;
    }

    private Optional<CustomField> getCustomFieldByKey(final String key) {
        final CustomFieldManagerBridge customFieldManagerBridge = customFieldManagerBridgeProxy.get();
        // Resolves the type for the key, then returns the first custom field of that type by
        // scanning all custom fields in manager order. If several fields share the type, only the
        // first is used.
        final CustomFieldType customFieldType = customFieldManagerBridge.getCustomFieldType(key);
        for (final CustomField cf : customFieldManagerBridge.getCustomFields()) {
            if (customFieldType.equals(cf.getCustomFieldType())) {
                return Optional.of(cf);
            }
        }
        return Optional.empty();
    }

    /**
     * Yields empty when the field doesn't exist or the issue has no value for it, since
     * Optional.map turns a null value into empty.
     */
    private Optional<Long> extractBaselineDateMillis(final Optional<CustomField> baselineCustomField, final Issue jiraIssue) {
        // cast to date is fine as baselineCustomField can only be DateTime or DatePicker
        return baselineCustomField
                .map(cf -> (Date) jiraIssue.getCustomFieldValue(cf))
                .map(Date::getTime);
    }

    @Override
    public SimpleIssueAttributes getSimpleIssueAttributes(final long id) throws EnvironmentIssueServiceException {
        try {
            final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
            final IssueService.IssueResult issueResult = issueServiceBridgeProxy.get().getIssue(applicationUser, id);
            // An invalid result is turned into an exception that includes Jira's error messages.
            if (!issueResult.isValid()) {
                throw new EnvironmentIssueServiceException(
                        String.format("could not load issue with id %d. errorMessages=%s",
                                id, issueResult.getErrorCollection().getErrorMessages()));

            }

            return toSimpleIssueAttributes(issueResult);
        } catch (final EnvironmentIssueServiceException e) {
            throw e;
        } catch (final Exception e) {
            throw new EnvironmentIssueServiceException(
                    String.format("error while loading simple issue attributes for issue %d.", id), e);
        }
    }

    @Override
    public SimpleIssueAttributes getSimpleIssueAttributes(final String key) throws EnvironmentIssueServiceException {
        try {
            final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
            final IssueService.IssueResult issueResult = issueServiceBridgeProxy.get().getIssue(applicationUser, key);
            // Same flow as the id variant, but looks the issue up by key, and the catch-all
            // message doesn't include the key.
            if (!issueResult.isValid()) {
                throw new EnvironmentIssueServiceException(
                        String.format("could not load issue with key %s. errorMessages=%s",
                                key, issueResult.getErrorCollection().getErrorMessages()));

            }

            return toSimpleIssueAttributes(issueResult);
        } catch (final EnvironmentIssueServiceException e) {
            throw e;
        } catch (final Exception e) {
            throw new EnvironmentIssueServiceException("error while loading simple issue attributes.", e);
        }
    }

    /**
     * Unwraps the loaded issue from a Jira lookup result and converts it like search hits.
     */
    private static SimpleIssueAttributes toSimpleIssueAttributes(final IssueService.IssueResult issueResult) {
        return toSimpleIssueAttributes(issueResult.getIssue());
    }

    private static SimpleIssueAttributes toSimpleIssueAttributes(final Issue issue) {
        return new DefaultSimpleIssueAttributes(issue);
    }

    @Override
    public Optional<Long> getSubTaskParentId(final long issueId) throws EnvironmentIssueServiceException {
        try {
            final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
            final IssueService.IssueResult subTaskResult = issueServiceBridgeProxy.get().getIssue(applicationUser, issueId);
            final Issue subTask = subTaskResult.getIssue();
            return Optional.ofNullable(subTask.getParentId());
        } catch (final Exception e) {
            throw new EnvironmentIssueServiceException(String.format("could not get parent link-relation for subtask %d.", issueId), e);
        }
    }

    @Override
    public void setSubTaskParent(final long issueId, final long parentId) throws EnvironmentIssueServiceException {
        try {
            // Rejects making an issue its own parent before any lookup; that validation failure is
            // wrapped like every other exception here.
            Validation.notEqual(issueId, parentId);
            final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
            final IssueService.IssueResult subTaskResult = issueServiceBridgeProxy.get().getIssue(applicationUser, issueId);
            final IssueService.IssueResult newParentTaskResult = issueServiceBridgeProxy.get().getIssue(applicationUser, parentId);
            // The sub-task and the new parent are both loaded as the current user and handed to
            // the sub-task manager, which performs the move.
            subtaskManagerBridgeProxy.get().changeParent(subTaskResult.getIssue(), newParentTaskResult.getIssue());
        } catch (final Exception e) {
            throw new EnvironmentIssueServiceException(
                    String.format("Could change parent link-relation for subtask %d to new parentId %d.", issueId, parentId), e);
        }
    }

    @Override
    public Optional<Long> getEpicLinkId(final long issueId) throws EnvironmentIssueServiceException {
        try {
            final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
            final IssueService.IssueResult issueResult = issueServiceBridgeProxy.get().getIssue(applicationUser, issueId);
            final Issue issue = issueResult.getIssue();
            final CustomField epicLinkField = agileCustomFieldsServiceBridgeProxy.get().getCustomFields().getEpicLinkField();
            final Optional<Issue> epic = Optional.ofNullable((Issue) issue.getCustomFieldValue(epicLinkField));
            return epic.map(Issue::getId);
        } catch (final Exception e) {
            throw new EnvironmentIssueServiceException(
                    String.format("Could not find epic-story link for issue %d", issueId), e);
        }
    }

    @Override
    public Optional<Long> getDueDate(final long issueId) throws EnvironmentIssueServiceException {
        final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
        final IssueService.IssueResult issueResult = issueServiceBridgeProxy.get().getIssue(applicationUser, issueId);
        if (!issueResult.isValid()) {
            throw new EnvironmentIssueServiceException(
                    String.format("could not load issue with id %d. errorMessages=%s",
                            issueId, issueResult.getErrorCollection().getErrorMessages()));
        }
        final Issue issue = issueResult.getIssue();
        final Timestamp dueDate = issue.getDueDate();
        return Optional.ofNullable(dueDate).map(Timestamp::getTime);
    }

    @Override
    public Optional<Long> getCustomDateFieldValue(final long issueId, final long customFieldId) throws EnvironmentIssueServiceException {
        final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
        final IssueService.IssueResult issueResult = issueServiceBridgeProxy.get().getIssue(applicationUser, issueId);
        if (!issueResult.isValid()) {
            throw new EnvironmentIssueServiceException(
                    String.format("could not load issue with id %d. errorMessages=%s",
                            issueId, issueResult.getErrorCollection().getErrorMessages()));
        }

        // An unknown custom field id yields null from the manager and is reported with the id.
        final CustomField customField = customFieldManagerBridgeProxy.get().getCustomField(customFieldId);
        if (customField == null) {
            throw new EnvironmentIssueServiceException(String.format("Could not retrieve custom field %d", customFieldId));
        }

        // Only the date picker type is accepted. A field of any other type, a date-time field for
        // example, is rejected with its type name in the message.
        if (!SupportedCustomFieldType.DATEPICKER.getKey().equals(customField.getCustomFieldType().getKey())) {
            throw new EnvironmentIssueServiceException(String.format(
                    "Invalid type for custom field %d: %s", customFieldId, customField.getCustomFieldType().getName()));
        }

        final Issue issue = issueResult.getIssue();
        final Date value = (Date) customField.getValue(issue);
        return Optional.ofNullable(value).map(Date::getTime);
    }

    @Override
    public void setEpicLink(final long storyId, final long epicId) throws EnvironmentIssueServiceException {
        try {
            final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
            final IssueService.IssueResult storyResult = issueServiceBridgeProxy.get().getIssue(applicationUser, storyId);
            final IssueService.IssueResult epicResult = issueServiceBridgeProxy.get().getIssue(applicationUser, epicId);
            agileEpicLinkManagerServiceBridgeProxy.get().associateIssueWithEpic(epicResult.getIssue(), storyResult.getIssue());
        } catch (final Exception e) {
            throw new EnvironmentIssueServiceException(String.format("Could not create epic-story link. storyId=%d, epicId=%d", storyId, epicId), e);
        }
    }

    @Override
    public void removeEpicRelation(final long storyId) throws EnvironmentIssueServiceException {
        try {
            final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
            final IssueService.IssueResult storyResult = issueServiceBridgeProxy.get().getIssue(applicationUser, storyId);
            agileEpicLinkManagerServiceBridgeProxy.get().removeIssueFromEpic(storyResult.getIssue());
        } catch (final Exception e) {
            throw new EnvironmentIssueServiceException(String.format("Could not remove epic-story link. storyId=%d", storyId), e);
        }
    }

    @Override
    public boolean doesIssueExist(final String key) throws EnvironmentIssueServiceException {
        try {
            final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
            return issueServiceBridgeProxy.get().getIssue(applicationUser, key).getIssue() != null;
        } catch (final Exception e) {
            throw new EnvironmentIssueServiceException(
                    String.format("Could not check if issue with key %s exists.", key), e);
        }
    }

    @Override
    public boolean doesIssueExist(final long issueId) throws EnvironmentIssueServiceException {
        try {
            final ApplicationUser applicationUser = jiraAuthenticationContext.getLoggedInUser();
            return issueServiceBridgeProxy.get().getIssue(applicationUser, issueId).getIssue() != null;
        } catch (final Exception e) {
            throw new EnvironmentIssueServiceException(
                    String.format("Could not check if issue with id %d exists.", issueId), e);
        }
    }

    @Override
    public List<com.atlassian.rm.jpo.basics.issue.Issue> findFatIssuesByJql(
            final Query jql,
            final Optional<Integer> limit,
            final List<String> customFieldsToFetch,
            final Map<Long, Query> sourceIdToQueryMap) throws EnvironmentIssueServiceException {
        try {
            final Map<Document, Set<Long>> issueDocumentsToSourceIdsMap = getIssueDocumentsToSourceMap(jql, limit, sourceIdToQueryMap);
            return toFatIssues(issueDocumentsToSourceIdsMap, customFieldsToFetch);
        } catch (final DataValidationException e) {
            throw new EnvironmentIssueServiceException("Failed to convert JIRA issues to fat issues", e);
        } catch (final SearchException e) {
            throw new EnvironmentIssueServiceException("Failed to search issue documents for the given jql", e);
        }
    }

    @Override
    public Set<Long> getProjectIdsFromJql(final Optional<Query> jql, final long limit) throws EnvironmentIssueServiceException {
        // An absent query is rejected before the search bridge is called.
        if (jql.isEmpty()) {
            throw new EnvironmentIssueServiceException("JQL query cannot be empty when fetching project IDs.");
        }
        // Project ids come straight from the search bridge as the current user, with the given
        // limit.
        return searchServiceBridgeProxy.get().getProjectFromQuery(jiraAuthenticationContext.getLoggedInUser(), jql.get(), true, limit);
    }

    @Override
    public long getIssueCount(final Query jql) throws EnvironmentIssueServiceException {
        try {
            return searchServiceBridgeProxy.get().searchIssueCount(jiraAuthenticationContext.getLoggedInUser(), jql);
        } catch (final SearchException e) {
            throw new EnvironmentIssueServiceException("Failed to fetch issue count for the given jql", e);
        }
    }

    private Map<Document, Set<Long>> getIssueDocumentsToSourceMap(
            final Query jql,
            final Optional<Integer> limit,
            final Map<Long, Query> sourceIdToQueryMap) throws SearchException {
        // Page size is the caller's limit capped at the platform's maximum window, or the maximum
        // itself when no limit is given. With a maximum of 10000, a limit of 25000 becomes 10000,
        // a limit of 50 stays 50, and no limit gives 10000.
        final Integer maxIssues = issueSearchLimits.getSearchPlatformMaxResultWindow();
        // The page-aligned filter always starts at the first hit, so only one page of results is
        // ever fetched.
        final PagerFilter pagerFilter =
                PagerFilter.newPageAlignedFilter(0, limit.map(value -> {
                    if (value > maxIssues) {
                        LOGGER.debug("Query limit {} exceeded platform maximum {}, capping to {}",
                            value, maxIssues, maxIssues);
                        return maxIssues;  // Cap the limit
                    }
                    return value;

                }).orElse(maxIssues));
        // The source-query map is passed along so the search can report, for each hit, which of
        // those queries it matched.
        final SearchResponse searchResponse = searchServiceBridgeProxy
                .get()
                .searchIssueDocuments(jiraAuthenticationContext.getLoggedInUser(), jql, pagerFilter, sourceIdToQueryMap);
        // Each hit's matched query names are parsed back into source ids, so they must be numeric
        // strings; a hit matching sources "3" and "7" maps its document to {3, 7}.
        return searchResponse.getHits().stream()
                .collect(Collectors.toMap(
                        SearchHit::getDocument,
                        h -> h.getMatchedQueries().stream()
                                .map(Long::valueOf)
                                .collect(Collectors.toSet())));
    }

    @Override
    public List<com.atlassian.rm.jpo.basics.issue.Issue> getIssuesFromEnrichmentData(
            final Map<String, Set<String>> issueKeyToLinkMap,
            final Map<String, Map<String, Object>> issueKeyToPropertyMap,
            final Optional<Long> planId) throws EnvironmentServiceException {

        // Keys from both maps are merged, so an item with links only, properties only, or both
        // produces exactly one issue.
        final Set<String> itemKeysToConsider = new HashSet<>(issueKeyToLinkMap.keySet());
        itemKeysToConsider.addAll(issueKeyToPropertyMap.keySet());

        final List<com.atlassian.rm.jpo.basics.issue.Issue> result = new ArrayList<>();
        for (final String itemKey : itemKeysToConsider) {
            try {
                // A fresh builder per item keeps values from leaking between items; the links
                // helper and the properties helper fill different fields of the same builder.
                final DefaultIssueDescriptionBuilder issueValuesDescriptionBuilder = new DefaultIssueDescriptionBuilder();

                enrichWithIssueLinks(issueKeyToLinkMap, itemKey, issueValuesDescriptionBuilder);
                enrichWithIssueProperties(issueKeyToPropertyMap, itemKey, issueValuesDescriptionBuilder, planId);

                // The resulting issue carries only the enriched values: no sources, no number, an
                // empty originals description, and no assignments, annotations or extra lists.
                final com.atlassian.rm.jpo.basics.issue.Issue issue = new DefaultIssue(
                        itemKey,
                        new HashSet<>(),
                        Optional.empty(),
                        Optional.empty(),
                        issueValuesDescriptionBuilder.build(),
                        new DefaultIssueDescriptionBuilder().build(),
                        Collections.emptyList(),
                        Collections.emptyList(),
                        Collections.emptyList());

                result.add(issue);
            } catch (final DataValidationException e) {
                // One bad item stops the whole conversion; no partial list is returned.
                throw new EnvironmentServiceException("Failed to covert enrichment data to Issues", e);
            }
        }
        return result;
    }

    @Override
    public List<com.atlassian.rm.jpo.basics.issue.Issue> getIssuesFromCalculationData(final long planId, final Optional<Long> scenarioId) {
        try {
            // An absent calculation result for the plan and scenario gives an empty list.
            final List<com.atlassian.rm.jpo.basics.issue.Issue> issues = calculationRetrievalService
                    .getCalculationJobResult(planId, scenarioId)
                    .map(this::extractIssuesFromCalculationResult)
                    .orElse(Collections.emptyList());

            LOGGER.info("Retrieved {} issues from calculation data for planId={}, scenarioId={}",
                    issues.size(), planId, scenarioId.orElse(null));
            return issues;
        } catch (final Exception e) {
            LOGGER.error("Failed to retrieve issues from calculation data for planId={}, scenarioId={}",
                    planId, scenarioId.orElse(null), e);
            return Collections.emptyList();
        }
    }

    private List<com.atlassian.rm.jpo.basics.issue.Issue> extractIssuesFromCalculationResult(final CalculationJobResult calculationJobResult) {
        // Solutions without annotations and without assignments are skipped, giving an empty list
        // instead of issues with no data.
        return calculationJobResult.getSolution()
                .filter(this::hasAnnotationsOrAssignments)
                .map(this::processSchedulingSolution)
                .orElse(Collections.emptyList());
    }

    private boolean hasAnnotationsOrAssignments(final SchedulingSolution solution) {
        return !solution.getIssueKeyToAnnotations().isEmpty() || !solution.getIssueKeyToAssignments().isEmpty();
    }

    private List<com.atlassian.rm.jpo.basics.issue.Issue> processSchedulingSolution(final SchedulingSolution schedulingSolution) {
        final Map<String, List<IssueAnnotation>> annotationsMap = schedulingSolution.getIssueKeyToAnnotations();
        final Map<String, List<ScheduleAssignment>> assignmentsMap = schedulingSolution.getIssueKeyToAssignments();
        // Keys from both maps are merged and de-duplicated, annotation keys first. With
        // annotations for {A} and assignments for {A, B}, two issues come out: A with both kinds
        // of data, and B with assignments only.
        return Stream.concat(annotationsMap.keySet().stream(), assignmentsMap.keySet().stream())
                .distinct()
                .map(issueId -> createIssueFromAssignmentsAndAnnotations(
                        issueId,
                        assignmentsMap.getOrDefault(issueId, Collections.emptyList()).stream()
                                .map(this::convertToIssueAssignment)
                                .toList(),
                        annotationsMap.getOrDefault(issueId, Collections.emptyList())))
                .toList();
    }

    private com.atlassian.rm.jpo.basics.issue.Issue createIssueFromAssignmentsAndAnnotations(
            final String issueId,
            final List<IssueAssignment> assignments,
            final List<IssueAnnotation> annotations) {
        // The DataValidationException is rethrown unchecked because this runs inside a stream
        // lambda; getIssuesFromCalculationData then catches it and returns an empty list.
        try {
            return new DefaultIssue(
                    issueId,
                    new HashSet<>(),
                    Optional.empty(),
                    Optional.empty(),
                    new DefaultIssueDescriptionBuilder().build(),
                    new DefaultIssueDescriptionBuilder().build(),
                    assignments,
                    annotations,
                    Collections.emptyList());
        } catch (final DataValidationException e) {
            LOGGER.error("Failed to create issue from assignment for issueId={}", issueId, e);
            throw new RuntimeException("Failed to create issue from assignment", e);
        }
    }

    private IssueAssignment convertToIssueAssignment(final ScheduleAssignment scheduleAssignment) {
        // The project key must be numeric text, since it is parsed as a Long, and interval start
        // and end must be non-null because they are wrapped with Optional.of. Either failure
        // aborts the whole conversion through the outer catch.
        return new DefaultIssueAssignment(
                Optional.of(Long.valueOf(scheduleAssignment.getProjectKey())),
                scheduleAssignment.getVersionKey(),
                scheduleAssignment.getResourceKey(),
                scheduleAssignment.getTeamKey(),
                scheduleAssignment.getSkillKey(),
                scheduleAssignment.getStageKey(),
                scheduleAssignment.getSprintIndexOrKanbanDay(),
                scheduleAssignment.getWorkLoad(),
                Optional.of(scheduleAssignment.getIntervalStart()),
                Optional.of(scheduleAssignment.getIntervalEnd()));
    }

    private void enrichWithIssueLinks(
            final Map<String, Set<String>> issueKeyToLinkMap,
            final String itemKey,
            final DefaultIssueDescriptionBuilder issueValuesDescriptionBuilder) throws DataValidationException {
        // Links are set only when the map has an entry for the item, so items without one keep
        // issue links undefined rather than an empty list.
        if (issueKeyToLinkMap.containsKey(itemKey)) {
            final List<SimpleIssueLink> issueLinks = new ArrayList<>();
            for (final String issueLink : issueKeyToLinkMap.get(itemKey)) {
                // Each link is stored as a string and parsed by the translator; its item, source,
                // target and type are copied into a simple link.
                final IssueLink issueLinkFromCoreData = issueLinkEntryTranslator.issueLinkFromString(issueLink);
                final SimpleIssueLink simpleIssueLink = new DefaultSimpleIssueLink(
                        issueLinkFromCoreData.getItemKey(),
                        issueLinkFromCoreData.getSourceItemKey(),
                        issueLinkFromCoreData.getTargetItemKey(),
                        issueLinkFromCoreData.getType());
                issueLinks.add(simpleIssueLink);
            }

            issueValuesDescriptionBuilder.setIssueLinks(createDefined(issueLinks));
        }
    }

    private static void enrichWithIssueProperties(
            final Map<String, Map<String, Object>> issueKeyToPropertyMap,
            final String itemKey,
            final DefaultIssueDescriptionBuilder issueValuesDescriptionBuilder,
            final Optional<Long> planId) throws DataValidationException {
        // Items without properties leave every property field undefined. Unrecognised property
        // keys are ignored.
        if (issueKeyToPropertyMap.containsKey(itemKey)) {
            final Map<String, Object> issueProperties = issueKeyToPropertyMap.get(itemKey);
            // Values are cast to the type each property expects, so a value of another type raises
            // ClassCastException, which this method does not catch.
            for (final Map.Entry<String, Object> entry : issueProperties.entrySet()) {
                final String key = entry.getKey();
                final Object value = entry.getValue();
                if (key.equals(IssueProperty.PARENT_ID.getDescription().getIssuePropertyIndexKey())) {
                    issueValuesDescriptionBuilder.setParent(createDefined((String) value));
                } else if (key.equals(IssueProperty.TEAM_ID.getDescription().getIssuePropertyIndexKey())) {
                    issueValuesDescriptionBuilder.setTeamKey(createDefined((String) value));
                } else if (key.equals(IssueProperty.BASELINE_START.getDescription().getIssuePropertyIndexKey())) {
                    // Baselines are held as Double in the property map and converted to long for
                    // the builder.
                    issueValuesDescriptionBuilder.setBaselineStart(ValueField.convertDoubleToLong(createDefined((Double) value)));
                } else if (key.equals(IssueProperty.BASELINE_END.getDescription().getIssuePropertyIndexKey())) {
                    issueValuesDescriptionBuilder.setBaselineEnd(ValueField.convertDoubleToLong(createDefined((Double) value)));
                } else if (key.equals(IssueProperty.LATER_RELEASE.getDescription().getIssuePropertyIndexKey())) {
                    issueValuesDescriptionBuilder.setLaterRelease(createDefined((Boolean) value));
                } else if (key.equals(IssueProperty.EARLIEST_START.getDescription().getIssuePropertyIndexKey())) {
                    issueValuesDescriptionBuilder.setEarliestStart(createDefined((Long) value));
                } else if (key.equals(CollectionIssueProperty.RESOURCES.getDescription().getIssuePropertyIndexKey())) {
                    issueValuesDescriptionBuilder.setResources(createDefined((List<String>) value));
                } else if (key.equals(CollectionIssueProperty.EXCLUDE_FROM_PLAN.getDescription().getIssuePropertyIndexKey())) {
                    // Exclusion applies only to the plan being asked about: with stored ids [3, 7]
                    // and planId 7 the issue is marked excluded, with planId 4 nothing is set, and
                    // with no planId no item is ever excluded.
                    if (planId.isPresent() && (((ArrayList<Long>) value).contains(planId.get()))) {
                        issueValuesDescriptionBuilder.setExcluded(createDefined(true));
                    }
                }
            }
        }
    }

    private IssueService.IssueResult createIssue(
            final IssueInputParameters issueInputParameters,
            final ApplicationUser applicationUser) throws EnvironmentIssueCreateException {
        final IssueServiceBridge issueServiceBridge = issueServiceBridgeProxy.get();
        // Jira validation comes first; the issue is created only from a valid validation result.
        final IssueService.CreateValidationResult createValidationResult =
                issueServiceBridge.validateCreate(applicationUser, issueInputParameters);

        if (createValidationResult.isValid()) {
            return issueServiceBridge.create(applicationUser, createValidationResult);
        } else {
            // Validation errors are logged and also carried in the thrown exception.
            LOGGER.warn("Could not create issue. Validation-errors: {}",
                    createValidationResult.getErrorCollection().getErrors());
            throw new EnvironmentIssueCreateException(
                    createValidationResult.getErrorCollection().getErrorMessages(),
                    createValidationResult.getErrorCollection().getErrors());
        }
    }

    private IssueService.IssueResult createSubTask(
            final EnvironmentIssue issue,
            final IssueInputParameters issueInputParameters,
            final ApplicationUser applicationUser) throws EnvironmentIssueCreateException, CreateException {
        final IssueServiceBridge issueServiceBridge = issueServiceBridgeProxy.get();
        // Jira validates the sub-task against its parent id, which validateSubTaskParentId has
        // already checked for presence and project.
        final IssueService.CreateValidationResult createValidationResult =
                issueServiceBridge.validateSubTaskCreate(applicationUser, issue.getParentId().getValue().get(), issueInputParameters);

        if (createValidationResult.isValid()) {
            // The parent link can only be made after creation, because it needs the new sub-task
            // issue; so the parent is loaded after create and then linked to it.
            final IssueService.IssueResult creationResult = issueServiceBridge.create(applicationUser, createValidationResult);
            final IssueService.IssueResult parentTask =
                    issueServiceBridge.getIssue(applicationUser, issue.getParentId().getValue().get());
            subtaskManagerBridgeProxy.get().createSubTaskIssueLink(parentTask.getIssue(), creationResult.getIssue());
            return creationResult;
        } else {
            LOGGER.warn("Could not create sub task. Validation-errors: {}",
                    createValidationResult.getErrorCollection().getErrors());
            throw new EnvironmentIssueCreateException(
                    createValidationResult.getErrorCollection().getErrorMessages(),
                    createValidationResult.getErrorCollection().getErrors());
        }
    }

    @VisibleForTesting
    IssueInputParameters getCreateIssueInputParameters(final ApplicationUser applicationUser, final EnvironmentIssue issue) {

        // Labels are passed as action parameters when the input is built, because they are not set
        // through a setter later on.
        final Map<String, String[]> labelParameters = createLabelActionParameters(issue);
        final IssueInputParameters issueInputParameters = issueServiceBridgeProxy.get().newIssueInputParameters(labelParameters);
        // Skipping the screen check lets fields not shown on the create screen be set; missing
        // parameters take Jira's defaults.
        issueInputParameters.setSkipScreenCheck(true);
        issueInputParameters.setApplyDefaultValuesWhenParameterNotProvided(true);
        // The reporter is always the logged-in user. Create passes no excluded versions, so fix
        // versions are exactly the requested ones.
        issueInputParameters.setReporterId(applicationUser.getName());

        setDefinedInputParameters(issueInputParameters, issue, Collections.emptySet());
        return issueInputParameters;
    }

    @VisibleForTesting
    IssueInputParameters getUpdateIssueInputParameters(final EnvironmentIssue issue, final Collection<Long> relevantExcludedVersions) {
        final Map<String, String[]> labelParameters = createLabelActionParameters(issue);
        final IssueInputParameters issueInputParameters = issueServiceBridgeProxy.get().newIssueInputParameters(labelParameters);
        // Both flags are set to true, so any field not provided keeps its current value; together
        // with the isDefined checks below, only defined fields change on update.
        issueInputParameters.setRetainExistingValuesWhenParameterNotProvided(true, true);
        setDefinedInputParameters(issueInputParameters, issue, relevantExcludedVersions);
        return issueInputParameters;
    }

    private Map<String, String[]> createLabelActionParameters(final EnvironmentIssue issue) {
        // Returns null when labels are undefined, which leaves labels untouched. Defined labels
        // map the label field id to an array, so ["a", "b"] gives two entries, and a defined but
        // empty value gives an empty array that clears the labels.
        Map<String, String[]> actionParameters = null;
        if (issue.getLabels().isDefined()) {
            final String[] labelArray = issue.getLabels().getValue()
                    .map(list -> list.toArray(new String[0]))
                    .orElse(new String[0]);
            actionParameters = new HashMap<>();
            actionParameters.put(SystemSearchConstants.forLabels().getFieldId(), labelArray);
        }
        return actionParameters;
    }

    void setDefinedInputParameters(
            final IssueInputParameters issueInputParameters,
            final EnvironmentIssue issue,
            final Collection<Long> relevantExcludedVersions) {
        // Repeated here because this method is also callable on its own, outside the create and
        // update builders.
        issueInputParameters.setSkipScreenCheck(true);
        // Each field is copied only when its ValueField is defined. For summary, description,
        // priority, due date and the custom values, defined but empty becomes null, which clears
        // the field. Project, type and status use get(), so for these a defined value must also be
        // present.
        if (issue.getProjectId().isDefined()) {
            issueInputParameters.setProjectId(issue.getProjectId().getValue().get());
        }
        if (issue.getComponents().isDefined()) {
            final Long[] componentsIdsToSet = issue.getComponents().getValue()
                    .map(list -> list.toArray(new Long[0]))
                    .orElse(new Long[0]);
            issueInputParameters.setComponentIds(componentsIdsToSet);
        }
        if (issue.getTypeId().isDefined()) {
            issueInputParameters.setIssueTypeId(String.valueOf(issue.getTypeId().getValue().get()));
        }
        if (issue.getSummary().isDefined()) {
            issueInputParameters.setSummary(issue.getSummary().getValue().orElse(null));
        }
        if (issue.getDescription().isDefined()) {
            issueInputParameters.setDescription(issue.getDescription().getValue().orElse(null));
        }
        if (issue.getPriorityId().isDefined()) {
            issueInputParameters.setPriorityId(issue.getPriorityId().getValue().orElse(null));
        }
        if (issue.getStatusId().isDefined()) {
            issueInputParameters.setStatusId(issue.getStatusId().getValue().get());
        }
        // Estimates are converted to Jira's text format. When both are defined they are set
        // together; when only one is defined only that one is set, so setting the remaining
        // estimate alone leaves the original estimate as it is.
        if (issue.getTimeEstimate().isDefined() || issue.getOriginalTimeEstimate().isDefined()) {
            final String originalEstimate = issue.getOriginalTimeEstimate().getValue().map(JiraTimeEstimateConverter::convertToJiraFormat).orElse(null);
            final String remainingEstimate = issue.getTimeEstimate().getValue().map(JiraTimeEstimateConverter::convertToJiraFormat).orElse(null);
            if (issue.getTimeEstimate().isDefined() && issue.getOriginalTimeEstimate().isDefined()) {
                issueInputParameters.setOriginalAndRemainingEstimate(originalEstimate, remainingEstimate);
            } else if (issue.getTimeEstimate().isDefined()) {
                issueInputParameters.setRemainingEstimate(remainingEstimate);
            } else if (issue.getOriginalTimeEstimate().isDefined()) {
                issueInputParameters.setOriginalEstimate(originalEstimate);
            }
        }
        if (issue.getDueDate().isDefined()) {
            // The due date in epoch milliseconds is formatted as a date-picker string by the
            // injected transform.
            issueInputParameters.setDueDate(issue.getDueDate().getValue().map(this::getJiraDateString).orElse(null));
        }

        if (issue.getFixVersions().isDefined()) {
            final List<String> fixVersions = issue.getFixVersions().getValue()
                    .map(list -> list).orElse(Collections.emptyList());

            // Requested fix versions are combined with the relevant excluded versions worked out
            // in updateIssue; on create that set is empty.
            issueInputParameters.setFixVersionIds(
                    JiraIssueVersionUtil.combineRelevantVersions(relevantExcludedVersions, fixVersions));
        }

        // When an epic label field exists, it is given the summary whenever the summary is
        // defined.
        if (issue.getSummary().isDefined() && customFieldService.getEpicLabelCustomFieldIdAsLong().isPresent()) {
            issueInputParameters.addCustomFieldValue(customFieldService.getEpicLabelCustomFieldIdAsLong().get(),
                    new String[]{issue.getSummary().getValue().orElse(null)});
        }
        if (issue.getStoryPoints().isDefined() && customFieldService.getStoryPointFieldIdAsLong().isPresent()) {
            // Story points are written as a localized number string, since IssueInputParameters
            // takes text values.
            final String storyPointsFieldValue = issue.getStoryPoints().getValue()
                    .map(numberTransformer::getLocalizedString).orElse(null);
            issueInputParameters.addCustomFieldValue(customFieldService.getStoryPointFieldIdAsLong().get(), new String[]{storyPointsFieldValue});
        }
        // Sprint, team and parent custom fields are written only when the feature service reports
        // validator support for custom fields.
        if (environmentFeatureService.isValidatorSupportCustomField()) {
            if (issue.getSprintId().isDefined()) {
                final Optional<Long> SprintFieldId = customFieldService.getSprintsFieldId();
                if (SprintFieldId.isPresent()) {
                    issueInputParameters.addCustomFieldValue(SprintFieldId.get(),
                            new String[]{issue.getSprintId().getValue().orElse(null)});
                }
            }
            if (issue.getTeamKey().isDefined()) {
                // The team field id is found by its custom field type key and the team key is
                // written as text.
                final Long teamFieldId = customFieldService.getCustomFieldIdAsLongByTypeKey("com.atlassian.teams:rm-teams-custom-field-team");
                issueInputParameters.addCustomFieldValue(teamFieldId, new String[]{issue.getTeamKey().getValue().orElse(null)});
            }
            // The parent field stores the parent's key, not its id, so the parent is loaded as the
            // current user; if it can't be loaded, the parent field is left out without an error.
            if (issue.getParentId().isDefined() && issue.getParentId().getValue().isPresent()) {
                final Long parentFieldId =
                        customFieldService.getCustomFieldIdAsLongByTypeKey("com.atlassian.jpo:jpo-custom-field-parent");
                final ApplicationUser loggedInUser = jiraAuthenticationContext.getLoggedInUser();
                final IssueService.IssueResult issueParent = issueServiceBridgeProxy.get()
                        .getIssue(loggedInUser, issue.getParentId().getValue().get());
                if (issueParent.getIssue() != null) {
                    final String parentKey = issueParent.getIssue().getKey();
                    issueInputParameters.addCustomFieldValue(parentFieldId, new String[]{parentKey});
                }
            }

        }

        // Generic custom fields are written last by numeric field id; a field without values is
        // written with null values.
        if (!issue.getCustomFields().isEmpty()) {
            for (final GenericCustomField customField : issue.getCustomFields()) {
                issueInputParameters.addCustomFieldValue(Long.valueOf(customField.getCustomFieldId()), customField.getValues().orElse(null));
            }
        }
    }

    private void validateSubTaskParentId(final EnvironmentIssue issue) throws
            NoParentForSubtaskException, SubtaskInWrongProjectException {
        // A sub-task needs a defined, present parent id; otherwise the create fails before Jira is
        // called.
        if (issue.getParentId().isDefined() && issue.getParentId().getValue().isPresent()) {

            final IssueService.IssueResult parentIssue = issueServiceBridgeProxy.get()
                    .getIssue(jiraAuthenticationContext.getLoggedInUser(), issue.getParentId().getValue().get());
            // The parent must still exist, or be visible to the current user, when the sub-task is
            // created.
            if (parentIssue.getIssue() == null) {
                throw new NoParentForSubtaskException(
                        String.format("parent issue %d does not exist any more.", issue.getParentId().getValue().get()));
            }
            // The sub-task's project must be present and equal to the parent's project; a sub-task
            // with no project id is treated as being in the wrong project.
            if (issue.getProjectId().getValue().isPresent() &&
                    issue.getProjectId().getValue().get().equals(parentIssue.getIssue().getProjectId())) {
                return;
            } else {
                throw new SubtaskInWrongProjectException();
            }
        } else {
            throw new NoParentForSubtaskException(String.format("no parent defined for subtask %s", issue.getId()));
        }
    }

    private String getJiraDateString(final long timeInMillis) {
        return jiraDatePickerTransformFunction.apply(timeInMillis);
    }

    private Query translateJql(final String jql) throws EnvironmentIssueServiceException {
        final SearchService.ParseResult parseResult = searchServiceBridgeProxy.get()
                .parseQuery(jiraAuthenticationContext.getLoggedInUser(), jql);
        if (!parseResult.isValid()) {
            // All parser errors are joined with ";", so errors "a" and "b" give the message
            // "Invalid JQL: a;b".
            final String joinedText = parseResult.getErrors().getErrorMessages().stream()
                    .collect(Collectors.joining(";"));
            throw new EnvironmentIssueServiceException(String.format(
                    "Invalid JQL: %s", joinedText));
        }
        return parseResult.getQuery();
    }

    private List<com.atlassian.rm.jpo.basics.issue.Issue> toFatIssues(
            final Map<Document, Set<Long>> issueDocumentsToSourceIdsMap,
            final List<String> customFields) throws EnvironmentIssueServiceException, DataValidationException {

        // Names such as "customfield_10010" become field id 10010; ids with no such field give
        // null and are dropped, while a name that isn't numeric after the prefix throws from
        // parseCustomFieldId.
        final List<CustomField> customFieldToFetch = customFields.stream()
                .map(customFieldName -> customFieldManagerBridgeProxy.get()
                        .getCustomField(parseCustomFieldId(customFieldName))).filter(Objects::nonNull).toList();

        // The sprint loader and the completed-status set are built once and shared by every issue
        // in this batch.
        final SprintLoadingService sprintLoadingService = sprintLoadingFactory.createCacheAwareSprintLoadingService();
        final Set<Long> completedStatusIds = new HashSet<>(statusService.getCompletedStatuses());

        final Map<String, Issue> issueDocumentMap = new HashMap<>();
        // Output order follows the key set of the document map, which need not match the order of
        // the search hits.
        final List<Document> documents = issueDocumentsToSourceIdsMap.keySet().stream().toList();
        // Each document is turned into an Issue by the issue factory and keyed by its issue_id
        // string. Documents without one all land under DEFAULT, the later ones overwriting the
        // earlier.
        documents.forEach(document1 -> issueDocumentMap.put(document1.getString("issue_id").orElse(DEFAULT), issueFactory.getIssue(document1))
        );
        // Assignees for the whole batch are fetched in one lookup before any issue is built.
        final Map<String, User> assignees = getAssignees(issueDocumentMap.values());

        final List<com.atlassian.rm.jpo.basics.issue.Issue> issues = new ArrayList<>();
        for (final Document document : documents) {
            final Issue jiraIssue = issueDocumentMap.get(document.getString("issue_id").orElse(DEFAULT));
            // Each document is looked up again by its issue_id to get the Issue built above, while
            // its source ids come from the document itself.
            final Set<Long> issueSourcesForIssue = issueDocumentsToSourceIdsMap.get(document);
            issues.add(createFatIssue(jiraIssue, assignees, issueSourcesForIssue, document, customFieldToFetch,
                    sprintLoadingService, completedStatusIds));
        }

        return issues;
    }

    private com.atlassian.rm.jpo.basics.issue.Issue createFatIssue(
            final Issue jiraIssue,
            final Map<String, User> assignees,
            final Set<Long> issueSources,
            final Document issueDocument,
            final List<CustomField> customFieldsToFetch,
            final SprintLoadingService sprintLoadingService,
            final Set<Long> completedStatusSet) throws EnvironmentIssueServiceException, DataValidationException {

        // The assignee becomes a Jira user id, or the literal "unassigned" when none is found.
        final String assignedUser = getAssigneeUsername(jiraIssue, assignees);
        final IssueDescription issueDescription;

        try {
            issueDescription = buildIssueDescription(jiraIssue, assignedUser, issueDocument,
                    customFieldsToFetch, sprintLoadingService, completedStatusSet);
        } catch (final DataValidationException e) {
            // Errors from building the description are wrapped with the issue key.
            throw new EnvironmentIssueServiceException("Failed to build issue description for issue " + jiraIssue.getKey(), e);
        }

        // Originals are left empty for search results; only current values are filled.
        final IssueDescription issueDescriptionOriginals = new DefaultIssueDescriptionBuilder().build();

        // The planning issue id is the Jira numeric id as a string; the number is optional because
        // getNumber may be null.
        return new DefaultIssue(
                String.valueOf(jiraIssue.getId()),
                issueSources,
                Optional.ofNullable(jiraIssue.getNumber()),
                Optional.empty(),
                issueDescription,
                issueDescriptionOriginals,
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList());
    }

    private String getAssigneeUsername(final Issue jiraIssue, final Map<String, User> assignees)
            throws EnvironmentIssueServiceException {
        try {
            // A user-conversion failure is wrapped once more with a message about the username.
            return getAssigneeJiraUser(jiraIssue, assignees)
                    .map(JiraUser::getJiraUserId)
                    .orElse("unassigned");
        } catch (final EnvironmentIssueServiceException e) {
            throw new EnvironmentIssueServiceException("Failed to get assignee username", e);
        }
    }

    // builds the issue description from the Jira issue and its index document
    @SuppressWarnings("checkstyle:MethodLength")
    private IssueDescription buildIssueDescription(
            final Issue jiraIssue,
            final String assignedUser,
            final Document issueDocument,
            final List<CustomField> customFieldsToFetch,
            final SprintLoadingService sprintLoadingService,
            final Set<Long> completedStatusSet) throws DataValidationException {
        final String issueKey = jiraIssue.getKey();
        // Type, project, status, created, assignee and summary are always set, so the issue's
        // status and created date must be non-null here.
        final DefaultIssueDescriptionBuilder builder = new DefaultIssueDescriptionBuilder()
                .setTypeId(createDefined(Long.valueOf(jiraIssue.getIssueTypeId())))
                .setProjectId(createDefined(jiraIssue.getProjectId()))
                .setStatus(createDefined(jiraIssue.getStatus().getId()))
                .setCreated(createDefined(jiraIssue.getCreated().getTime()))
                .setAssignee(createDefined(assignedUser))
                .setSummary(createDefined(jiraIssue.getSummary()));

        // Each remaining setter leaves its field undefined when the source is null, empty or
        // missing, and reports validation errors with the field name and issue key. Some fields,
        // such as rank, due date, parent fallback, story points and sprint, come from the index
        // document instead of the Issue object.
        setPriority(builder, jiraIssue.getPriority(), issueKey);
        setLexoRank(builder, issueDocument, issueKey);
        setParent(builder, jiraIssue.getParentId(), issueDocument, issueKey);
        setEstimate(builder, jiraIssue.getEstimate(), issueKey);
        setDescription(builder, jiraIssue.getDescription(), issueKey);
        setTimeSpent(builder, jiraIssue.getTimeSpent(), issueKey);
        setDueDate(builder, issueDocument, issueKey);
        setComponents(builder, jiraIssue.getComponents(), issueKey);
        setFixVersions(builder, jiraIssue.getFixVersions(), issueKey);
        setLabels(builder, jiraIssue.getLabels(), issueKey);
        setOriginalTimeEstimate(builder, jiraIssue.getOriginalEstimate(), issueKey);
        setCustomFields(builder, issueDocument, customFieldsToFetch, issueKey);
        setStoryPointsField(builder, issueDocument, issueKey);
        setOriginalStoryPointsField(builder, issueDocument, issueKey);
        setSprintField(builder, issueDocument, sprintLoadingService, completedStatusSet, issueKey);
        return builder.build();
    }

    private void setLexoRank(final DefaultIssueDescriptionBuilder builder, final Document issueDocument, final String issueKey)
            throws DataValidationException {
        // The rank field name may itself be unknown, and the document may lack the field; both
        // cases give an empty rank.
        final Optional<String> rank = issueFieldNaming.get().getLexoRankFieldName()
                .map(issueDocument::getString)
                .flatMap(Function.identity());

        // A missing rank is only logged as a warning; the issue is still built with its rank
        // undefined.
        if (rank.isEmpty()) {
            LOGGER.warn("LexoRank field is missing for issue: {}", issueKey);
            return;
        }

        String rankStr = rank.get();
        // Ranks indexed with a "$" separator are cut to their last segment before being stored.
        if (rankStr.contains(CONCATENATION_CHAR)) {
            rankStr = parseConcatenatedLexoRank(rankStr);
        }
        builder.setLexoRank(createDefined(rankStr));
    }

    private static String parseConcatenatedLexoRank(final String concatenatedLexoRank) {
        // For "1$0|abc:" the last "$" is at index 1, so the result is "0|abc:".
        final int lastIndex = concatenatedLexoRank.lastIndexOf(CONCATENATION_CHAR);
        return concatenatedLexoRank.substring(lastIndex + 1);
    }

    private void setParent(final DefaultIssueDescriptionBuilder builder, final Long parentId, final Document issueDocument, final String issueKey)
            throws DataValidationException {
        // A sub-task parent id takes precedence; the epic link from the document is used only for
        // issues without one.
        if (parentId != null) {
            setFieldSafely(() -> builder.setParent(createDefined(String.valueOf(parentId))), "parent", issueKey);
        } else {
            final Optional<String> epicLink = issueFieldNaming
                    .get().getEpicLinkFieldName().map(issueDocument::getString)
                    .flatMap(Function.identity());
            // An epic link equal to "-1" means no epic, so the parent stays undefined.
            if (epicLink.isPresent() &&
                    !epicLink.get().equals(String.valueOf(DEFAULT_STATUS))) {
                builder.setParent(createDefined(epicLink));
            }
        }
    }

    private void setEstimate(final DefaultIssueDescriptionBuilder builder, final Long estimate, final String issueKey)
            throws DataValidationException {
        if (estimate != null) {
            setFieldSafely(() -> builder.setTimeEstimate(createDefined(estimate)), "estimate", issueKey);
        }
    }

    private void setPriority(final DefaultIssueDescriptionBuilder builder, final Priority priority,
                             final String issueKey) throws DataValidationException {
        if (priority != null) {
            setFieldSafely(() -> builder.setPriority(createDefined(priority.getId())), "priority", issueKey);
        }
    }

    private void setDescription(final DefaultIssueDescriptionBuilder builder, final String description, final String issueKey)
            throws DataValidationException {
        if (description != null) {
            setFieldSafely(() -> builder.setDescription(createDefined(description)), "description", issueKey);
        }
    }

    private void setTimeSpent(final DefaultIssueDescriptionBuilder builder, final Long timeSpent, final String issueKey)
            throws DataValidationException {
        if (timeSpent != null) {
            setFieldSafely(() -> builder.setTimeSpent(createDefined(timeSpent)), "timeSpent", issueKey);
        }
    }

    private void setDueDate(final DefaultIssueDescriptionBuilder builder, final Document issueDocument, final String issueKey)
            throws DataValidationException {
        // The due date is read as a number from the "duedate" document field and stored as a long.
        final Long dueDate = issueDocument.getNumber("duedate").map(Number::longValue).orElse(null);
        if (dueDate != null) {
            setFieldSafely(() -> builder.setDueDate(createDefined(dueDate)), "dueDate", issueKey);
        }
    }

    private void setComponents(final DefaultIssueDescriptionBuilder builder, final Collection<ProjectComponent> components, final String issueKey)
            throws DataValidationException {
        // An empty component list is not set, so the field stays undefined instead of holding an
        // empty list.
        if (components != null && !components.isEmpty()) {
            final List<Long> componentIds = components.stream().map(ProjectComponent::getId).toList();
            setFieldSafely(() -> builder.setComponents(createDefined(componentIds)), "components", issueKey);
        }
    }

    private void setFixVersions(final DefaultIssueDescriptionBuilder builder, final Collection<Version> fixVersions, final String issueKey)
            throws DataValidationException {
        if (fixVersions != null) {
            // Archived versions are left out and ids are stored as strings. Versions 10 (archived)
            // and 11 give ["11"]; if every version is archived, the field stays undefined.
            final List<String> versionNames = fixVersions.stream().filter(version -> !version.isArchived()).map(Version::getId)
                    .map(String::valueOf).toList();
            if (!versionNames.isEmpty()) {
                setFieldSafely(() -> builder.setFixVersions(createDefined(versionNames)), "fixVersions", issueKey);
            }
        }
    }

    private void setLabels(final DefaultIssueDescriptionBuilder builder, final Set<Label> labels, final String issueKey)
            throws DataValidationException {
        if (labels != null && !labels.isEmpty()) {
            // Labels are stored by their text; an empty set leaves the field undefined.
            final List<String> labelNames = labels.stream().map(Label::getLabel).toList();
            setFieldSafely(() -> builder.setLabels(createDefined(labelNames)), "labels", issueKey);
        }
    }

    private void setOriginalTimeEstimate(final DefaultIssueDescriptionBuilder builder, final Long originalTimeEstimate, final String issueKey)
            throws DataValidationException {
        if (originalTimeEstimate != null) {
            setFieldSafely(() -> builder.setOriginalTimeEstimate(createDefined(originalTimeEstimate)), "originalTimeEstimate", issueKey);
        }
    }

    private Long parseCustomFieldId(final String fieldName) {
        try {
            // The "customfield_" prefix is removed if present, so "customfield_10010" and "10010"
            // both give 10010. A name like "summary" throws an unchecked exception that ends the
            // whole toFatIssues call.
            return Long.parseLong(StringUtils.removeStart(fieldName, "customfield_"));
        } catch (final NumberFormatException e) {
            LOGGER.info(String.format("Invalid fieldname %s.", fieldName));
            throw new RuntimeException(e);
        }
    }

    private void setCustomFields(final DefaultIssueDescriptionBuilder builder, final Document issueDocument,
                                 final List<CustomField> customFieldsToFetch, final String issueKey) throws DataValidationException {
        // All custom fields are set in one guarded step, so one validation error reports the
        // "customFields" field for this issue.
        setFieldSafely(() -> extractUserDefinedCustomFieldByType(customFieldsToFetch, builder, issueDocument), "customFields", issueKey);
    }

    private void setStoryPointsField(final DefaultIssueDescriptionBuilder builder, final Document issueDocument, final String issueKey)
            throws DataValidationException {
        // Story points are indexed as text and parsed as double; text that can't be parsed throws
        // NumberFormatException, which is not caught here.
        final Optional<Double> storyPointsValue = issueFieldNaming.get().getStoryPointsEstimateFieldName()
                .map(issueDocument::getString)
                .flatMap(Function.identity())
                .map(Double::parseDouble);

        if (storyPointsValue.isPresent()) {
            setFieldSafely(() -> builder.setStoryPoints(createDefined(storyPointsValue)), "storyPoints", issueKey);
        }
    }

    private void setOriginalStoryPointsField(final DefaultIssueDescriptionBuilder builder, final Document issueDocument, final String issueKey)
            throws DataValidationException {
        // Unlike the other names, the original story points field name is always given, so only
        // the document's value may be missing.
        final String fieldName = issueFieldNaming.get().getOriginalStoryPointsFieldName();
        final Optional<Double> originalStoryPointsValue = issueDocument.getString(fieldName)
                .map(Double::parseDouble);

        if (originalStoryPointsValue.isPresent()) {
            setFieldSafely(() -> builder.setOriginalStoryPoints(createDefined(originalStoryPointsValue)), "originalStoryPoints", issueKey);
        }
    }

    private void setSprintField(final DefaultIssueDescriptionBuilder builder, final Document issueDocument,
                                final SprintLoadingService sprintLoadingService, final Set<Long> completedStatusSet,
                                final String issueKey) throws DataValidationException {
        // The sprint field may hold several sprint values, all of which are read as strings.
        final Optional<List<String>> sprintValues = issueFieldNaming.get().getSprintFieldName()
                .map(issueDocument::getStrings);

        // The issue counts as closed when its indexed status id is in the completed set; a missing
        // status means not closed.
        final boolean isIssueClosed = issueDocument.getString(issueFieldNaming.get().getIssueStatusFieldName())
                .map(Long::parseLong)
                .filter(completedStatusSet::contains)
                .isPresent();

        if (sprintValues.isPresent()) {
            final List<String> possibleSprintValues = sprintValues.get();
            setFieldSafely(() -> builder.setSprint(
                            findCompatibleSprint(possibleSprintValues, isIssueClosed, sprintLoadingService)), "sprint", issueKey);
        }
    }

    private ValueField<String> findCompatibleSprint(
            final List<String> possibleSprintValues,
            final boolean isIssueClosed,
            final SprintLoadingService sprintLoadingService) throws DataValidationException {
        // Returns the first sprint value that fits, in document order: any first value for a
        // closed issue, otherwise the first active or future sprint. For values ["5", "9"], where
        // 5 is closed and 9 is active, an open issue gets "9" and a closed issue gets "5"; an open
        // issue with no active or future sprint gets undefined.
        for (final String sprintValue : possibleSprintValues) {
            if (isIssueClosed || sprintLoadingService.tryIsActiveOrFuture(sprintValue)) {
                return createDefined(sprintValue);
            }
        }
        return createUndefined();
    }

    private void extractUserDefinedCustomFieldByType(
            final List<CustomField> customFields,
            final DefaultIssueDescriptionBuilder builder,
            final Document issueDocument) throws DataValidationException {
        final List<IssueCustomField> result = new ArrayList<>();

        for (final CustomField customField : customFields) {
            // Each field is read by its id from the document and decoded by type key; for types
            // not listed here nothing is set, and such fields are dropped by the hasValue check.
            final String customFieldType = customField.getCustomFieldType().getKey();
            final DefaultIssueCustomFieldBuilder customFieldBuilder =
                    DefaultIssueCustomFieldBuilder.builder(customField.getIdAsLong());
            if (SupportedCustomFieldType.DATEPICKER.getKey().equals(customFieldType)) {
                // Date picker values are indexed as numeric text and parsed to a long; date-time
                // values go through the index utility instead.
                final Optional<String> dateStringOptional = issueDocument.getString(customField.getId());
                customFieldBuilder.setLongValue(dateStringOptional.map(Long::parseLong));
            } else if (SupportedCustomFieldType.DATETIMEPICKER.getKey().equals(customFieldType)) {
                final Optional<String> dateTimeStringOptional = issueDocument.getString(customField.getId());
                customFieldBuilder.setLongValue(dateTimeStringOptional
                        .map(indexUtilsProxy::getMillisFromLuceneDateTime));
            } else if (SupportedCustomFieldType.NUMBER.getKey().equals(customFieldType)) {
                customFieldBuilder.setDoubleValue(extractDecimalValueFromDocument(issueDocument, customField));
            } else if (SupportedCustomFieldType.MULTI_SELECT.getKey().equals(customFieldType) ||
                    SupportedCustomFieldType.CHECKBOXES.getKey().equals(customFieldType) ||
                    SupportedCustomFieldType.LABELS.getKey().equals(customFieldType)) {
                // Multi-value types are read with getStrings and always wrapped as present, even
                // when the list is empty.
                customFieldBuilder.setMultiStringValue(Optional.of(issueDocument.getStrings(customField.getId())));
            } else if (SupportedCustomFieldType.RADIO_BUTTONS.getKey().equals(customFieldType)) {
                customFieldBuilder.setStringValue(issueDocument.getString(customField.getId()));
            } else if (SupportedCustomFieldType.SINGLE_SELECT.getKey().equals(customFieldType)) {
                customFieldBuilder.setStringValue(issueDocument.getString(customField.getId()));
            } else if (SupportedCustomFieldType.TEXTFIELD.getKey().equals(customFieldType) ||
                    SupportedCustomFieldType.USERPICKER.getKey().equals(customFieldType) ||
                    SupportedCustomFieldType.URL.getKey().equals(customFieldType)) {
                customFieldBuilder.setStringValue(issueDocument.getString(customField.getId()));
            } else if (SupportedCustomFieldType.TEXTAREA.getKey().equals(customFieldType)) {
                customFieldBuilder.setTextValue(issueDocument.getString(customField.getId()));
            }

            final IssueCustomField issueCustomField = customFieldBuilder.build();
            // Only fields that ended up with a value are kept, so the result lists just the fields
            // this issue actually has.
            if (issueCustomField.hasValue()) {
                result.add(customFieldBuilder.build());
            }
        }

        // The list always replaces the builder's custom fields, even when it is empty.
        builder.setCustomFields(result);
    }

    private Optional<Double> extractDecimalValueFromDocument(final Document issueDocument, final CustomField customField) {
        // Text is trimmed before parsing, so " 3.5 " gives 3.5. Text like "abc" is logged and
        // gives empty, because returning null from map makes the Optional empty.
        return issueDocument.getString(customField.getId())
                .map(doubleString -> {
                    try {
                        return Double.parseDouble(doubleString.trim());
                    } catch (final NumberFormatException e) {
                        LOGGER.warn("Failed to parse double value from document", e);
                        return null;
                    }
                });
    }

    /**
     * Lets builder setters that throw the checked DataValidationException be passed as lambdas,
     * which the standard Runnable can't do.
     */
    @FunctionalInterface
    private interface FieldSetter {
        void set() throws DataValidationException;
    }

    // Validation exception catching for set fields
    private void setFieldSafely(final FieldSetter setterOperation, final String fieldName, final String issueKey)
            throws DataValidationException {
        try {
            setterOperation.set();
        } catch (final DataValidationException e) {
            // The new exception's message names the field and the issue key, for example "Failed
            // to set labels field for issue PRJ-1: ...". Only the message of the original
            // exception is carried over, not the exception as its cause.
            throw new DataValidationException("Failed to set " + fieldName + " field for issue " + issueKey + ": " + e.getMessage());
        }
    }

}
