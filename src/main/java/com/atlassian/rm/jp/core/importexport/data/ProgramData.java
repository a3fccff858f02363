/*
 * Extends DefaultProgram with the Long ids of its plans and its PermissionData list, both of which
 * are filled in through setters.
 */
package com.atlassian.rm.jp.core.importexport.data;

import com.atlassian.rm.jpo.core.program.data.DefaultProgram;
import com.atlassian.rm.jpo.core.program.data.Program;

import java.util.List;
import java.util.Set;

public class ProgramData extends DefaultProgram {
  private Set<Long> plans;
  private List<PermissionData> permissions;

  /**
   * Copies only the id, title, owner and description from the given program; plans and permissions
   * stay null until their setters run.
   */
  public ProgramData(final Program program) {
    super(program.getId(), program.getTitle(), program.getOwner(), program.getDescription());
  }

  public Set<Long> getPlans() {
    return plans;
  }

  public void setPlans(final Set<Long> plans) {
    this.plans = plans;
  }

  public List<PermissionData> getPermissions() {
    return permissions;
  }

  public void setPermissions(final List<PermissionData> permissions) {
    this.permissions = permissions;
  }
}
