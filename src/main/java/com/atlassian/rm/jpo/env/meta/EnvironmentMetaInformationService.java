/*
 * Wraps the system clock in an injectable component, giving one place to read the current time in
 * epoch milliseconds.
 */
package com.atlassian.rm.jpo.env.meta;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.meta.EnvironmentMetaInformationService")
public class EnvironmentMetaInformationService
{
    /**
     * Milliseconds since the epoch, which counts in UTC.
     */
    public long getCurrentTimeInUTC()
    {
        return System.currentTimeMillis();
    }
}
