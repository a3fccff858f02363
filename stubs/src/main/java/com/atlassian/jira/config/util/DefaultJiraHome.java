// Stand-in of the host's home directory: the path comes from the setting jira.home.
package com.atlassian.jira.config.util;

import java.io.File;

public class DefaultJiraHome
{
    public String getHomePath()
    {
        return new File(System.getProperty("jira.home", "target/jira-home")).getAbsolutePath();
    }
}
