/*
 * Holds the two shared ConfigurableDateFieldParser instances for the baseline start and end
 * fields; the class itself cannot be instantiated.
 */
package com.atlassian.rm.jpo.core.plan;

public final class SupportedConfigurableDateFieldParsers
{
    public static final ConfigurableDateFieldParser BASELINE_START_PARSER = new ConfigurableDateFieldParser("baselineStart");

    public static final ConfigurableDateFieldParser BASELINE_END_PARSER = new ConfigurableDateFieldParser("baselineEnd");

    private SupportedConfigurableDateFieldParsers()
    {
    }
}
