package com.atlassian.rm.jpo.basics.scenario;

/**
 * A request names a scenario that does not exist, or not in its plan.
 */
public class ScenarioNotFoundException extends Exception
{
}
