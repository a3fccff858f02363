/*
 * Columns of a row tying one issue source to a plan, with a conversion factor.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A source of a plan's issues; the query is the id of the project, board or filter.
 */
public interface IssueSourceSchema
{
    String getType();

    String getQuery();

    Long getPlan();

    Double getConversionFactor();
}
