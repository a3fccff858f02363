/*
 * Declares file read and overwrite operations addressed by path segments relative to a home path,
 * which is resolved once when the interface is initialised.
 */
package com.atlassian.rm.common.env.home;

import com.atlassian.jira.config.util.DefaultJiraHome;

import java.io.IOException;

public interface JiraHomePersistence {
    /**
     * The path of the Jira Home Directory.
     */
    String JIRA_HOME_PATH = new DefaultJiraHome().getHomePath();

    void createFileWithOverwrite(byte[] content, String ... relativePaths) throws IOException;

    byte[] readFile(String ... relativePaths) throws IOException;
}
