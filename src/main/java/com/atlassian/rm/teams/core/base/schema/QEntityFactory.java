/*
 * Supplies the table model of type TQ that persistence classes query against.
 */
package com.atlassian.rm.teams.core.base.schema;

public interface QEntityFactory<TQ>
{
    TQ table();
}
