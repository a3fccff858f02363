/*
 * Holds exported scenarios as a list of DeepScenario sets.
 */
package com.atlassian.rm.jp.core.importexport.data;

import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;

import java.util.List;
import java.util.Set;

public record ScenarioExportData(List<Set<DeepScenario>> scenarios) {}
