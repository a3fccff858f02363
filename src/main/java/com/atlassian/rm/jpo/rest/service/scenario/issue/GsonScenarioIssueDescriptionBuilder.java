/*
 * Lets code assemble, field by field, the same issue change object that JSON parsing produces,
 * ready for toSystemDescription. Each setter writes straight into one shared instance and returns
 * the builder for chaining; unset fields stay null.
 */
package com.atlassian.rm.jpo.rest.service.scenario.issue;

import com.atlassian.rm.common.basics.gson.entities.GsonHashMap;
import com.atlassian.rm.common.rest.entities.GsonArrayList;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.JsonElement;

import java.util.Map;

public final class GsonScenarioIssueDescriptionBuilder
{
    /**
     * Created with the builder and never replaced, so build returns this same object every time.
     * Setters called after build still change the returned description, and two build calls share
     * one instance.
     */
    private final GsonScenarioIssueDescription built = new GsonScenarioIssueDescription();

    /**
     * Same as the constructor; every builder starts from an empty description.
     */
    public static GsonScenarioIssueDescriptionBuilder builder()
    {
        return new GsonScenarioIssueDescriptionBuilder();
    }

    /**
     * Setters store the given field reference without copying it; passing null clears a value set
     * earlier.
     */
    public GsonScenarioIssueDescriptionBuilder setSummary(final GsonScenarioField<String> summary)
    {
        built.summary = summary;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setDescription(final GsonScenarioField<String> description)
    {
        built.description = description;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setTimeEstimate(final GsonScenarioField<Long> timeEstimate)
    {
        built.timeEstimate = timeEstimate;
        return this;
    }

    /**
     * Lands in storyPoints, which the conversion sends to setStoryPointsEstimate.
     */
    public GsonScenarioIssueDescriptionBuilder setStoryPoints(final GsonScenarioField<Double> storyPoints)
    {
        built.storyPoints = storyPoints;
        return this;
    }

    /**
     * Lands in team, which the conversion sends to setTeamKey.
     */
    public GsonScenarioIssueDescriptionBuilder setTeam(final GsonScenarioField<String> team)
    {
        built.team = team;
        return this;
    }

    /**
     * Converted to the parent id through setParentId.
     */
    public GsonScenarioIssueDescriptionBuilder setParent(final GsonScenarioField<String> parent)
    {
        built.parent = parent;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setLaterRelease(final GsonScenarioField<Boolean> laterRelease)
    {
        built.laterRelease = laterRelease;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setVersionId(final GsonScenarioField<String> versionId)
    {
        built.versionId = versionId;
        return this;
    }

    /**
     * Project and type take Long values, unlike status and priority, which take Strings.
     */
    public GsonScenarioIssueDescriptionBuilder setProject(final GsonScenarioField<Long> project)
    {
        built.project = project;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setType(final GsonScenarioField<Long> type)
    {
        built.type = type;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setStatus(final GsonScenarioField<String> status)
    {
        built.status = status;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setTheme(final GsonScenarioField<String> theme)
    {
        built.theme = theme;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setSprint(final GsonScenarioField<String> sprint)
    {
        built.sprint = sprint;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setEarliestStart(final GsonScenarioField<Long> earliestStart)
    {
        built.earliestStart = earliestStart;
        return this;
    }

    /**
     * Original estimates are separate fields from timeEstimate and storyPoints and are converted
     * independently.
     */
    public GsonScenarioIssueDescriptionBuilder setOriginalTimeEstimate(final GsonScenarioField<Long> originalTimeEstimate)
    {
        built.originalTimeEstimate = originalTimeEstimate;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setOriginalStoryPoints(final GsonScenarioField<Double> originalStoryPoints)
    {
        built.originalStoryPoints = originalStoryPoints;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setBaselineStart(final GsonScenarioField<Long> baselineStart)
    {
        built.baselineStart = baselineStart;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setBaselineEnd(final GsonScenarioField<Long> baselineEnd)
    {
        built.baselineEnd = baselineEnd;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setDueDate(final GsonScenarioField<Long> dueDate)
    {
        built.dueDate = dueDate;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setCreated(final GsonScenarioField<Long> created)
    {
        built.created = created;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setAssignee(final GsonScenarioField<String> assignee)
    {
        built.assignee = assignee;
        return this;
    }

    public GsonScenarioIssueDescriptionBuilder setPriority(final GsonScenarioField<String> priority)
    {
        built.priority = priority;
        return this;
    }

    /**
     * The list is copied with List.copyOf during conversion, so a null element in it throws a
     * NullPointerException.
     */
    public GsonScenarioIssueDescriptionBuilder setResources(final GsonScenarioField<GsonArrayList<String>> resources)
    {
        built.resources = resources;
        return this;
    }

    /**
     * Each label string later becomes one ScenarioIssueLabel, keeping order.
     */
    public GsonScenarioIssueDescriptionBuilder setLabels(final GsonScenarioField<GsonArrayList<String>> labels)
    {
        built.labels = labels;
        return this;
    }

    /**
     * Copied with List.copyOf during conversion, like resources.
     */
    public GsonScenarioIssueDescriptionBuilder setComponents(final GsonScenarioField<GsonArrayList<Long>> components)
    {
        built.components = components;
        return this;
    }

    /**
     * The map later becomes an EstimateDistribution passed to setSkillDistribution.
     */
    public GsonScenarioIssueDescriptionBuilder setDistribution(final GsonScenarioField<Map<String, Double>> distribution)
    {
        built.distribution = distribution;
        return this;
    }

    /**
     * Passed to setOriginalSkillDistribution the same way.
     */
    public GsonScenarioIssueDescriptionBuilder setOriginalDistribution(final GsonScenarioField<Map<String, Double>> originalDistribution)
    {
        built.originalDistribution = originalDistribution;
        return this;
    }

    /**
     * Every entry is later stored as changed and its value run through the
     * CustomFieldValueTransformer; null means no custom fields.
     */
    public GsonScenarioIssueDescriptionBuilder setCustomFields(final GsonHashMap<Long, GsonScenarioField<JsonElement>> customFields)
    {
        built.customFields = customFields;
        return this;
    }

    /**
     * Returns the live instance, not a copy.
     */
    public GsonScenarioIssueDescription build()
    {
        return built;
    }
}
