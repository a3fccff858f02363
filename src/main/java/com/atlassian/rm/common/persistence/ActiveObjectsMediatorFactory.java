/*
 * Derives SQL table and column names from Java names alone, with no lookup or state, so every
 * caller gets the same name for the same class or getter.
 */
package com.atlassian.rm.common.persistence;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Names the tables and columns of ActiveObjects-style schema interfaces by one rule, which the schema file
 * src/main/resources/schema.sql follows: camel case becomes upper snake case, the interface name loses a trailing
 * "Schema" and a getter its "get"/"is" (ScenarioIssueSchema -> SCENARIO_ISSUE, getTitle -> TITLE,
 * isTitleChanged -> TITLE_CHANGED).
 */
@Component("com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory")
public class ActiveObjectsMediatorFactory
{
    public String getTableName(final Class<?> schema)
    {
        return toUpperSnakeCase(StringUtils.removeEnd(schema.getSimpleName(), "Schema"));
    }

    public String getColumnName(final String getterName)
    {
        // The lookahead needs a capital letter after the prefix, so names like "getter" or "issue"
        // stay whole, and only the first prefix is removed.
        return toUpperSnakeCase(getterName.replaceFirst("^(get|is)(?=[A-Z])", ""));
    }

    private static String toUpperSnakeCase(final String name)
    {
        // Only a lowercase letter or digit before a capital starts a new word, so runs of capitals
        // stay together: "HTMLUrl" gives "HTMLURL" and "version2Id" gives "VERSION2_ID".
        // Locale.ROOT makes the upper-casing the same under any default locale.
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT);
    }
}
