/*
 * Answers two questions a page asks before it renders. The first is whether the Spring context has
 * finished refreshing, which the listener flags once. The second is whether the agile custom
 * fields bridge currently reports an epic link field.
 */
package com.atlassian.rm.jpo.plugin.views.common.authorization;

import com.atlassian.rm.common.bridges.agile.customfields.AgileCustomFieldsServiceBridgeProxy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * The checks a page makes before it opens: the plug-in has started, and the host has the agile epic link field the
 * plug-in builds on.
 */
@Component("com.atlassian.rm.jpo.plugin.views.common.authorization.ViewPreflightChecksComponent")
public class ViewPreflightChecksComponent implements ApplicationListener<ContextRefreshedEvent>
{
    private final AgileCustomFieldsServiceBridgeProxy agileCustomFields;
    /**
     * The context-refresh callback writes this and request threads read it; volatile makes that
     * write visible to them without locking. It starts false and nothing sets it back.
     */
    private volatile boolean started;

    @Autowired
    public ViewPreflightChecksComponent(final AgileCustomFieldsServiceBridgeProxy agileCustomFields)
    {
        this.agileCustomFields = agileCustomFields;
    }

    @Override
    public void onApplicationEvent(final ContextRefreshedEvent event)
    {
        started = true;
    }

    public boolean isReady()
    {
        return started;
    }

    public boolean areDependenciesSatisfied()
    {
        // Asks the bridge again on every call, so nothing here is cached between checks.
        return agileCustomFields.get().getCustomFields().getEpicLinkField() != null;
    }
}
