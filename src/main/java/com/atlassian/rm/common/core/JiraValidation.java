/*
 * Checks a title against the host's length limit and fails with a DataValidationException whose
 * message states the limit.
 */
package com.atlassian.rm.common.core;

import com.atlassian.rm.common.basics.validation.DataValidationException;

import javax.annotation.Nullable;

public final class JiraValidation
{
    /**
     * The host stores titles in columns of this many characters.
     */
    private static final int MAX_TITLE_LENGTH = 255;

    private JiraValidation()
    {
    }

    /**
     * A missing title passes; a given one must fit the host's title column.
     */
    public static void checkJiraTitle(@Nullable final String title) throws DataValidationException
    {
        // Length counts UTF-16 characters, so a 255-character title passes and a 256-character one
        // fails.
        if (title != null && title.length() > MAX_TITLE_LENGTH)
        {
            throw new DataValidationException(String.format("Title must not be longer than %d characters.", MAX_TITLE_LENGTH));
        }
    }
}
