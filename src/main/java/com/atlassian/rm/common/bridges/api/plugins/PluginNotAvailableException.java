package com.atlassian.rm.common.bridges.api.plugins;

/**
 * The plug-in a bridge hands on to is not available.
 */
public class PluginNotAvailableException extends Exception
{
    public PluginNotAvailableException(final String message)
    {
        super(message);
    }
}
