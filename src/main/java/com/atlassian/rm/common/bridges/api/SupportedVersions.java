/*
 * Kept at runtime and allowed only on types, so it can be read by reflection; its one flag, all,
 * defaults to false.
 */
package com.atlassian.rm.common.bridges.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The versions of the host a component works with.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SupportedVersions
{
    boolean all() default false;
}
