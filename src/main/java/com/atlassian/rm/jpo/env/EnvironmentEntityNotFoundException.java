package com.atlassian.rm.jpo.env;

public class EnvironmentEntityNotFoundException extends Exception
{
    public EnvironmentEntityNotFoundException(final String message)
    {
        super(message);
    }
}
