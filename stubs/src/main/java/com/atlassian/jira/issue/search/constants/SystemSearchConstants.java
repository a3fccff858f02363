// Stand-in of the host's names of its system fields in searches.
package com.atlassian.jira.issue.search.constants;

public final class SystemSearchConstants
{
    private final String fieldId;
    private final String clauseName;

    private SystemSearchConstants(final String fieldId, final String clauseName)
    {
        this.fieldId = fieldId;
        this.clauseName = clauseName;
    }

    public static SystemSearchConstants forIssueId()
    {
        return new SystemSearchConstants("issue_id", "id");
    }

    public static SystemSearchConstants forLabels()
    {
        return new SystemSearchConstants("labels", "labels");
    }

    public String getFieldId()
    {
        return fieldId;
    }

    public ClauseNames getJqlClauseNames()
    {
        return new ClauseNames(clauseName);
    }

    public static final class ClauseNames
    {
        /**
         * Only the primary name is kept, whereas Jira's clause names also list the aliases a
         * clause may be written with.
         */
        private final String primaryName;

        private ClauseNames(final String primaryName)
        {
            this.primaryName = primaryName;
        }

        public String getPrimaryName()
        {
            return primaryName;
        }
    }
}
