/*
 * Spring component that makes a new status category table path on each call, under the given
 * alias, and keeps the constructor's checked exception away from callers.
 */
package com.atlassian.rm.jpo.core.statuscategory.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.statuscategory.schema.QExcludedStatusCategoryFactory")
public class QExcludedStatusCategoryFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QExcludedStatusCategoryFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QExcludedStatusCategory table(final String alias)
    {
        try
        {
            return new QExcludedStatusCategory(mediatorFactory, alias);
        }
        catch (final NoSuchMethodException e)
        {
            // The checked NoSuchMethodException is rethrown unchecked as IllegalStateException,
            // keeping it as the cause.
            throw new IllegalStateException(e);
        }
    }
}
