/*
 * Carries a person between the bridge Person and a Gson form: id, title, avatar URL, linked Jira
 * user, absences, abilities, and start and end dates. fromPerson converts the nested objects
 * through GsonBridgeJiraUser, GsonBridgePersonAbsence and GsonBridgeAbility on export. toPerson
 * rebuilds a DefaultPerson on import and links the Jira user only through a dummy built from its
 * id. It returns null on a validation failure; GsonBridgeDeepResource calls it for each resource.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Team;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.bridges.teams.api.persons.DefaultPerson;
import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.Person;
import com.google.gson.annotations.Expose;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gson entity for bridge Person
 * Importer needs a public default constructor to filed the fields by the deseriailzer
 */
public class GsonBridgePerson implements GsonEntity {

    private static final Logger log = LoggerFactory.getLogger(GsonBridgePerson.class);

    @Expose
    private Long id;

    @Expose
    private String title;

    @Expose
    private String avatarUrl;

    @Expose
    private GsonBridgeJiraUser jiraUser;

    @Expose
    private List<GsonBridgePersonAbsence> absences;

    @Expose
    private List<GsonBridgeAbility> abilities;

    @Expose
    private Long startDate;

    @Expose
    private Long endDate;

    public GsonBridgePerson() {
        // needed for Importer
    }

    private GsonBridgePerson(final long id, final String title, final String avatarUrl,
            final GsonBridgeJiraUser jiraUser, final List<GsonBridgePersonAbsence> absences,
            final List<GsonBridgeAbility> abilities, final Long startDate, final Long endDate) {
        this.id = id;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.jiraUser = jiraUser;
        this.absences = absences;
        this.abilities = abilities;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Package-private; called by GsonBridgeDeepResource.fromDeepResource. The present Jira user is
     * cast to JiraUser before conversion, and an absent one is stored as null.
     */
    static GsonBridgePerson fromPerson(final Person from) {
        return new GsonBridgePerson(
                from.getId(),
                from.getTitle().orElse(null),
                from.getAvatarUrl().orElse(null),
                from.getJiraUser().isPresent() ? GsonBridgeJiraUser.fromJiraUser((JiraUser) from.getJiraUser().get()) : null,
                from.getAbsences().stream()
                        .map(GsonBridgePersonAbsence::fromPersonAbsence)
                        .toList(),
                from.getAbilities().stream()
                        .map(GsonBridgeAbility::fromAbility)
                        .toList(),
                from.getStartDate().orElse(null),
                from.getEndDate().orElse(null)
        );
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public GsonBridgeJiraUser getJiraUser() {
        return jiraUser;
    }

    public List<GsonBridgePersonAbsence> getAbsences() {
        return absences;
    }

    public List<GsonBridgeAbility> getAbilities() {
        return abilities;
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public Person toPerson() {

        try {
            // Validation of the rebuilt person happens inside DefaultPerson, whose
            // DataValidationException is caught below.
            return new DefaultPerson(
                    id,
                    Optional.ofNullable(title),
                    Optional.ofNullable(avatarUrl),
                    (jiraUser != null && jiraUser.toDummyJiraUser() != null) ? Optional.of(jiraUser.toDummyJiraUser()) : Optional.empty(),
                    absences != null ?
                            absences.stream()
                            .map(GsonBridgePersonAbsence::toPersonAbsence)
                                    .toList() : Collections.emptyList(),
                    abilities != null ? abilities.stream()
                            .map(GsonBridgeAbility::toAbility)
                            .toList() : Collections.emptyList(),
                    Optional.ofNullable(startDate),
                    Optional.ofNullable(endDate)
            );
        } catch (DataValidationException e) {
            // The null returned here reaches GsonBridgeDeepResource.toDeepResource, which passes
            // it on to DefaultDeepResource.
            log.error("Error while reading Person {}. Skipping.", id, e);
            return null;
        }
    }
}
