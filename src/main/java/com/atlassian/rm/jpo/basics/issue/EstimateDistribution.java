package com.atlassian.rm.jpo.basics.issue;

import java.util.Map;

/**
 * How an issue's estimate is shared among skills, by skill key.
 */
public record EstimateDistribution(Map<String, Double> getSkillWeights)
{
}
