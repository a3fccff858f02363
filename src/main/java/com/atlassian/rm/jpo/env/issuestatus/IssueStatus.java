/*
 * An immutable status value holding an id, a name and a category id, all checked on creation.
 */
package com.atlassian.rm.jpo.env.issuestatus;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;

public class IssueStatus
{
    private final String id;
    private final String name;
    private final Long categoryId;

    /**
     * Every argument is stored through Validation.notNull, and those checks are the only source of
     * the declared DataValidationException.
     */
    public IssueStatus(final String id, final String name, final Long categoryId) throws DataValidationException
    {
        this.id = Validation.notNull(id);
        this.name = Validation.notNull(name);
        this.categoryId = Validation.notNull(categoryId);
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public Long getCategoryId()
    {
        return categoryId;
    }
}
