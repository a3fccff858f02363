/*
 * Stores and loads person-skill abilities in the QPersonAbility table taken from its factory.
 * create inserts one row and returns the key that executeWithKey reports. getAbilities loads all
 * rows for a set of people in one query and groups them by person id into StoredAbility records.
 */
package com.atlassian.rm.jpo.bridges.teams.api.ability;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.teams.core.ability.schema.QPersonAbility;
import com.atlassian.rm.teams.core.ability.schema.QPersonAbilityFactory;
import com.querydsl.core.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.teams.api.ability.AbilityServiceBridge")
public class AbilityServiceBridge
{
    private final DatabaseProvider databaseProvider;
    private final QPersonAbility table;

    @Autowired
    public AbilityServiceBridge(final DatabaseProvider databaseProvider, final QPersonAbilityFactory abilities)
    {
        this.databaseProvider = databaseProvider;
        this.table = abilities.table();
    }

    public long create(final long personId, final long skillId) throws Exception
    {
        // The insert runs on the connection opened by run, and its key comes back as a long.
        return databaseProvider.run(connection -> databaseProvider.executeWithKey(connection,
                connection.query().insert(table).set(table.personId(), personId).set(table.skillId(), skillId), long.class));
    }

    public Map<Long, List<Ability>> getAbilities(final Set<Long> personIds) throws Exception
    {
        final Map<Long, List<Ability>> abilities = new HashMap<>();
        // An empty id set returns an empty map without running a query, which avoids an empty IN
        // clause.
        if (personIds.isEmpty())
        {
            return abilities;
        }
        return databaseProvider.run(connection -> {
            for (final Tuple row : connection.query().select(table.id(), table.personId(), table.skillId()).from(table)
                    .where(table.personId().in(personIds)).orderBy(table.id().asc()).fetch())
            {
                // Rows come ordered by id, so each person's list is in id order; a person with no
                // abilities has no entry in the map at all, not an empty list.
                abilities.computeIfAbsent(row.get(table.personId()), id -> new ArrayList<>())
                        .add(new StoredAbility(row.get(table.id()), row.get(table.skillId()), row.get(table.personId())));
            }
            return abilities;
        });
    }

    private record StoredAbility(long getId, long getSkillId, long getPersonId) implements Ability
    {
    }
}
