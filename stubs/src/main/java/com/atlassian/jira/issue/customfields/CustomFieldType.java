// Stand-in of the host's custom field type.
package com.atlassian.jira.issue.customfields;

import java.util.Objects;

public class CustomFieldType
{
    private final String key;
    private final String name;

    public CustomFieldType(final String key, final String name)
    {
        this.key = key;
        this.name = name;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(final Object other)
    {
        return other instanceof CustomFieldType type && key.equals(type.key);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(key);
    }
}
