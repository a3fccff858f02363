/*
 * A first-pass result whose groups come as a list, keeping their order.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import java.util.List;

public class SortedFirstPassGroupingResult extends FirstPassGroupingResult
{
    public SortedFirstPassGroupingResult(final List<String> groups)
    {
        super(groups);
    }
}
