// Stand-in of the host's HTTP request methods that a web action may support.
package com.atlassian.jira.security.request;

public enum RequestMethod
{
    /**
     * Only GET is defined here, whereas the host's enum names POST and other methods as well.
     */
    GET
}
