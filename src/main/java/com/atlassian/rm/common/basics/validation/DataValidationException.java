/*
 * A checked exception that the Validation checks throw, carrying a message about the broken rule.
 */
package com.atlassian.rm.common.basics.validation;

public class DataValidationException extends Exception
{
    public DataValidationException(final String message)
    {
        super(message);
    }
}
