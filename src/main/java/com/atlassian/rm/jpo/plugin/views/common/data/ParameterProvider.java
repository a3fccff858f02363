/*
 * Reads the plan ("id") and scenario ("sid") request parameters as raw strings, empty when absent.
 * Nothing here parses or validates them.
 */
package com.atlassian.rm.jpo.plugin.views.common.data;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.plugin.views.common.data.ParameterProvider")
public class ParameterProvider
{
    public Optional<String> getPlanIdHttpParameter(final HttpServletRequest request)
    {
        return Optional.ofNullable(request.getParameter("id"));
    }

    public Optional<String> getScenarioIdHttpParameter(final HttpServletRequest request)
    {
        return Optional.ofNullable(request.getParameter("sid"));
    }
}
