/*
 * A first-pass result whose groups come as a set, in no given order.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import java.util.Set;

public class UnsortedFirstPassGroupingResult extends FirstPassGroupingResult
{
    public UnsortedFirstPassGroupingResult(final Set<String> groups)
    {
        super(groups);
    }
}
