/*
 * Holds a scenario's description and its per-entity change lists exactly as passed to create. The
 * scenario's own fields are forwarded to the DefaultScenarioDescription record. Each list is kept
 * without copying, validation or null checks, so a list the caller mutates later changes what the
 * getters return, and a null list comes back as null. Only the issue list can be swapped after
 * construction, through setIssues.
 */
package com.atlassian.rm.jpo.core.scenario.data;

import com.atlassian.rm.jpo.core.scenario.ability.data.ScenarioAbility;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPerson;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacity;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResource;
import com.atlassian.rm.jpo.core.scenario.skill.data.ScenarioSkill;
import com.atlassian.rm.jpo.core.scenario.stage.data.ScenarioStage;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;
import com.atlassian.rm.jpo.core.scenario.theme.data.ScenarioTheme;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersion;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.ScenarioXProjectVersion;

import java.util.List;
import java.util.Optional;

public final class DefaultDeepScenario implements DeepScenario
{
    /**
     * Record behind the plan id, scenario id, title, description and color; records are immutable,
     * so these values never change for the life of this object.
     */
    private final DefaultScenarioDescription scenario;
    /**
     * Not final, unlike the other lists, because setIssues replaces it; a caller still holding the
     * old list keeps seeing the old issues.
     */
    private List<ScenarioIssue> issues;
    private final List<ScenarioTeam> teams;
    private final List<ScenarioResource> resources;
    private final List<ScenarioPerson> persons;
    private final List<ScenarioVersion> versions;
    private final List<ScenarioXProjectVersion> xProjectVersions;
    private final List<ScenarioTheme> themes;
    private final List<ScenarioStage> stages;
    private final List<ScenarioSkill> skills;
    private final List<ScenarioAbility> abilities;
    private final List<ScenarioIssueLink> issueLinks;
    private final List<ScenarioPlannedCapacity> plannedCapacities;

    /**
     * Private so instances come only through create, which returns the DeepScenario interface
     * rather than this class.
     */
    private DefaultDeepScenario(final DefaultScenarioDescription scenario, final List<ScenarioIssue> issues, final List<ScenarioTeam> teams,
                                final List<ScenarioResource> resources, final List<ScenarioPerson> persons, final List<ScenarioVersion> versions,
                                final List<ScenarioXProjectVersion> xProjectVersions, final List<ScenarioTheme> themes,
                                final List<ScenarioStage> stages, final List<ScenarioSkill> skills, final List<ScenarioAbility> abilities,
                                final List<ScenarioIssueLink> issueLinks, final List<ScenarioPlannedCapacity> plannedCapacities)
    {
        this.scenario = scenario;
        this.issues = issues;
        this.teams = teams;
        this.resources = resources;
        this.persons = persons;
        this.versions = versions;
        this.xProjectVersions = xProjectVersions;
        this.themes = themes;
        this.stages = stages;
        this.skills = skills;
        this.abilities = abilities;
        this.issueLinks = issueLinks;
        this.plannedCapacities = plannedCapacities;
    }

    /**
     * Each list has its own element type, so the compiler rejects lists given in the wrong order;
     * nulls and lists shared with the caller are accepted as they are.
     */
    public static DeepScenario create(final DefaultScenarioDescription scenario, final List<ScenarioIssue> issues, final List<ScenarioTeam> teams,
                                      final List<ScenarioResource> resources, final List<ScenarioPerson> persons,
                                      final List<ScenarioVersion> versions, final List<ScenarioXProjectVersion> xProjectVersions,
                                      final List<ScenarioTheme> themes, final List<ScenarioStage> stages, final List<ScenarioSkill> skills,
                                      final List<ScenarioAbility> abilities, final List<ScenarioIssueLink> issueLinks,
                                      final List<ScenarioPlannedCapacity> plannedCapacities)
    {
        // Arguments are forwarded by position, in the same order as the constructor's parameters.
        return new DefaultDeepScenario(scenario, issues, teams, resources, persons, versions, xProjectVersions, themes, stages, skills, abilities,
                issueLinks, plannedCapacities);
    }

    /**
     * The record's accessors are named after the Scenario getters, so these calls read the
     * record's components directly.
     */
    @Override
    public long getPlanId()
    {
        return scenario.getPlanId();
    }

    @Override
    public long getScenarioId()
    {
        return scenario.getScenarioId();
    }

    @Override
    public Optional<String> getTitle()
    {
        return scenario.getTitle();
    }

    @Override
    public Optional<String> getDescription()
    {
        return scenario.getDescription();
    }

    @Override
    public Optional<String> getColor()
    {
        return scenario.getColor();
    }

    @Override
    public List<ScenarioIssue> getIssues()
    {
        // The stored list itself is returned, not a copy; changes made through it show in every
        // later call.
        return issues;
    }

    /**
     * No null check: passing null makes getIssues return null.
     */
    @Override
    public void setIssues(final List<ScenarioIssue> issues)
    {
        this.issues = issues;
    }

    @Override
    public List<ScenarioTeam> getTeams()
    {
        // As with issues, the list is handed out as stored; it cannot be replaced, but its
        // contents can still change through any reference to it.
        return teams;
    }

    @Override
    public List<ScenarioResource> getResources()
    {
        return resources;
    }

    @Override
    public List<ScenarioPerson> getPersons()
    {
        return persons;
    }

    @Override
    public List<ScenarioVersion> getVersions()
    {
        return versions;
    }

    @Override
    public List<ScenarioXProjectVersion> getXProjectVersions()
    {
        return xProjectVersions;
    }

    @Override
    public List<ScenarioTheme> getThemes()
    {
        return themes;
    }

    @Override
    public List<ScenarioStage> getStages()
    {
        return stages;
    }

    @Override
    public List<ScenarioSkill> getSkills()
    {
        return skills;
    }

    @Override
    public List<ScenarioAbility> getAbilities()
    {
        return abilities;
    }

    @Override
    public List<ScenarioIssueLink> getIssueLinks()
    {
        return issueLinks;
    }

    @Override
    public List<ScenarioPlannedCapacity> getPlannedCapacities()
    {
        return plannedCapacities;
    }
}
