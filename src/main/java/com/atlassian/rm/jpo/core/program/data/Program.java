/*
 * Read view of a program row: its generated id, its optional title and description, and its owner.
 */
package com.atlassian.rm.jpo.core.program.data;

import java.util.Optional;

/**
 * A group of plans.
 */
public interface Program
{
    long getId();

    Optional<String> getTitle();

    /**
     * The key of the user who owns the program.
     */
    String getOwner();

    Optional<String> getDescription();
}
