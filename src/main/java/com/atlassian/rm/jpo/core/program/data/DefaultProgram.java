/*
 * Program implementation that holds the values read from one program row. The id, title and
 * description are fixed, but setOwner can replace the owner afterwards.
 */
package com.atlassian.rm.jpo.core.program.data;

import java.util.Optional;

public class DefaultProgram implements Program
{
    private final long id;
    private final Optional<String> title;
    /**
     * The only non-final field, so that setOwner can change it.
     */
    private String owner;
    private final Optional<String> description;

    public DefaultProgram(final long id, final Optional<String> title, final String owner, final Optional<String> description)
    {
        this.id = id;
        this.title = title;
        this.owner = owner;
        this.description = description;
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public Optional<String> getTitle()
    {
        return title;
    }

    @Override
    public String getOwner()
    {
        return owner;
    }

    /**
     * Changes this object only; nothing here writes the new owner back to the program table.
     */
    public void setOwner(final String owner)
    {
        this.owner = owner;
    }

    @Override
    public Optional<String> getDescription()
    {
        return description;
    }
}
