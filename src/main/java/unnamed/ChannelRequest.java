package unnamed;

/**
 * One SSH packet built in a Transport: 4 bytes length, 1 byte padding length, the payload from
 * index 5, then padding and MAC added when it is sent.
 */
public class ChannelRequest
{
    Transport payload;

    public ChannelRequest(Transport payload)
    {
        this.payload = payload;
    }

    public Transport getTransport()
    {
        return payload;
    }

    /**
     * Starts a new packet: the payload is written from index 5 on.
     */
    public void beginPacket()
    {
        // Index 5 skips the 4 byte length and the 1 byte padding length.
        payload.index = 5;
        payload.offset = 0;
    }
}
