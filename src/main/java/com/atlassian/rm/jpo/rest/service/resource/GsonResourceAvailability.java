/*
 * JSON form of one resource availability: an optional title, the weekly hours, and start and end
 * as longs.
 */
package com.atlassian.rm.jpo.rest.service.resource;

import com.atlassian.rm.jpo.core.scenario.resource.availability.data.ScenarioResourceAvailability;
import com.google.gson.annotations.Expose;

import java.util.Optional;

public class GsonResourceAvailability
{
    @Expose
    private String title;
    @Expose
    private double weeklyHours;
    @Expose
    private long start;
    @Expose
    private long end;

    public static GsonResourceAvailability from(final ScenarioResourceAvailability availability)
    {
        final GsonResourceAvailability gson = new GsonResourceAvailability();
        // An empty title becomes null, and toSystemEntity turns null back into empty.
        gson.title = availability.getTitle().orElse(null);
        gson.weeklyHours = availability.getWeeklyHours();
        gson.start = availability.getStart();
        gson.end = availability.getEnd();
        return gson;
    }

    public ScenarioResourceAvailability toSystemEntity()
    {
        // Numbers missing from the JSON arrive as 0.
        return new ScenarioResourceAvailability(Optional.ofNullable(title), weeklyHours, start, end);
    }
}
