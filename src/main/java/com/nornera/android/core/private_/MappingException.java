package com.nornera.android.core.private_;

/**
 * Checked exception for a model that can't be mapped to or from JSON.
 */
public class MappingException extends Exception
{
  public MappingException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
