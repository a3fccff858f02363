// Stand-in of the host's JSON failure.
package com.atlassian.jira.util.json;

public class JSONException extends Exception
{
    public JSONException(final String message)
    {
        super(message);
    }
}
