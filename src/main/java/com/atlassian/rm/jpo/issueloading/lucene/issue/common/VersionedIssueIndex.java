/*
 * Pairs a stored index with two change numbers, which callers read and update. The index reference
 * itself never changes after construction.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.common;

/**
 * A scenario's index with the change numbers of the scenario's issues and issue links it holds.
 */
public class VersionedIssueIndex
{
    private final StoredIssueIndex index;
    /**
     * Volatile, so a number set in one thread is seen in others. A read followed by a set is not
     * atomic as a whole.
     */
    private volatile long issueVersion;
    private volatile long linkVersion;

    public VersionedIssueIndex(final StoredIssueIndex index, final long issueVersion, final long linkVersion)
    {
        this.index = index;
        this.issueVersion = issueVersion;
        this.linkVersion = linkVersion;
    }

    public StoredIssueIndex getIndex()
    {
        return index;
    }

    public long getIssueVersion()
    {
        return issueVersion;
    }

    public void setIssueVersion(final long issueVersion)
    {
        this.issueVersion = issueVersion;
    }

    public long getLinkVersion()
    {
        return linkVersion;
    }

    public void setLinkVersion(final long linkVersion)
    {
        this.linkVersion = linkVersion;
    }
}
