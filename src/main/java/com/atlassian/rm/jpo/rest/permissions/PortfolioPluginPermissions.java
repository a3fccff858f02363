/*
 * Annotation that lists the plug-in permissions a REST method or class requires; runtime retention
 * keeps it readable by reflection.
 */
package com.atlassian.rm.jpo.rest.permissions;

import com.atlassian.rm.common.env.permissions.PluginPermission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The current user needs one of the plug-in permissions, or gets 403.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PortfolioPluginPermissions
{
    // No default, so every use must list its permissions.
    PluginPermission[] value();
}
