// Stand-in of the host's search failure.
package com.atlassian.jira.issue.search;

public class SearchException extends Exception
{
    public SearchException(final String message)
    {
        super(message);
    }
}
