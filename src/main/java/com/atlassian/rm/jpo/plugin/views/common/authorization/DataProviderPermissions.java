/*
 * Runs after each bean is created. An annotated data provider is replaced by a JDK dynamic proxy
 * that delegates every call to it and runs the permission check before each getData call. The
 * permission services and the request are resolved only when a check runs, so each check sees the
 * current request.
 */
package com.atlassian.rm.jpo.plugin.views.common.authorization;

import com.atlassian.jira.web.HttpServletVariables;
import com.atlassian.rm.common.env.permissions.EnvironmentPluginPermissionsService;
import com.atlassian.rm.common.plugin.views.common.data.common.GsonDataProvider;
import com.atlassian.rm.jpo.core.permissions.PlanPermissionService;
import com.atlassian.rm.jpo.rest.permissions.IdOrigin;
import com.atlassian.rm.jpo.rest.permissions.PortfolioPlanPermissions;
import com.atlassian.rm.jpo.rest.permissions.PortfolioPluginPermissions;
import com.google.common.primitives.Longs;

import jakarta.ws.rs.ForbiddenException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * Enforces @PortfolioPluginPermissions and @PortfolioPlanPermissions of the data providers: the context holds such a
 * provider behind a check whose getData() throws ForbiddenException (403) to a user holding none of the plug-in
 * permissions, or none of the plan permissions on the plan the request's "id" parameter names.
 */
@Component("com.atlassian.rm.jpo.plugin.views.common.authorization.DataProviderPermissions")
public class DataProviderPermissions implements BeanPostProcessor
{
    /**
     * An ObjectProvider defers the lookup until isAllowed runs.
     */
    private final ObjectProvider<EnvironmentPluginPermissionsService> pluginPermissionsService;
    private final ObjectProvider<PlanPermissionService> planPermissionService;
    private final ObjectProvider<HttpServletVariables> servletVariables;

    public DataProviderPermissions(final ObjectProvider<EnvironmentPluginPermissionsService> pluginPermissionsService,
                                   final ObjectProvider<PlanPermissionService> planPermissionService,
                                   final ObjectProvider<HttpServletVariables> servletVariables)
    {
        this.pluginPermissionsService = pluginPermissionsService;
        this.planPermissionService = planPermissionService;
        this.servletVariables = servletVariables;
    }

    @Override
    public Object postProcessAfterInitialization(final Object bean, final String beanName)
    {
        final PortfolioPluginPermissions plugin = bean.getClass().getAnnotation(PortfolioPluginPermissions.class);
        final PortfolioPlanPermissions plan = bean.getClass().getAnnotation(PortfolioPlanPermissions.class);
        // Since && binds tighter, the bean is returned as is when it is not a GsonDataProvider or
        // carries neither annotation.
        if (!(bean instanceof GsonDataProvider) || plugin == null && plan == null)
        {
            return bean;
        }
        // The proxy implements only GsonDataProvider, so the context holds it under that interface
        // alone, not under the provider's own class.
        return Proxy.newProxyInstance(GsonDataProvider.class.getClassLoader(), new Class<?>[] {GsonDataProvider.class}, (proxy, method, args) ->
        {
            // Checked on every getData call; every other method passes straight to the provider.
            if (method.getName().equals("getData") && !isAllowed(plugin, plan))
            {
                throw new ForbiddenException();
            }
            try
            {
                return method.invoke(bean, args);
            }
            catch (final InvocationTargetException e)
            {
                // Rethrows the provider's own exception rather than the reflective wrapper.
                throw e.getCause();
            }
        });
    }

    private boolean isAllowed(final PortfolioPluginPermissions plugin, final PortfolioPlanPermissions plan) throws Exception
    {
        // A plug-in permission failure denies at once, before any plan check.
        if (plugin != null && !pluginPermissionsService.getObject().check(Set.of(plugin.value())))
        {
            return false;
        }
        // With only the plug-in annotation, passing that check is enough.
        if (plan == null)
        {
            return true;
        }
        // The plan id is read only from the "id" query parameter. A missing or non-numeric value,
        // such as "abc", makes tryParse give null and so an empty id; "12" gives plan 12.
        final Optional<Long> planId = plan.origin() == IdOrigin.QUERY_PARAM
                ? Optional.ofNullable(servletVariables.getObject().getHttpRequest().getParameter("id")).map(Longs::tryParse)
                : Optional.empty();
        // No plan id always denies.
        return planId.isPresent() && planPermissionService.getObject().checkPermissions(planId.get(), List.of(plan.value()));
    }
}
