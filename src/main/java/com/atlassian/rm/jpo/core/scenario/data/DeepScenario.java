/*
 * Read model of a whole scenario: the Scenario ids plus optional title, description and color, and
 * one list per entity type of the changes the scenario holds. The lists are returned as the
 * implementation holds them, and the interface makes no promise of copies or immutability. Issues
 * are the only list with a setter, so they alone can be replaced after the object is built.
 */
package com.atlassian.rm.jpo.core.scenario.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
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

/**
 * A scenario with all the changes it holds; the persons are its changes of persons and the committed persons its
 * members refer to.
 */
public interface DeepScenario extends Scenario
{
    Optional<String> getTitle();

    Optional<String> getDescription();

    Optional<String> getColor();

    List<ScenarioIssue> getIssues();

    /**
     * Replaces the whole issue list; later calls to getIssues return the new list.
     */
    void setIssues(List<ScenarioIssue> issues);

    List<ScenarioTeam> getTeams();

    List<ScenarioResource> getResources();

    List<ScenarioPerson> getPersons();

    List<ScenarioVersion> getVersions();

    List<ScenarioXProjectVersion> getXProjectVersions();

    List<ScenarioTheme> getThemes();

    List<ScenarioStage> getStages();

    List<ScenarioSkill> getSkills();

    List<ScenarioAbility> getAbilities();

    List<ScenarioIssueLink> getIssueLinks();

    List<ScenarioPlannedCapacity> getPlannedCapacities();
}
