// Stand-in of the host's access to the HTTP request being served: the request of the current thread, set by the host.
package com.atlassian.jira.web;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

@Component
public class HttpServletVariables
{
    private final ThreadLocal<HttpServletRequest> request = new ThreadLocal<>();

    public HttpServletRequest getHttpRequest()
    {
        return request.get();
    }

    public void setHttpRequest(final HttpServletRequest request)
    {
        this.request.set(request);
    }
}
