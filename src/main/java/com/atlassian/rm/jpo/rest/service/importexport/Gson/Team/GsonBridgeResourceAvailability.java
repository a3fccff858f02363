/*
 * Carries one availability period of a resource between ResourceAvailability and a Gson form:
 * weekly hours, title, start and end. fromResourceAvailability copies the values on export.
 * toResourceAvailability builds a DefaultResourceAvailability on import, logging and returning
 * null on a validation failure so that GsonBridgeDeepResource can drop just that period.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Team;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.bridges.teams.api.resources.availability.DefaultResourceAvailability;
import com.atlassian.rm.jpo.bridges.teams.api.resources.availability.ResourceAvailability;
import com.google.gson.annotations.Expose;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gson entity for bridge ResourceAvailability
 * Importer needs a public default constructor to filed the fields by the deseriailzer
 */
public class GsonBridgeResourceAvailability implements GsonEntity {

    private static final Logger log = LoggerFactory.getLogger(GsonBridgeResourceAvailability.class);

    @Expose
    private Double weeklyHours;

    @Expose
    private String title;

    @Expose
    private Long start;

    @Expose
    private Long end;

    public GsonBridgeResourceAvailability() {
        // needed for Importer
    }

    /**
     * The parameters are primitives, so exported hours, start and end are always set and only the
     * title may be null.
     */
    private GsonBridgeResourceAvailability(final double weeklyHours, final String title, final long start,
            final long end) {
        this.weeklyHours = weeklyHours;
        this.title = title;
        this.start = start;
        this.end = end;
    }

    /**
     * An empty title Optional becomes null; the other values are copied directly from the source
     * period.
     */
    static GsonBridgeResourceAvailability fromResourceAvailability(final ResourceAvailability from) {
        return new GsonBridgeResourceAvailability(
                from.getWeeklyHours(),
                from.getTitle().orElse(null),
                from.getStart(),
                from.getEnd()
        );
    }

    public Double getWeeklyHours() {
        return weeklyHours;
    }

    public String getTitle() {
        return title;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    public ResourceAvailability toResourceAvailability() {
        try {
            return new DefaultResourceAvailability(
                    weeklyHours,
                    title,
                    start,
                    end
            );
        } catch (DataValidationException e) {
            // Logged by title, which is null when the period had none, so the log line then shows
            // null.
            log.error("Error while reading Availability {}. Skipping.", title, e);
            return null;
        }
    }
}
