/*
 * Reads and writes files under the Jira home directory. Each file is named by path segments that
 * are joined onto the home path. Writing first creates any missing parent directories and then
 * replaces whatever the file held before. Reading throws an IOException when the file is absent.
 */
package com.atlassian.rm.common.env.home;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.env.home.DefaultJiraHomePersistence")
public class DefaultJiraHomePersistence implements JiraHomePersistence {

    @Override
    public void createFileWithOverwrite(final byte[] content, final String ... relativePaths) throws IOException {

        File fileToCreate = new File(getJiraHomeDirectoryPath(relativePaths));
        // Missing parent directories are created so that the write below can reach a new subpath.
        // The boolean result is ignored, so a directory that already exists is not an error.
        fileToCreate.getParentFile().mkdirs();
        // CREATE together with TRUNCATE_EXISTING makes a shorter new content fully replace an
        // older, longer file without leaving old bytes at its end.
        Files.write(fileToCreate.toPath(), content, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    @Override
    public byte[] readFile(final String ... relativePaths) throws IOException {
        File fileToRead =  new File(getJiraHomeDirectoryPath(relativePaths));
        // Checking first gives a message that names the absolute path.
        if (!fileToRead.exists()) {
            throw new IOException("File does not exist: " + fileToRead.getAbsolutePath());
        }
        return Files.readAllBytes(fileToRead.toPath());
    }

    /**
     * Joins the given path segments onto the Jira home path using the
     * platform file separator.
     *
     * @return Path to a given file appended to the jiraHomePath
     */
    protected String getJiraHomeDirectoryPath(final String ... relativePaths) throws SecurityException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(JIRA_HOME_PATH);
        for(String relativePath : relativePaths) {
            stringBuilder.append(File.separator);
            stringBuilder.append(relativePath);
        }
        return stringBuilder.toString();
    }
}
