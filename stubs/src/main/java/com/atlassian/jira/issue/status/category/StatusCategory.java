// Stand-in of the host's status category: 2 to do, 4 in progress, 3 done.
package com.atlassian.jira.issue.status.category;

public class StatusCategory
{
    public static final String COMPLETE = "done";

    private final long id;

    public StatusCategory(final long id)
    {
        this.id = id;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        // Ids other than 3 and 4 give To Do and the key new here, 1 included, whereas the host
        // names its category 1 No Category with the key undefined.
        return id == 3 ? "Done" : id == 4 ? "In Progress" : "To Do";
    }

    public String getKey()
    {
        return id == 3 ? COMPLETE : id == 4 ? "indeterminate" : "new";
    }
}
