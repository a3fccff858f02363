/*
 * Exposes a group's key, its document numbers as a set, so each appears only once, and a hit
 * count.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import java.util.Set;

/**
 * One group of the second grouping pass: its value and the absolute numbers of its documents.
 */
public interface GroupResult
{
    String getGroupKey();

    Set<Integer> getGroupDocs();

    int totalHits();
}
