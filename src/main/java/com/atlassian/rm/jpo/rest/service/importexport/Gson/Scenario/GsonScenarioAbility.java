/*
 * Carries one scenario ability, which links an optional skill item key and an optional person item
 * key on top of the common item key and scenario type.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.ability.data.DefaultScenarioAbility;
import com.atlassian.rm.jpo.core.scenario.ability.data.ScenarioAbility;
import com.google.gson.annotations.Expose;

import java.util.Optional;

public class GsonScenarioAbility extends GsonScenarioEntity
{
    @Expose
    private String skillItemKey;
    @Expose
    private String personItemKey;

    public GsonScenarioAbility(ScenarioAbility ability)
    {
        super(ability);
        this.skillItemKey = ability.getSkillItemKey().orElse(null);
        this.personItemKey = ability.getPersonItemKey().orElse(null);
    }

    public String getSkillItemKey()
    {
        return skillItemKey;
    }

    public String getPersonItemKey()
    {
        return personItemKey;
    }

    /**
     * ScenarioType.valueOf throws if scenarioType is null or is not an exact constant name.
     * GsonDeepScenario catches that, logs the item key and drops this ability from the import.
     */
    public ScenarioAbility toScenarioAbility() throws DataValidationException
    {
        return new DefaultScenarioAbility(
                getItemKey(),
                ScenarioType.valueOf(getScenarioType()),
                Optional.ofNullable(skillItemKey),
                Optional.ofNullable(personItemKey));
    }
}
