/*
 * Spring component that returns a new QPlanCustomField path on each call, always under the same
 * fixed alias and built from the shared mediator factory.
 */
package com.atlassian.rm.jpo.core.plancustomfield.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.plancustomfield.schema.QPlanCustomFieldFactory")
public class QPlanCustomFieldFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QPlanCustomFieldFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QPlanCustomField table()
    {
        try
        {
            return new QPlanCustomField(mediatorFactory, "planCustomField");
        }
        catch (final NoSuchMethodException e)
        {
            // NoSuchMethodException is rethrown as IllegalStateException, so the persistence
            // methods that call table() need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
