/*
 * Stateless function bean that formats epoch milliseconds as an ISO calendar date.
 */
package com.atlassian.rm.jpo.env.customfields;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.function.Function;

import org.springframework.stereotype.Component;

/**
 * A day in epoch milliseconds as the host's date picker takes it: yyyy-MM-dd, in UTC.
 */
@Component("com.atlassian.rm.jpo.env.customfields.JiraDatePickerTransformFunction")
public class JiraDatePickerTransformFunction implements Function<Long, String>
{
    @Override
    public String apply(final Long millis)
    {
        // The date is taken in UTC, not the server's zone, so an instant shortly after local
        // midnight in a zone ahead of UTC can fall on the previous day. A null input fails on
        // unboxing.
        return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString();
    }
}
