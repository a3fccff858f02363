/*
 * Wraps one servlet request to read its named parameters as longs; every call parses the value
 * again, e.g. "42" gives 42.
 */
package com.atlassian.rm.jpo.plugin.views.common.data;

import javax.servlet.http.HttpServletRequest;

public class RequestParameterAccessor
{
    private final HttpServletRequest request;

    public RequestParameterAccessor(final HttpServletRequest request)
    {
        this.request = request;
    }

    /**
     * Throws NumberFormatException when the parameter is missing or not a number.
     */
    public long getLong(final String name)
    {
        return Long.parseLong(request.getParameter(name));
    }
}
