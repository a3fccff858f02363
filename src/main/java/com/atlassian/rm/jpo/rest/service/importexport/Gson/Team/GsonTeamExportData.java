/*
 * Top-level Gson wrapper for team export data, holding the list of teams. The constructor converts
 * each team through GsonBridgeDeepTeam on export. toTeamExportData converts them back and drops
 * teams whose conversion returned null.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Team;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.jp.core.importexport.data.TeamExportData;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Objects;

public class GsonTeamExportData implements GsonEntity {

    @Expose
    private List<GsonBridgeDeepTeam> teams;

    public GsonTeamExportData(final TeamExportData from) {
        this.teams = from.teams().stream()
                .map(GsonBridgeDeepTeam::fromDeepTeam)
                .toList();
    }

    public List<GsonBridgeDeepTeam> getTeams() {
        return teams;
    }

    /**
     * Unlike the nested lists, teams has no null check here, so it must be present for the
     * conversion to run.
     */
    public TeamExportData toTeamExportData() {
        return new TeamExportData(
                teams.stream()
                        .map(GsonBridgeDeepTeam::toDeepTeam)
                        .filter(Objects::nonNull)
                        .toList()
        );
    }
}
