package com.atlassian.rm.jpo.basics.issuesource;

import java.util.Optional;

public interface IssueSource extends IssueSourceDescription
{
    long getId();

    Optional<Long> getPlanId();

    Optional<Double> getConversionFactor();
}
