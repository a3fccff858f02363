/*
 * Holds the list of DeepTeam entries collected for export.
 */
package com.atlassian.rm.jp.core.importexport.data;

import com.atlassian.rm.jpo.bridges.teams.api.teams.DeepTeam;

import java.util.List;

public record TeamExportData(List<DeepTeam> teams) {}
