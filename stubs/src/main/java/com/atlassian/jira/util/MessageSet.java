// Stand-in of the host's set of error messages.
package com.atlassian.jira.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class MessageSet
{
    private final Set<String> errorMessages = new LinkedHashSet<>();

    public void addErrorMessage(final String message)
    {
        errorMessages.add(message);
    }

    public Set<String> getErrorMessages()
    {
        return errorMessages;
    }
}
