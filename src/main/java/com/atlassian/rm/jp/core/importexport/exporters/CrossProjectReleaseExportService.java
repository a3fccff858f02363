/*
 * Collects the cross-project releases for every plan id that PlanService returns, for use in the
 * combined export. A failure anywhere in the lookup is caught, written as an audit event and to
 * the log, and turned into an empty result, so the rest of the export keeps going.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.CrossProjectReleaseExportData;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.xprojectversion.XProjectVersionService;
import com.atlassian.rm.jpo.core.xprojectversion.data.XProjectVersion;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.CrossProjectReleaseExportService")
public class CrossProjectReleaseExportService {
  private static final Logger LOGGER = LoggerFactory.getLogger(CrossProjectReleaseExportService.class);
  /**
   * Audit message key used when this export step fails.
   */
  private static final String CROSS_PROJECT_RELEASE_EXPORT_ERROR_KEY =
      "rm.jpo.audit.event.export.error.cross.project.release.title";

  private final XProjectVersionService xProjectVersionService;
  private final PlanService planService;
  private final ImportExportAuditHelper auditHelper;

  @Autowired
  public CrossProjectReleaseExportService(
      XProjectVersionService xProjectVersionService,
      PlanService planService,
      ImportExportAuditHelper auditHelper) {
    this.xProjectVersionService = xProjectVersionService;
    this.planService = planService;
    this.auditHelper = auditHelper;
  }

  public CrossProjectReleaseExportData exportData() {
    try {
      Set<Long> planIds = planService.getAllPlanIds();

      // When there are no plans, this returns an empty list without querying releases at all.
      if (planIds.isEmpty()) {
        return new CrossProjectReleaseExportData(Collections.emptyList());
      }

      List<XProjectVersion> crossProjectReleases = xProjectVersionService.getByPlanIds(planIds);

      return new CrossProjectReleaseExportData(crossProjectReleases);
    } catch (Exception e) {
      // This catch takes any Exception, including a NullPointerException when no plan id set comes
      // back, so callers never see a failure from this step.
      logExportError();
      LOGGER.error("An error occurred while exporting Cross Project Release data", e);
      return new CrossProjectReleaseExportData(Collections.emptyList());
    }
  }

  private void logExportError() {
    // The empty list means the audit entry carries no extra parameters.
    auditHelper.logExportObjectError(CROSS_PROJECT_RELEASE_EXPORT_ERROR_KEY, List.of());
  }
}
