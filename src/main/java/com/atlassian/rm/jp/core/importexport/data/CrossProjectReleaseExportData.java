/*
 * Holds the XProjectVersion list that the cross-project release export produces.
 */
package com.atlassian.rm.jp.core.importexport.data;

import com.atlassian.rm.jpo.core.xprojectversion.data.XProjectVersion;

import java.util.List;

public record CrossProjectReleaseExportData(List<XProjectVersion> crossProjectReleases) {}
