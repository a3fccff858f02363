/*
 * Holds the exported DeepPlan list and, under Long keys, lists of PermissionData for the plans.
 */
package com.atlassian.rm.jp.core.importexport.data;

import com.atlassian.rm.jpo.core.plan.data.DeepPlan;

import java.util.List;
import java.util.Map;

public record PlanExportData(List<DeepPlan> plans, Map<Long, List<PermissionData>> planPermissions) {}
