/*
 * Unchecked viewer error that can carry a message and a cause; name() returns a fixed string with
 * the class name.
 */
package com.lanlelio.viewer.mstech;

public class MSTViewerException extends RuntimeException
{

  public MSTViewerException() 
  {
    super();
  }

  public MSTViewerException(String errorMessage) 
  {
    super(errorMessage);
  }

  public MSTViewerException(String errorMessage, Throwable errorData) 
  {
    super(errorMessage,errorData);    
  }

  public String name() 
  {
    return ("MSTViewerException");
  }

}
