package com.minobex.sp.common;

/**
 * Thrown when a value fails validation; the message tells the user what is wrong.
 */
public class ValidationException extends Exception
{
    public ValidationException(String message)
    {
        super(message);
    }
}
