/*
 * Carries a team between the bridge DeepTeam and a Gson form: its title, shareable flag, avatar
 * URL and resources. fromDeepTeam maps each resource through GsonBridgeDeepResource on export.
 * toDeepTeam rebuilds the team on import, dropping resources that could not be read. A team that
 * fails validation is logged and returned as null, which GsonTeamExportData filters out.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Team;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.bridges.teams.api.teams.DeepTeam;
import com.atlassian.rm.jpo.bridges.teams.api.teams.DefaultDeepTeam;
import com.google.gson.annotations.Expose;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gson entity for bridge DeepTeam
 * Importer needs a public default constructor to filed the fields by the deseriailzer
 */
public class GsonBridgeDeepTeam implements GsonEntity {

    private static final Logger log = LoggerFactory.getLogger(GsonBridgeDeepTeam.class);

    @Expose
    private Long id;

    @Expose
    private String title;

    @Expose
    private Boolean shareable;

    @Expose
    private String avatarUrl;

    @Expose
    private List<GsonBridgeDeepResource> resources;

    public GsonBridgeDeepTeam() {
        // needed for Importer
    }

    /**
     * The id and shareable flag are taken as primitives, so every exported team carries both
     * values.
     */
    private GsonBridgeDeepTeam(final long id, final String title, final boolean shareable,
            final String avatarUrl, final List<GsonBridgeDeepResource> resources) {
        this.id = id;
        this.title = title;
        this.shareable = shareable;
        this.avatarUrl = avatarUrl;
        this.resources = resources;
    }

    public static GsonBridgeDeepTeam fromDeepTeam(final DeepTeam from) {
        return new GsonBridgeDeepTeam(
                from.getId(),
                from.getTitle(),
                from.isShareable(),
                from.getAvatarUrl().orElse(null),
                from.getResources().stream()
                    .map(GsonBridgeDeepResource::fromDeepResource)
                    .toList()
        );
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getShareable() {
        return shareable;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public List<GsonBridgeDeepResource> getResources() {
        return resources;
    }

    public DeepTeam toDeepTeam() {
        try {
            // A missing shareable value is read as false. A missing resources list becomes empty,
            // and resources whose conversion returned null are filtered out before the team is
            // built.
            return new DefaultDeepTeam(
                    id,
                    title,
                    Optional.ofNullable(avatarUrl),
                    shareable != null && shareable,
                    resources != null ? resources.stream()
                            .map(GsonBridgeDeepResource::toDeepResource)
                            .filter(Objects::nonNull)
                            .toList() : Collections.emptyList()
            );
        } catch (DataValidationException e) {
            // Returning null lets GsonTeamExportData skip just this team while the other teams
            // still import.
            log.error("Error while reading Team {}. Skipping.", id, e);
            return null;
        }
    }
}
