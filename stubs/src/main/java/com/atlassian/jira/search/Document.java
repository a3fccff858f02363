// Stand-in of the host's search document: an issue's indexed values by field name, dates as epoch milliseconds,
// times and numbers as numbers.
package com.atlassian.jira.search;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class Document
{
    private final Map<String, List<Object>> values;

    public Document(final Map<String, List<Object>> values)
    {
        this.values = values;
    }

    public Optional<String> getString(final String field)
    {
        return values.getOrDefault(field, List.of()).stream().findFirst().map(String::valueOf);
    }

    public List<String> getStrings(final String field)
    {
        return values.getOrDefault(field, List.of()).stream().map(String::valueOf).toList();
    }

    public Optional<Number> getNumber(final String field)
    {
        return values.getOrDefault(field, List.of()).stream().findFirst().filter(Number.class::isInstance).map(Number.class::cast);
    }
}
