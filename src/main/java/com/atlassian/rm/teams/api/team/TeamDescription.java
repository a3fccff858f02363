/*
 * Team data without an id: a required title, an optional avatar URL and the shareable flag.
 */
package com.atlassian.rm.teams.api.team;

import java.util.Optional;

public interface TeamDescription
{
    String getTitle();

    Optional<String> getAvatarUrl();

    /**
     * A shareable team can take part in several plans; any other team belongs to one plan.
     */
    boolean isShareable();
}
