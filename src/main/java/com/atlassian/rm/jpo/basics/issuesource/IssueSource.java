/*
 * A stored issue source, which adds an id, an optional plan id, an optional conversion factor and
 * a setter for the source value.
 */
package com.atlassian.rm.jpo.basics.issuesource;

import java.util.Optional;

public interface IssueSource extends IssueSourceDescription
{
    long getId();

    Optional<Long> getPlanId();

    Optional<Double> getConversionFactor();

    /**
     * Names another project, board or filter, as an import does for the host it moves to.
     */
    void setValue(String value);
}
