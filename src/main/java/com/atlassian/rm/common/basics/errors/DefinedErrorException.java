package com.atlassian.rm.common.basics.errors;

/**
 * An error that carries its own defined meaning, so callers pass it on unwrapped.
 */
public class DefinedErrorException extends RuntimeException
{
}
