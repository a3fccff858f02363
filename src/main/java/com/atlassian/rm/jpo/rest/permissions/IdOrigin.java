/*
 * Selector read by the plan permission filter; BODY is the annotation's default.
 */
package com.atlassian.rm.jpo.rest.permissions;

/**
 * Where a request names its plan: the planId (and scenarioId) of the JSON body, or the "id" query parameter.
 */
public enum IdOrigin
{
    BODY,
    QUERY_PARAM
}
