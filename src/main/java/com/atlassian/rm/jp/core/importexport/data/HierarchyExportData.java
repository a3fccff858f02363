/*
 * Record that wraps a single hierarchy configuration as export data.
 */
package com.atlassian.rm.jp.core.importexport.data;

import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;

/**
 * Equality and hashing delegate to the configuration's own equals and hashCode.
 */
public record HierarchyExportData(HierarchyConfiguration hierarchyConfiguration) {}
