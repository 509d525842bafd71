package unnamed;

/**
 * An authentication method that the user could not or would not answer; the session tries the
 * next method and reports "Auth cancel" when none succeeds.
 */
public class AuthMethodException extends SshException
{
    public AuthMethodException(String method)
    {
        // The method name becomes the exception message.
        super(method);
    }
}
