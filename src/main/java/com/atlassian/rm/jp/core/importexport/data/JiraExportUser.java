/*
 * Holds a username and an email that may be absent.
 */
package com.atlassian.rm.jp.core.importexport.data;

import java.util.Optional;

public record JiraExportUser(String username, Optional<String> email) {}
