/*
 * Carries a linked Jira user between JiraUser and a Gson form: its title, email, avatar URL, user
 * id and username. fromJiraUser flattens the optional email and avatar URL to nullable strings.
 * There are two read paths: toJiraUser builds a full DefaultJiraUser from every field, while
 * toDummyJiraUser builds a DummyJiraUser from the user id alone, and GsonBridgePerson uses the
 * second. Both log a failure and return null.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Team;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jp.core.importexport.data.transformed.DummyJiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.DefaultJiraUser;
import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.google.gson.annotations.Expose;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gson entity for bridge JiraUser
 * Importer needs a public default constructor to filed the fields by the deseriailzer
 */
public class GsonBridgeJiraUser implements GsonEntity {

    private static final Logger log = LoggerFactory.getLogger(GsonBridgeJiraUser.class);

    @Expose
    private String title;

    @Expose
    private String email;

    @Expose
    private String avatarUrl;

    @Expose
    private String jiraUserId;

    @Expose
    private String jiraUsername;

    public GsonBridgeJiraUser() {
        // needed for Importer
    }

    private GsonBridgeJiraUser(final String title, final String email, final String avatarUrl,
            final String jiraUserId, final String jiraUsername) {
        this.title = title;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.jiraUserId = jiraUserId;
        this.jiraUsername = jiraUsername;
    }

    public static GsonBridgeJiraUser fromJiraUser(final JiraUser from) {
        return new GsonBridgeJiraUser(
                from.getTitle(),
                from.getEmail().orElse(null),
                from.getAvatarUrl().orElse(null),
                from.getJiraUserId(),
                from.getJiraUsername()
        );
    }

    public String getTitle() {
        return title;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getJiraUserId() {
        return jiraUserId;
    }

    public String getJiraUsername() {
        return jiraUsername;
    }

    public JiraUser toJiraUser() {
        try {
            // Empty email or avatar fields become empty Optionals; the title, user id and username
            // are passed as they are.
            return new DefaultJiraUser(
                    title,
                    Optional.ofNullable(email),
                    Optional.ofNullable(avatarUrl),
                    jiraUserId,
                    jiraUsername
            );
        } catch (DataValidationException e) {
            // The failure is logged with the title and reported as null, leaving the caller to
            // decide whether to skip the user.
            log.error("Error while reading User {}. Skipping.", title, e);
            return null;
        }
    }

    public JiraUser toDummyJiraUser() {
        try {
            // Only jiraUserId is used on this path; the title, email, avatar URL and username are
            // ignored.
            return new DummyJiraUser(jiraUserId);
        } catch (Exception e) {
            log.error("Error while reading User {}. Skipping.", jiraUserId, e);
            return null;
        }
    }
}
