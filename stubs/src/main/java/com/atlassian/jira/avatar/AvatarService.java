// Stand-in of the host's avatars: a user's avatar is served by the host under its address (setting host.port).
package com.atlassian.jira.avatar;

import com.atlassian.jira.user.ApplicationUser;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;

@Component
public class AvatarService
{
    public URI getAvatarURL(final ApplicationUser remoteUser, final ApplicationUser avatarUser)
    {
        return URI.create("http://127.0.0.1:" + Integer.getInteger("host.port", 2990) + "/secure/useravatar?ownerId="
                + URLEncoder.encode(avatarUser.getKey(), StandardCharsets.UTF_8));
    }
}
