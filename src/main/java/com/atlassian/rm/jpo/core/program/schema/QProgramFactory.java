/*
 * Hands out QProgram instances under the alias "program". It turns the reflective
 * NoSuchMethodException into an unchecked IllegalStateException.
 */
package com.atlassian.rm.jpo.core.program.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.program.schema.QProgramFactory")
public class QProgramFactory
{
    private final ActiveObjectsMediatorFactory mediatorFactory;

    @Autowired
    public QProgramFactory(final ActiveObjectsMediatorFactory mediatorFactory)
    {
        this.mediatorFactory = mediatorFactory;
    }

    public QProgram table()
    {
        try
        {
            // A new instance per call, so each query can build its own path.
            return new QProgram(mediatorFactory, "program");
        }
        catch (final NoSuchMethodException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
