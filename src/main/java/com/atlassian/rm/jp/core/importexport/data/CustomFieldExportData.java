/*
 * Holds exported custom field data under Long keys: for plans, a list of PlanCustomFieldData each;
 * for programs, a set of Long ids each.
 */
package com.atlassian.rm.jp.core.importexport.data;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomFieldExportData {
  private final Map<Long, Set<Long>> programCustomFields;
  private final Map<Long, List<PlanCustomFieldData>> planCustomFields;

  /**
   * Takes the plan map first and the program map second, which is the reverse of the field order;
   * both maps are stored exactly as passed.
   */
  public CustomFieldExportData(
      Map<Long, List<PlanCustomFieldData>> planCustomFields, Map<Long, Set<Long>> programCustomFields) {
    this.planCustomFields = planCustomFields;
    this.programCustomFields = programCustomFields;
  }

  public Map<Long, List<PlanCustomFieldData>> getPlanCustomFields() {
    return planCustomFields;
  }

  public Map<Long, Set<Long>> getProgramCustomFields() {
    return programCustomFields;
  }
}
