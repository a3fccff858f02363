package com.atlassian.rm.teams.core.base.schema;

/**
 * Hands out the table of one schema under its default alias.
 */
public interface QEntityFactory<TQ>
{
    TQ table();
}
