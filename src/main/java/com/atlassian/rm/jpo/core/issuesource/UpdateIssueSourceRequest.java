/*
 * Immutable request that pairs an issue source id with an optional conversion-factor change,
 * passed to IssueSourcePersistence.updateIssueSource along with a connection.
 */
package com.atlassian.rm.jpo.core.issuesource;

import com.atlassian.rm.common.core.NullableField;

import java.util.Optional;

/**
 * A change to an issue source: an absent conversion factor is left as it is, an empty one is cleared.
 */
public final class UpdateIssueSourceRequest
{
    private final long id;
    private final Optional<NullableField<Double>> conversionFactor;

    public UpdateIssueSourceRequest(final long id, final Optional<NullableField<Double>> conversionFactor)
    {
        this.id = id;
        this.conversionFactor = conversionFactor;
    }

    public long getId()
    {
        return id;
    }

    public Optional<NullableField<Double>> getConversionFactor()
    {
        return conversionFactor;
    }
}
