/*
 * toString joins five parts with colons and fromString splits them back, so item keys must not
 * contain a colon for an entry to round-trip.
 */
package com.atlassian.rm.jpo.core.scenario.issuelink;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.issuelink.data.DefaultSimpleIssueLink;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;

import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * A scenario's issue link as one index term: "link key:source key:target key:link type id:scenario type"; the
 * host's links are the same without the scenario type.
 */
@Component("com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkEntryTranslator")
public class ScenarioIssueLinkEntryTranslator
{
    private static final String SEPARATOR = ":";

    public String toString(final ScenarioIssueLink link)
    {
        return String.join(SEPARATOR, link.getItemKey(), link.getSourceItemKey(), link.getTargetItemKey(), String.valueOf(link.getType()),
                link.getScenarioType().name());
    }

    /**
     * A link of the scenario's or of the host's index.
     */
    public SimpleIssueLink fromString(final String entry) throws DataValidationException
    {
        // A limit of -1 keeps trailing empty parts, so "L:A:B:10:" yields five parts with an empty
        // last one instead of four.
        final String[] parts = entry.split(SEPARATOR, -1);
        if (parts.length < 4 || parts.length > 5)
        {
            throw new DataValidationException("Not an issue link entry: " + entry);
        }
        // Four parts give a host link with no scenario type. A non-numeric type id or an unknown
        // scenario type name throws NumberFormatException or IllegalArgumentException, not
        // DataValidationException.
        return new DefaultSimpleIssueLink(parts[0], parts[1], parts[2], Long.parseLong(parts[3]),
                parts.length == 5 ? Optional.of(ScenarioType.valueOf(parts[4])) : Optional.empty());
    }
}
