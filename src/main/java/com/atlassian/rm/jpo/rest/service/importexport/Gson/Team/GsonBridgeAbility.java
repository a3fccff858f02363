/*
 * Maps a person's ability, made up of its id, skill id and person id, to and from a
 * Gson-serialisable form. fromAbility copies the three longs on export. On import Gson fills the
 * fields through the no-arg constructor, and toAbility wraps them in an anonymous Ability.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Team;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.jpo.bridges.teams.api.ability.Ability;
import com.google.gson.annotations.Expose;

/**
 * Gson entity for bridge Ability
 * Importer needs a public default constructor to filed the fields by the deseriailzer
 */
public class GsonBridgeAbility implements GsonEntity {

    /**
     * Boxed, so a value absent from the imported JSON stays null after deserialisation.
     */
    @Expose
    private Long id;

    @Expose
    private Long skillId;

    @Expose
    private Long personId;

    public GsonBridgeAbility() {
        // needed for Importer
    }

    private GsonBridgeAbility(final long id, final long skillId, final long personId) {
        this.id = id;
        this.skillId = skillId;
        this.personId = personId;
    }

    public static GsonBridgeAbility fromAbility(final Ability from) {
        return new GsonBridgeAbility(
                from.getId(),
                from.getSkillId(),
                from.getPersonId()
        );
    }

    public Long getId() {
        return id;
    }

    public Long getSkillId() {
        return skillId;
    }

    public Long getPersonId() {
        return personId;
    }

    public Ability toAbility() {
        // Each getter unboxes its field on every call. A field left null by the deserialiser
        // therefore throws NullPointerException when that getter is read, not when toAbility runs.
        return new Ability() {
            @Override
            public long getId() {
                return id;
            }

            @Override
            public long getSkillId() {
                return skillId;
            }

            @Override
            public long getPersonId() {
                return personId;
            }
        };
    }
}
