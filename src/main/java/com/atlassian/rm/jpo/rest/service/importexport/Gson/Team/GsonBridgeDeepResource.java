/*
 * Carries a team resource between the bridge DeepResource and a Gson form: the person, weekly
 * hours, join and leave dates, and availability periods. fromDeepResource converts the nested
 * objects through GsonBridgePerson and GsonBridgeResourceAvailability on export, and
 * toDeepResource goes the other way on import. A validation failure on import is logged and turned
 * into null, so the caller can drop that one entry; GsonBridgeDeepTeam filters such nulls out.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Team;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.bridges.teams.api.persons.Person;
import com.atlassian.rm.jpo.bridges.teams.api.teams.DeepResource;
import com.atlassian.rm.jpo.bridges.teams.api.teams.DefaultDeepResource;
import com.google.gson.annotations.Expose;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gson entity for bridge DeepResource
 * Importer needs a public default constructor to filed the fields by the deseriailzer
 */
public class GsonBridgeDeepResource implements GsonEntity {

    private static final Logger log = LoggerFactory.getLogger(GsonBridgeDeepResource.class);

    @Expose
    private Long id;

    @Expose
    private GsonBridgePerson person;

    @Expose
    private Double weeklyHours;

    @Expose
    private Long joinDate;

    @Expose
    private Long leaveDate;

    @Expose
    private List<GsonBridgeResourceAvailability> availabilities;

    public GsonBridgeDeepResource() {
        // needed for Importer
    }

    private GsonBridgeDeepResource(final long id, final GsonBridgePerson person, final Double weeklyHours,
            final Long joinDate, final Long leaveDate, final List<GsonBridgeResourceAvailability> availabilities) {
        this.id = id;
        this.person = person;
        this.weeklyHours = weeklyHours;
        this.joinDate = joinDate;
        this.leaveDate = leaveDate;
        this.availabilities = availabilities;
    }

    /**
     * Package-private; called by GsonBridgeDeepTeam.fromDeepTeam for each resource. Empty
     * Optionals become null fields here.
     */
    static GsonBridgeDeepResource fromDeepResource(final DeepResource from) {
        return new GsonBridgeDeepResource(
                from.getId(),
                GsonBridgePerson.fromPerson(from.getPerson()),
                from.getWeeklyHours().orElse(null),
                from.getJoinDate().orElse(null),
                from.getLeaveDate().orElse(null),
                from.getAvailabilities().stream()
                        .map(GsonBridgeResourceAvailability::fromResourceAvailability)
                        .toList()
        );
    }

    public Long getId() {
        return id;
    }

    public GsonBridgePerson getPerson() {
        return person;
    }

    public Double getWeeklyHours() {
        return weeklyHours;
    }

    public Long getJoinDate() {
        return joinDate;
    }

    public Long getLeaveDate() {
        return leaveDate;
    }

    public List<GsonBridgeResourceAvailability> getAvailabilities() {
        return availabilities;
    }

    public DeepResource toDeepResource() {
        // Runs outside the try block and requires person to be set. toPerson catches its own
        // validation error and can return null, and that value is handed to DefaultDeepResource
        // unchanged.
        Person personObj = person.toPerson();

        try {
            // A missing availabilities list becomes empty. Periods whose conversion returned null
            // are dropped, so a resource with three periods, one of them invalid, is rebuilt with
            // two.
            return new DefaultDeepResource(
                    id,
                    personObj,
                    Optional.ofNullable(weeklyHours),
                    Optional.ofNullable(joinDate),
                    Optional.ofNullable(leaveDate),
                    availabilities != null ? availabilities.stream()
                            .map(GsonBridgeResourceAvailability::toResourceAvailability)
                            .filter(Objects::nonNull)
                            .toList() : Collections.emptyList()
            );
        } catch (DataValidationException e) {
            // Returning null lets GsonBridgeDeepTeam skip just this resource instead of failing
            // the whole team.
            log.error("Error while reading Resource {}. Skipping.", id, e);
            return null;
        }
    }
}
