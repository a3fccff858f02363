/*
 * Checked exception with a fixed message telling the user to reload; it carries no cause or
 * scenario details.
 */
package com.atlassian.rm.jpo.core.scenario.data;

/**
 * The caller's view of the scenario is older than the stored one.
 */
public class ChangeSequenceOutOfSyncException extends Exception
{
    public ChangeSequenceOutOfSyncException()
    {
        super("The scenario was changed meanwhile; reload it and try again.");
    }
}
