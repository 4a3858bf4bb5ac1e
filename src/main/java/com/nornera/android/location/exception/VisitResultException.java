/*
 * Exception type that hands its message and cause straight to its parent class.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.private_.cl;

public class VisitResultException extends cl
{

    public VisitResultException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
