/*
 * A checked exception with no message or cause, so its type alone carries the meaning.
 */
package com.atlassian.rm.common.bridges.api.plugins;

public class PluginNotAvailableException extends Exception
{
}
