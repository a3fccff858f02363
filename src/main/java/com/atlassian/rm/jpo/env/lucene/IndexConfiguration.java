/*
 * An annotation on the getters of a field-naming interface. It is kept at runtime so that
 * reflection can read how each named index field is typed, whether it holds several values or
 * sorts, and how aliased fields merge into one value.
 */
package com.atlassian.rm.jpo.env.lucene;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How the index field named by a field-naming getter is written and read back. Only annotated fields are read.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IndexConfiguration
{
    /**
     * When no type is given, a field is written and read as a plain string.
     */
    Type type() default Type.STRING;

    boolean multiValue() default false;

    boolean sortable() default false;

    /**
     * The field names the document's item key.
     */
    boolean idField() default false;

    /**
     * The getter names custom fields, read as their values.
     */
    boolean customValue() default false;

    /**
     * Fields of one alias are read as one value, the one of the lowest priority number present.
     */
    String alias() default "";

    /**
     * Matters only with alias. The lowest number present wins, so a field at 0 outranks one at 1,
     * which outranks one at 2.
     */
    long priority() default 0;

    /**
     * How values are written: TIME as base-36 number terms, DOUBLE as prefix-coded numbers, DATE as date terms.
     */
    enum Type
    {
        STRING, LONG, TIME, DOUBLE, DATE, BOOLEAN
    }
}
