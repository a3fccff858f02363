/*
 * Exports the scenarios of each plan already held in a PlanExportData, so the plan export must run
 * first and its result be passed in. Scenarios are fetched one plan at a time from the full
 * scenario service and kept as one set per plan.
 */
package com.atlassian.rm.jp.core.importexport.exporters;

import com.atlassian.rm.jp.core.importexport.auditing.ImportExportAuditHelper;
import com.atlassian.rm.jp.core.importexport.data.PlanExportData;
import com.atlassian.rm.jp.core.importexport.data.ScenarioExportData;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.core.scenario.DefaultFullScenarioService;
import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jp.core.importexport.exporters.ScenarioExportService")
public class ScenarioExportService {
    private static final Logger log = LoggerFactory.getLogger(ScenarioExportService.class);



    private final DefaultFullScenarioService scenarioService;
    private final ImportExportAuditHelper auditHelper;

    @Autowired
    public ScenarioExportService(
            final DefaultFullScenarioService scenarioService,
            final ImportExportAuditHelper auditHelper) {
        this.scenarioService = scenarioService;
        this.auditHelper = auditHelper;
    }

    public ScenarioExportData exportData(final PlanExportData planExportData) {
        try {

            final List<Set<DeepScenario>> scenarios = new ArrayList<>();

            // There is no per-plan try, so a failure on any one plan drops the scenarios of every
            // plan.
            for (DeepPlan plan: planExportData.plans()){
                Set<DeepScenario> scenario = scenarioService.getAllForPlan(plan.getId());
                // Plans without scenarios add no entry, so positions in this list do not match
                // positions in the plan list.
                if (!scenario.isEmpty()){
                    scenarios.add(scenario);
                }
            }

            return new ScenarioExportData(scenarios);


        } catch(Exception e) {
            logExportError();
            log.error("An error occurred while exporting Scenario data", e);
            return new ScenarioExportData(Collections.emptyList());
        }
    }

    private void logExportError() {
        // The audit event carries no plan id, only this summary key.
        final String auditSummaryKey =  "rm.jpo.audit.event.export.error.scenario.title";
        auditHelper.logExportObjectError(auditSummaryKey, List.of());
    }
}
