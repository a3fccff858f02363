/*
 * Instances come only from create, because the constructor is private. The message names the error
 * type, as in Scenario revert failed: ENTITY_NOT_FOUND.
 */
package com.atlassian.rm.jpo.core.scenario.common.data;

public class ScenarioRevertException extends Exception
{
    public enum ScenarioRevertErrorType
    {
        ENTITY_NOT_FOUND
    }

    private ScenarioRevertException(final ScenarioRevertErrorType errorType)
    {
        super("Scenario revert failed: " + errorType);
    }

    public static ScenarioRevertException create(final ScenarioRevertErrorType errorType)
    {
        return new ScenarioRevertException(errorType);
    }
}
