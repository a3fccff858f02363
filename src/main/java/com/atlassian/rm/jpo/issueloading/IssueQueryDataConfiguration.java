/*
 * Mutable, chainable settings for what an issue query loads and which issues it keeps. They cover
 * permission and project limits; version, scenario, enrichment and calculation data; completed,
 * excluded and deleted issues; a result limit; issue type narrowing; parent and dependency
 * completion; and extra index fields. Each setter stores its value and returns this, so calls
 * chain. Subclasses can start from an existing configuration through the protected copy
 * constructor.
 */
package com.atlassian.rm.jpo.issueloading;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class IssueQueryDataConfiguration
{
    /**
     * All boolean flags start false except includeScenarioData and includeEnrichmentData, which
     * start true. Every Optional starts empty, and the field set starts empty.
     */
    private boolean ignorePermissions;
    private boolean ignoreProjectLimit;
    private boolean includeAllVersions;
    /**
     * True by default, so a caller who does not want this data must switch it off explicitly; the
     * same holds for includeEnrichmentData.
     */
    private boolean includeScenarioData = true;
    private boolean includeEnrichmentData = true;
    private boolean includeCalculationData;
    private boolean includeCompleted;
    private Optional<Long> includeCompletedSince = Optional.empty();
    private Optional<Boolean> includeCompletedActiveSprints = Optional.empty();
    private boolean includeExcluded;
    private boolean includeDeleted;
    private boolean scenarioOnly;
    /**
     * Stored without any range check, so zero or negative values pass through unchanged.
     */
    private Optional<Integer> limit = Optional.empty();
    private boolean forceFullQueryInFirstPass;
    private Optional<Set<Long>> mustMatchIssueTypes = Optional.empty();
    private boolean performParentCompletion;
    private boolean performDependencyCompletion;
    /**
     * Copied into a new HashSet by the setter and by the copy constructor, but the getter hands
     * out this live set.
     */
    private Set<String> explicitlyIncludedFields = new HashSet<>();

    /**
     * Starts from the defaults set in the field initialisers.
     */
    public IssueQueryDataConfiguration()
    {
    }

    /**
     * Copies every field. A field added to the class must be added here too, or copies silently
     * reset it to its default. Optional values and the set inside mustMatchIssueTypes are shared
     * with other, while explicitlyIncludedFields gets its own HashSet, so adding to one copy's
     * fields leaves the other alone. Passing null throws NullPointerException.
     */
    protected IssueQueryDataConfiguration(final IssueQueryDataConfiguration other)
    {
        ignorePermissions = other.ignorePermissions;
        ignoreProjectLimit = other.ignoreProjectLimit;
        includeAllVersions = other.includeAllVersions;
        includeScenarioData = other.includeScenarioData;
        includeEnrichmentData = other.includeEnrichmentData;
        includeCalculationData = other.includeCalculationData;
        includeCompleted = other.includeCompleted;
        includeCompletedSince = other.includeCompletedSince;
        includeCompletedActiveSprints = other.includeCompletedActiveSprints;
        includeExcluded = other.includeExcluded;
        includeDeleted = other.includeDeleted;
        scenarioOnly = other.scenarioOnly;
        limit = other.limit;
        forceFullQueryInFirstPass = other.forceFullQueryInFirstPass;
        mustMatchIssueTypes = other.mustMatchIssueTypes;
        performParentCompletion = other.performParentCompletion;
        performDependencyCompletion = other.performDependencyCompletion;
        explicitlyIncludedFields = new HashSet<>(other.explicitlyIncludedFields);
    }

    public boolean getIgnorePermissions()
    {
        return ignorePermissions;
    }

    /**
     * Example chain: new
     * IssueQueryDataConfiguration().setIncludeCompleted(true).setLimit(Optional.of(100)) gives
     * includeCompleted true, limit 100, and the defaults for everything else.
     */
    public IssueQueryDataConfiguration setIgnorePermissions(final boolean ignorePermissions)
    {
        this.ignorePermissions = ignorePermissions;
        return this;
    }

    public boolean getIgnoreProjectLimit()
    {
        return ignoreProjectLimit;
    }

    public IssueQueryDataConfiguration setIgnoreProjectLimit(final boolean ignoreProjectLimit)
    {
        this.ignoreProjectLimit = ignoreProjectLimit;
        return this;
    }

    public boolean getIncludeAllVersions()
    {
        return includeAllVersions;
    }

    public IssueQueryDataConfiguration setIncludeAllVersions(final boolean includeAllVersions)
    {
        this.includeAllVersions = includeAllVersions;
        return this;
    }

    public boolean getIncludeScenarioData()
    {
        return includeScenarioData;
    }

    public IssueQueryDataConfiguration setIncludeScenarioData(final boolean includeScenarioData)
    {
        this.includeScenarioData = includeScenarioData;
        return this;
    }

    public boolean getIncludeEnrichmentData()
    {
        return includeEnrichmentData;
    }

    public IssueQueryDataConfiguration setIncludeEnrichmentData(final boolean includeEnrichmentData)
    {
        this.includeEnrichmentData = includeEnrichmentData;
        return this;
    }

    public boolean getIncludeCalculationData()
    {
        return includeCalculationData;
    }

    public IssueQueryDataConfiguration setIncludeCalculationData(final boolean includeCalculationData)
    {
        this.includeCalculationData = includeCalculationData;
        return this;
    }

    public boolean getIncludeCompleted()
    {
        return includeCompleted;
    }

    public IssueQueryDataConfiguration setIncludeCompleted(final boolean includeCompleted)
    {
        this.includeCompleted = includeCompleted;
        return this;
    }

    public Optional<Long> getIncludeCompletedSince()
    {
        return includeCompletedSince;
    }

    /**
     * Setters store what they are given, including null, so passing null instead of
     * Optional.empty() makes the matching getter return null.
     */
    public IssueQueryDataConfiguration setIncludeCompletedSince(final Optional<Long> includeCompletedSince)
    {
        this.includeCompletedSince = includeCompletedSince;
        return this;
    }

    public Optional<Boolean> getIncludeCompletedActiveSprints()
    {
        return includeCompletedActiveSprints;
    }

    public IssueQueryDataConfiguration setIncludeCompletedActiveSprints(final Optional<Boolean> includeCompletedActiveSprints)
    {
        this.includeCompletedActiveSprints = includeCompletedActiveSprints;
        return this;
    }

    public boolean getIncludeExcluded()
    {
        return includeExcluded;
    }

    public IssueQueryDataConfiguration setIncludeExcluded(final boolean includeExcluded)
    {
        this.includeExcluded = includeExcluded;
        return this;
    }

    public boolean getIncludeDeleted()
    {
        return includeDeleted;
    }

    public IssueQueryDataConfiguration setIncludeDeleted(final boolean includeDeleted)
    {
        this.includeDeleted = includeDeleted;
        return this;
    }

    public boolean getScenarioOnly()
    {
        return scenarioOnly;
    }

    public IssueQueryDataConfiguration setScenarioOnly(final boolean scenarioOnly)
    {
        this.scenarioOnly = scenarioOnly;
        return this;
    }

    public Optional<Integer> getLimit()
    {
        return limit;
    }

    public IssueQueryDataConfiguration setLimit(final Optional<Integer> limit)
    {
        this.limit = limit;
        return this;
    }

    public boolean getForceFullQueryInFirstPass()
    {
        return forceFullQueryInFirstPass;
    }

    public IssueQueryDataConfiguration setForceFullQueryInFirstPass(final boolean forceFullQueryInFirstPass)
    {
        this.forceFullQueryInFirstPass = forceFullQueryInFirstPass;
        return this;
    }

    /**
     * Keeps only issues of these types and the issues below them.
     */
    public Optional<Set<Long>> getMustMatchIssueTypes()
    {
        return mustMatchIssueTypes;
    }

    /**
     * The Set inside the Optional is kept by reference, not copied, so later changes the caller
     * makes to it show through here.
     */
    public IssueQueryDataConfiguration setMustMatchIssueTypes(final Optional<Set<Long>> mustMatchIssueTypes)
    {
        this.mustMatchIssueTypes = mustMatchIssueTypes;
        return this;
    }

    public boolean getPerformParentCompletion()
    {
        return performParentCompletion;
    }

    public IssueQueryDataConfiguration setPerformParentCompletion(final boolean performParentCompletion)
    {
        this.performParentCompletion = performParentCompletion;
        return this;
    }

    public boolean getPerformDependencyCompletion()
    {
        return performDependencyCompletion;
    }

    public IssueQueryDataConfiguration setPerformDependencyCompletion(final boolean performDependencyCompletion)
    {
        this.performDependencyCompletion = performDependencyCompletion;
        return this;
    }

    /**
     * Index fields loaded beyond the host's own, such as issue links and the plug-in's issue properties.
     */
    public Set<String> getExplicitlyIncludedFields()
    {
        // Returns the live set: adding to it changes this configuration without going through the
        // setter.
        return explicitlyIncludedFields;
    }

    /**
     * Copies the argument so the caller's later changes don't reach this configuration; a null
     * argument throws NullPointerException from the HashSet constructor.
     */
    public IssueQueryDataConfiguration setExplicitlyIncludedFields(final Set<String> explicitlyIncludedFields)
    {
        this.explicitlyIncludedFields = new HashSet<>(explicitlyIncludedFields);
        return this;
    }
}
