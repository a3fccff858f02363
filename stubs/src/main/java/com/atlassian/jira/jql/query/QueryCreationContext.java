// Stand-in of the host's context in which a clause's index query is made.
package com.atlassian.jira.jql.query;

/**
 * This class is empty here, unlike the host's context, which carries the searching user.
 */
public class QueryCreationContext
{
}
