/*
 * Input to ProgramService.create: the values for the program row, the plans that join it, and
 * whether the owner also receives edit rights. The constructor stores its arguments as given, with
 * no checks.
 */
package com.atlassian.rm.jpo.core.program;

import java.util.Optional;
import java.util.Set;

/**
 * A program to create with its plans; the owner (a user key) is given EDIT on it when grantOwnerPermission is set.
 */
public class CreateProgramRequest
{
    /**
     * When empty, ProgramService stores a null title.
     */
    private final Optional<String> title;
    /**
     * May be null. ProgramService then still stores the program but skips the permission grant,
     * even when grantOwnerPermission is set.
     */
    private final String owner;
    private final Optional<String> description;
    /**
     * Handed unchanged to PlanPersistence.assignPlansToProgram with the new program's id.
     */
    private final Set<Long> planIds;
    private final boolean grantOwnerPermission;

    public CreateProgramRequest(final Optional<String> title, final String owner, final Optional<String> description, final Set<Long> planIds,
                                final boolean grantOwnerPermission)
    {
        this.title = title;
        this.owner = owner;
        this.description = description;
        this.planIds = planIds;
        this.grantOwnerPermission = grantOwnerPermission;
    }

    public Optional<String> getTitle()
    {
        return title;
    }

    public String getOwner()
    {
        return owner;
    }

    public Optional<String> getDescription()
    {
        return description;
    }

    public Set<Long> getPlanIds()
    {
        return planIds;
    }

    public boolean isGrantOwnerPermission()
    {
        return grantOwnerPermission;
    }
}
