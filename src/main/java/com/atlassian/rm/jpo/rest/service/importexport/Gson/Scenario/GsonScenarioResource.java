/*
 * Unlike the other scenario wrappers, this class extends the resource description class itself
 * rather than GsonScenarioEntity. Because of that, the description values and the item key,
 * scenario type, team key and person key all serialise as fields of one object. toScenarioResource
 * turns the inherited fields into a ScenarioResourceDescription. It then passes that description's
 * weekly hours, join date, leave date and availabilities, together with the keys, to
 * DefaultScenarioResource.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.resource.data.DefaultScenarioResource;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResource;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceDescription;
import com.atlassian.rm.jpo.rest.service.resource.GsonScenarioResourceDescription;
import com.google.gson.annotations.Expose;

import java.util.Optional;

public class GsonScenarioResource extends GsonScenarioResourceDescription {

    @Expose
    private String itemKey;
    @Expose
    private String scenarioType;
    @Expose
    private String teamItemKey;
    @Expose
    private String personItemKey;

    public GsonScenarioResource(final ScenarioResource resource) {
        super(resource);

        this.itemKey = resource.getItemKey();
        // The enum constant name is stored, so that ScenarioType.valueOf can restore it on import.
        this.scenarioType = resource.getScenarioType().name();
        // A missing team or person key is stored as null and comes back as an empty Optional on
        // import.
        this.teamItemKey = resource.getTeamItemKey().orElse(null);
        this.personItemKey = resource.getPersonItemKey().orElse(null);
    }

    public String getItemKey() {
        return itemKey;
    }

    public String getScenarioType() {
        return scenarioType;
    }

    /**
     * Returns this object itself, because the description fields are inherited rather than held in
     * a separate object.
     */
    public GsonScenarioResourceDescription getDescription() {
        return this;
    }

    public ScenarioResource toScenarioResource() throws DataValidationException {
        ScenarioResourceDescription description = toSystemEntity();
        // Note the argument order: the person key comes before the team key, the reverse of the
        // field order above.
        return new DefaultScenarioResource(
                itemKey,
                Optional.ofNullable(personItemKey),
                Optional.ofNullable(teamItemKey),
                ScenarioType.valueOf(scenarioType),
                description.getWeeklyHours(),
                description.getJoinDate(),
                description.getLeaveDate(),
                description.getAvailabilities());
    }

}
