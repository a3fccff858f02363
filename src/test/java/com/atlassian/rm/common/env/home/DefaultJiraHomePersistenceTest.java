/*
 * Checks two things about DefaultJiraHomePersistence. Writing the same directory and file name
 * twice replaces the content. Reading a file that was never written throws IOException.
 */
package com.atlassian.rm.common.env.home;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DefaultJiraHomePersistenceTest
{
    private final JiraHomePersistence persistence = new DefaultJiraHomePersistence();

    @Test
    void writesUnderTheHomeDirectoryAndReadsBack() throws IOException
    {
        persistence.createFileWithOverwrite("first content".getBytes(StandardCharsets.UTF_8), "export", "data.json");
        // The second content is shorter than the first. Reading back exactly "second" shows the
        // file was truncated, not partly overwritten.
        persistence.createFileWithOverwrite("second".getBytes(StandardCharsets.UTF_8), "export", "data.json");

        assertEquals("second", new String(persistence.readFile("export", "data.json"), StandardCharsets.UTF_8));
        // A missing file must surface as IOException, not as empty content.
        assertThrows(IOException.class, () -> persistence.readFile("export", "missing.json"));
    }
}
