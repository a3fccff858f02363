/*
 * A runtime-retained annotation on types that names the query group a translator belongs to, so
 * the group can be read by reflection.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Translators of one group are joined by OR; the groups by AND.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DisjunctQueryGroup
{
    String value();
}
