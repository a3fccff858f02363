// Stand-in of the host's label of an issue.
package com.atlassian.jira.issue.label;

public class Label
{
    /**
     * Only the text; Jira's label also has an id and issue.
     */
    private final String label;

    public Label(final String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }
}
