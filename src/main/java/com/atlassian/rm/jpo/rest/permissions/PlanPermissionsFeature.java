/*
 * Registers, for each REST resource method, a request filter built from its plan permission
 * annotation; unannotated methods get no filter. Each filter reads the plan id, and for the body
 * origin also the scenario id, from where the annotation says. It asks the permission service
 * about the plan, then checks that a named scenario belongs to that plan. A body is buffered and
 * put back so the endpoint can still read it, and any id that cannot be read counts as a denial.
 */
package com.atlassian.rm.jpo.rest.permissions;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.permissions.PlanPermissionService;
import com.atlassian.rm.jpo.core.scenario.ScenarioPersistence;
import com.google.common.primitives.Longs;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.DynamicFeature;
import jakarta.ws.rs.container.ResourceInfo;
import jakarta.ws.rs.core.FeatureContext;
import jakarta.ws.rs.ext.Provider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.rm.common.rest.tools.Responses.forbidden;

/**
 * Enforces @PortfolioPlanPermissions of the REST endpoints (of the method, else of its class): a request whose user
 * holds none of the permissions on the plan it names, or that names a scenario of another plan, gets 403 before it
 * reaches the endpoint.
 */
@Provider
@Component("com.atlassian.rm.jpo.rest.permissions.PlanPermissionsFeature")
public class PlanPermissionsFeature implements DynamicFeature
{
    /**
     * Target for JSON deserialization of planId and scenarioId; boxed so that ids missing from the
     * body stay null instead of 0.
     */
    private static class Target
    {
        private Long planId;
        private Long scenarioId;
    }

    /**
     * A default Gson fills every field of Target from matching JSON names and ignores the other
     * fields of the body.
     */
    private final Gson gson = new Gson();
    private final PlanPermissionService planPermissionService;
    private final ScenarioPersistence scenarioPersistence;
    private final DatabaseProvider databaseProvider;

    @Autowired
    public PlanPermissionsFeature(final PlanPermissionService planPermissionService, final ScenarioPersistence scenarioPersistence,
                                  final DatabaseProvider databaseProvider)
    {
        this.planPermissionService = planPermissionService;
        this.scenarioPersistence = scenarioPersistence;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public void configure(final ResourceInfo resourceInfo, final FeatureContext context)
    {
        // The method's annotation wins over its class's; when both are absent the method gets no
        // filter at all.
        final PortfolioPlanPermissions required = Optional.ofNullable(resourceInfo.getResourceMethod().getAnnotation(PortfolioPlanPermissions.class))
                .orElse(resourceInfo.getResourceClass().getAnnotation(PortfolioPlanPermissions.class));
        if (required != null)
        {
            // After the host's filters, which sign the user in.
            context.register((ContainerRequestFilter) request -> {
                // IOException from reading the body or from the scenario lookup leaves the filter;
                // only a clear denial aborts with 403.
                if (!isAllowed(required, read(required.origin(), request)))
                {
                    request.abortWith(forbidden());
                }
            }, Map.of(ContainerRequestFilter.class, Priorities.USER + 1));
        }
    }

    private Target read(final IdOrigin origin, final ContainerRequestContext request) throws IOException
    {
        final Target target = new Target();
        if (origin == IdOrigin.QUERY_PARAM)
        {
            // The query origin fills only planId: "12" gives 12, while a missing or non-numeric
            // "id" such as "12a" gives null. scenarioId stays null, so no scenario check follows.
            target.planId = Optional.ofNullable(request.getUriInfo().getQueryParameters().getFirst("id")).map(Longs::tryParse).orElse(null);
            return target;
        }
        // Reading consumes the entity stream, so the same bytes go back as a new stream for the
        // endpoint's own reader.
        final byte[] body = request.getEntityStream().readAllBytes();
        request.setEntityStream(new ByteArrayInputStream(body));
        try
        {
            // An empty body parses to null and falls back to the empty target; ids absent from the
            // JSON stay null.
            return Optional.ofNullable(gson.fromJson(new String(body, StandardCharsets.UTF_8), Target.class)).orElse(target);
        }
        catch (final JsonParseException e)
        {
            return target;
        }
    }

    private boolean isAllowed(final PortfolioPlanPermissions required, final Target target) throws IOException
    {
        // A missing plan id, or a negative answer from the permission service, denies before any
        // database access.
        if (target.planId == null || !planPermissionService.checkPermissions(target.planId, List.of(required.value())))
        {
            return false;
        }
        try
        {
            // Without a scenario id the plan check alone decides. Otherwise the id must be among
            // the plan's scenarios, e.g. plan 3 with scenarios {7, 8} allows 7 and denies 9.
            return target.scenarioId == null
                    || databaseProvider.run(connection -> scenarioPersistence.getAllScenarioIdsForPlan(connection, target.planId)).contains(target.scenarioId);
        }
        catch (final Exception e)
        {
            // Wrapped because IOException is the only checked exception a request filter may
            // throw.
            throw new IOException(e);
        }
    }
}
