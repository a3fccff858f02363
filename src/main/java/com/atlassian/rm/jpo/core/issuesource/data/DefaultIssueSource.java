/*
 * Value object for an issue source, built from stored columns by the create factory. create checks
 * that value and type are present and maps the type text onto IssueSourceType. Every field is
 * fixed after creation except value, which setValue can replace.
 */
package com.atlassian.rm.jpo.core.issuesource.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceType;

import java.util.Optional;

import static com.atlassian.rm.common.basics.validation.Validation.notNull;

public final class DefaultIssueSource implements IssueSource
{
    private final long id;
    /**
     * This field is not final because setValue changes it in place. Any holder of the same
     * instance sees the new value.
     */
    private String value;
    private final Optional<Long> planId;
    private final IssueSourceType type;
    private final Optional<Double> conversionFactor;

    private DefaultIssueSource(final long id, final String value, final Optional<Long> planId, final IssueSourceType type,
                               final Optional<Double> conversionFactor)
    {
        this.id = id;
        this.value = value;
        this.planId = planId;
        this.type = type;
        this.conversionFactor = conversionFactor;
    }

    /**
     * The type is the stored enum name; an unknown name is a validation error.
     */
    public static DefaultIssueSource create(final long id, final String value, final Long planId, final String type,
                                            final Optional<Double> conversionFactor) throws DataValidationException
    {
        try
        {
            // valueOf needs the exact constant name, case included. "Project" works, but "project"
            // raises IllegalArgumentException, which the catch below turns into a validation
            // error. A null planId becomes an empty Optional.
            return new DefaultIssueSource(id, notNull(value), Optional.ofNullable(planId), IssueSourceType.valueOf(notNull(type)),
                    conversionFactor);
        }
        catch (final IllegalArgumentException e)
        {
            // The message carries the raw type text, so an unexpected stored value shows up as it
            // is.
            throw new DataValidationException("Unknown issue source type: " + type);
        }
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public void setValue(final String value)
    {
        // The value is replaced without the notNull check that create applies.
        this.value = value;
    }

    @Override
    public String getValue()
    {
        return value;
    }

    @Override
    public Optional<Long> getPlanId()
    {
        return planId;
    }

    @Override
    public IssueSourceType getType()
    {
        return type;
    }

    @Override
    public Optional<Double> getConversionFactor()
    {
        return conversionFactor;
    }
}
