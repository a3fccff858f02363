package com.atlassian.rm.jpo.env.lucene;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How the index field named by a field-naming getter is written.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IndexConfiguration
{
    boolean multiValue() default false;

    boolean sortable() default false;
}
