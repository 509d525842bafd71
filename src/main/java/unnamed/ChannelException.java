package unnamed;

/**
 * Runtime failure raised by channel code, with an optional message.
 */
public class ChannelException extends RuntimeFailure
{
    public ChannelException() {}

    public ChannelException(String msg)
    {
        super(msg);
    }
}
