package com.atlassian.rm.jpo.core.plan.data;

import java.util.HashMap;

/**
 * The estimate an unestimated issue counts with, by hierarchy level (0 the lowest).
 */
public class HierarchyLevelToDefaultEstimateMap extends HashMap<Integer, Double>
{
}
