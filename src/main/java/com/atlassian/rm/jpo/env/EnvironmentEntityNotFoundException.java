/*
 * Environment service failure for a host entity that does not exist, carrying a message but no
 * cause.
 */
package com.atlassian.rm.jpo.env;

import com.atlassian.rm.common.env.EnvironmentServiceException;

public class EnvironmentEntityNotFoundException extends EnvironmentServiceException
{
    public EnvironmentEntityNotFoundException(final String message)
    {
        super(message, null);
    }
}
