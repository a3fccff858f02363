// Stand-in of the host's web action base: one instance serves one request; a redirect is kept for the host to send.
package com.atlassian.jira.web.action;

import com.atlassian.jira.web.HttpServletVariables;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

public class JiraWebActionSupport
{
    private HttpServletVariables servletVariables;
    private String redirect;

    @Autowired
    public void setHttpServletVariables(final HttpServletVariables servletVariables)
    {
        this.servletVariables = servletVariables;
    }

    /**
     * This calls doExecute directly, whereas the host's action base first runs the action's
     * validation and stops when that finds errors.
     */
    public String execute() throws Exception
    {
        return doExecute();
    }

    protected String doExecute() throws Exception
    {
        return "success";
    }

    public HttpServletRequest getHttpRequest()
    {
        return servletVariables.getHttpRequest();
    }

    /**
     * Asks the host to redirect to the URL; the result name is then "none".
     */
    public String getRedirect(final String url)
    {
        redirect = url;
        return "none";
    }

    /**
     * The URL the action asked to redirect to, or null.
     */
    public String getRedirectUrl()
    {
        return redirect;
    }
}
