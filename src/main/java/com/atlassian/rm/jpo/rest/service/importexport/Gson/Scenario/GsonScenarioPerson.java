/*
 * Carries a scenario person through export and import. The constructor always records the title
 * through a person description. Only when the person is a ScenarioJiraPerson does it also fill in
 * the avatar URL, the Jira user, absences, abilities and the start and end dates; for any other
 * person these stay null. toScenarioPerson uses whether jiraUser is present to choose which kind
 * of person to rebuild: a ScenarioJiraPerson wrapping a DefaultPerson, or a DefaultScenarioPerson
 * carrying only the item key, scenario type and title.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.rest.entities.GsonArrayList;
import com.atlassian.rm.common.rest.entities.GsonLists;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.bridges.teams.api.ability.Ability;
import com.atlassian.rm.jpo.bridges.teams.api.persons.DefaultPerson;
import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.absences.PersonAbsence;
import com.atlassian.rm.jpo.core.scenario.person.data.DefaultScenarioPerson;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioJiraPerson;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPerson;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPersonDescription;
import com.atlassian.rm.jpo.rest.service.importexport.Gson.Team.GsonBridgeAbility;
import com.atlassian.rm.jpo.rest.service.importexport.Gson.Team.GsonBridgeJiraUser;
import com.atlassian.rm.jpo.rest.service.importexport.Gson.Team.GsonBridgePersonAbsence;
import com.atlassian.rm.jpo.rest.service.person.GsonScenarioPersonDescription;
import com.google.gson.annotations.Expose;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class GsonScenarioPerson extends GsonScenarioEntity {
    @Expose
    private GsonScenarioPersonDescription description;
    @Expose
    @Nullable
    private String avatarUrl;
    @Expose
    @Nullable
    private GsonBridgeJiraUser jiraUser;
    @Expose
    @Nullable
    private GsonArrayList<GsonBridgePersonAbsence> absences;
    @Expose
    @Nullable
    private GsonArrayList<GsonBridgeAbility> abilities;
    @Expose
    @Nullable
    private Long startDate;
    @Expose
    @Nullable
    private Long endDate;

    public GsonScenarioPerson(final ScenarioPerson scenarioPerson) {
        super(scenarioPerson);
        this.description = new GsonScenarioPersonDescription(scenarioPerson.getTitle());
        // For any other kind of person, every nullable field below stays null, which later sends
        // the import down the DefaultScenarioPerson branch.
        if (scenarioPerson instanceof ScenarioJiraPerson person) {
            this.avatarUrl = person.getAvatarUrl().orElse(null);
            // An absent Jira user is stored as null. Such a person is rebuilt on import as a
            // DefaultScenarioPerson, not as a Jira person.
            this.jiraUser = person.getJiraUser().map(GsonBridgeJiraUser::fromJiraUser).orElse(null);
            // Absences and abilities are converted one by one into their bridge forms, keeping the
            // list order.
            this.absences = GsonLists.newArrayList(person.getAbsences()
                    .stream()
                    .map(GsonBridgePersonAbsence::fromPersonAbsence)
                    .collect(Collectors.toList()));
            this.abilities = GsonLists.newArrayList(person.getAbilities()
                    .stream()
                    .map(GsonBridgeAbility::fromAbility)
                    .collect(Collectors.toList()));
            // The optional dates are unwrapped into nullable Long values so that an absent date is
            // stored as null.
            this.startDate = person.getStartDate().orElse(null);
            this.endDate = person.getEndDate().orElse(null);
        }
    }

    public GsonScenarioPersonDescription getDescription() {
        return description;
    }

    @Nullable
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Nullable
    public GsonBridgeJiraUser getJiraUser() {
        return jiraUser;
    }

    @Nullable
    public GsonArrayList<GsonBridgePersonAbsence> getAbsences() {
        return absences;
    }

    @Nullable
    public GsonArrayList<GsonBridgeAbility> getAbilities() {
        return abilities;
    }

    @Nullable
    public Long getStartDate() {
        return startDate;
    }

    @Nullable
    public Long getEndDate() {
        return endDate;
    }

    public ScenarioPerson toScenarioPerson() throws DataValidationException {
        ScenarioPersonDescription description = this.description.toSystemEntity();
        // A non-null Jira user is the only test for rebuilding a Jira person; the avatar URL,
        // lists and dates are not checked for this.
        if (jiraUser != null) {
            JiraUser jiraUser = this.jiraUser.toDummyJiraUser();
            // Absence and ability lists missing from the input import as empty lists, not as null.
            List<PersonAbsence> absenceList = absences != null ? absences.stream().map(GsonBridgePersonAbsence::toPersonAbsence).toList() : List.of();
            List<Ability> abilityList = abilities != null ? abilities.stream().map(GsonBridgeAbility::toAbility).toList() : List.of();
            // The title is read from the rebuilt description, so it goes through the same
            // conversion as in the other branch.
            Optional<String> title = description.getTitle().getValue();
            // The item key must parse as a decimal long; for example, "42" becomes person id 42,
            // and a key that is not numeric throws NumberFormatException. The scenario type is not
            // used in this branch.
            DefaultPerson person = new DefaultPerson(
                    Long.parseLong(getItemKey()),
                    title,
                    Optional.ofNullable(avatarUrl),
                    Optional.ofNullable(jiraUser),
                    absenceList,
                    abilityList,
                    Optional.ofNullable(startDate),
                    Optional.ofNullable(endDate)
            );
            return new ScenarioJiraPerson(person);
        } else {
            // The stored scenario type must exactly match the name of a ScenarioType constant,
            // otherwise valueOf throws IllegalArgumentException.
            return new DefaultScenarioPerson(
                    getItemKey(),
                    ScenarioType.valueOf(getScenarioType()),
                    description.getTitle()
            );
        }
    }
}
