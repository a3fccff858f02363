/*
 * Marks REST methods or classes for the plan permission filter; runtime retention lets the filter
 * find it by reflection.
 */
package com.atlassian.rm.jpo.rest.permissions;

import com.atlassian.rm.jpo.api.permissions.data.Permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The current user needs one of the permissions on the plan the request names, or gets 403.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PortfolioPlanPermissions
{
    // By default either VIEW or EDIT on the plan is enough.
    Permission[] value() default {Permission.VIEW, Permission.EDIT};

    // By default the ids are read from the JSON body.
    IdOrigin origin() default IdOrigin.BODY;
}
