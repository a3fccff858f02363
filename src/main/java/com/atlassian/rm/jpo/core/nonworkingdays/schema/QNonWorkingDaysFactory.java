/*
 * Spring component that builds a new QNonWorkingDays on each call. Unlike the other factories, it
 * always uses the alias "nonWorkingDays" rather than taking one from the caller.
 */
package com.atlassian.rm.jpo.core.nonworkingdays.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.nonworkingdays.schema.QNonWorkingDaysFactory")
public class QNonWorkingDaysFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QNonWorkingDaysFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QNonWorkingDays table()
    {
        try
        {
            return new QNonWorkingDays(mediatorFactory, "nonWorkingDays");
        }
        catch (final NoSuchMethodException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
