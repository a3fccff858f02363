/*
 * Turns IssueLink values into index terms and back, checking in both directions that the term has
 * four parts of digits only.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.rm.common.basics.validation.DataValidationException;

import org.springframework.stereotype.Component;

/**
 * An issue link as one index term: "link id:source id:target id:link type id".
 */
@Component("com.atlassian.rm.jpo.env.issues.IssueLinkEntryTranslator")
public class IssueLinkEntryTranslator
{
    private static final String SEPARATOR = ":";

    public String toString(final IssueLink issueLink) throws DataValidationException
    {
        final String entry = String.join(SEPARATOR, issueLink.getItemKey(), issueLink.getSourceItemKey(), issueLink.getTargetItemKey(),
                String.valueOf(issueLink.getType()));
        // Parsing the result back checks it, so a link whose keys are not all digits, such as
        // "ABC-1", fails here rather than making a term that cannot be read later.
        issueLinkFromString(entry);
        return entry;
    }

    public IssueLink issueLinkFromString(final String entry) throws DataValidationException
    {
        final String[] parts = entry.split(SEPARATOR, -1);
        // The -1 limit keeps trailing empty parts, so "1:2:3:" splits into four parts and is then
        // refused by the pattern. "1:2:3:4" passes both checks.
        if (parts.length != 4 || !entry.matches("\\d+(:\\d+){3}"))
        {
            throw new DataValidationException("Not an issue link entry: " + entry);
        }
        return new DefaultIssueLink(parts[0], parts[1], parts[2], Long.parseLong(parts[3]));
    }
}
