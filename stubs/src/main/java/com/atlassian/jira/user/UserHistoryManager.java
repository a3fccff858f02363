// Stand-in of the host's user history: each user's recently used items of each type with their data, in memory.
package com.atlassian.jira.user;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class UserHistoryManager
{
    /**
     * Histories grow without limit here, whereas the host keeps only a set number of the latest
     * items per user and type.
     */
    private final Map<List<String>, LinkedHashMap<String, String>> histories = new ConcurrentHashMap<>();

    /**
     * Makes the entity the user's most recent item of the type, its data replacing any it had.
     */
    public void addItemToHistory(final String type, final ApplicationUser user, final String entityId, final String data)
    {
        final LinkedHashMap<String, String> history = histories.computeIfAbsent(List.of(user.getKey(), type), key -> new LinkedHashMap<>());
        synchronized (history)
        {
            history.remove(entityId);
            history.put(entityId, data);
        }
    }
}
