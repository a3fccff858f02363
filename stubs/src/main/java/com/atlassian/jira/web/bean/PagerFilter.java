// Stand-in of the host's page of search results: the first result's index and the page size.
package com.atlassian.jira.web.bean;

public class PagerFilter
{
    private final int start;
    private final int max;

    public PagerFilter(final int max)
    {
        this(0, max);
    }

    private PagerFilter(final int start, final int max)
    {
        this.start = start;
        this.max = max;
    }

    /**
     * The page of the given size that holds the start index.
     */
    public static PagerFilter newPageAlignedFilter(final int start, final int max)
    {
        return new PagerFilter(max > 0 ? start - start % max : 0, max);
    }

    public int getStart()
    {
        return start;
    }

    public int getMax()
    {
        return max;
    }
}
