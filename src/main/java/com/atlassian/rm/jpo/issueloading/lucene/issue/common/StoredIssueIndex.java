/*
 * Adds to IssueIndex the store behind the index, for writing to it.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.common;

import com.atlassian.rm.common.bridges.lucene.IndexStore;

/**
 * An index the plug-in holds itself, which it can write to.
 */
public interface StoredIssueIndex extends IssueIndex
{
    IndexStore getIndexStore();
}
