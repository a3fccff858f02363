// Stand-in of the host's texts: the stand-in has no language bundles, so a key reads as itself, as the host shows a key it lacks.
package com.atlassian.jira.util;

public class I18nHelper
{
    public String getText(final String key)
    {
        return key;
    }
}
