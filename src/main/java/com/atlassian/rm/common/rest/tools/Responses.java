/*
 * Shorthands for two JAX-RS responses: 200 with an entity body, and 403 with no body.
 */
package com.atlassian.rm.common.rest.tools;

import jakarta.ws.rs.core.Response;

public final class Responses
{
    private Responses()
    {
    }

    public static Response ok(final Object entity)
    {
        return Response.ok(entity).build();
    }

    public static Response forbidden()
    {
        return Response.status(Response.Status.FORBIDDEN).build();
    }
}
