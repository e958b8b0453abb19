package com.lanlelio.viewer;

/**
 * Unchecked, so listing it in a throws clause does not force callers to catch it.
 */
public class MSTDocumentEngineException extends RuntimeException
{
  /**
   * Creates a MSTDocumentEngineException object.
   */
  public MSTDocumentEngineException()
  {
    super();
  }

  /**
   * Creates a MSTDocumentEngineException object with message.
   * @param message the message.
   */
  public MSTDocumentEngineException(String message)
  {
    super(message);
  }

  /**
   * Creates a MSTDocumentEngineException object with message and throwable object.
   * @param message the message.
   * @param errorData the throwable.
   */
  public MSTDocumentEngineException(String message, Throwable errorData)
  {
    super(message, errorData);
  }
}
