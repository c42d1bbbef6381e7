/*
 * An unchecked exception built from either a message or a wrapped cause.
 */
package app.config.error;

public class SdkException extends RuntimeException
{
  public SdkException(final String message)
  {
    super(message);
  }
  
  public SdkException(final Throwable throwable)
  {
    super(throwable);
  }
}
