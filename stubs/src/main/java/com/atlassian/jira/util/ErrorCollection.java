// Stand-in of the host's collection of errors: messages, and errors by field id.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A class here; in Jira, ErrorCollection is an interface that SimpleErrorCollection implements.
 */
public class ErrorCollection
{
    private final List<String> errorMessages = new ArrayList<>();
    private final Map<String, String> errors = new LinkedHashMap<>();

    public void addErrorMessage(final String message)
    {
        errorMessages.add(message);
    }

    public void addError(final String field, final String message)
    {
        errors.put(field, message);
    }

    public Collection<String> getErrorMessages()
    {
        return errorMessages;
    }

    public Map<String, String> getErrors()
    {
        return errors;
    }

    public boolean hasAnyErrors()
    {
        return !errorMessages.isEmpty() || !errors.isEmpty();
    }
}
