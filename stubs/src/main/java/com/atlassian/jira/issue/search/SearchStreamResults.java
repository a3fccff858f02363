// Stand-in of the host's found issues as a stream, closed when read.
package com.atlassian.jira.issue.search;

import java.util.List;
import java.util.stream.Stream;

public class SearchStreamResults<T> implements AutoCloseable
{
    private final List<T> results;

    public SearchStreamResults(final List<T> results)
    {
        this.results = results;
    }

    public Stream<T> stream()
    {
        return results.stream();
    }

    /**
     * The stand-in holds its results in memory, so there is nothing to release.
     */
    @Override
    public void close()
    {
    }
}
