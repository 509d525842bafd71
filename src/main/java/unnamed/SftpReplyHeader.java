package unnamed;

/**
 * Header of one SFTP reply: the length of the body still to read after the header, the message
 * type, and the request id (status).
 */
class SftpReplyHeader
{
    int length;
    int type;
    int status;

    /**
     * The channel argument is not kept; readHeader fills all three fields.
     */
    SftpReplyHeader(SftpChannel channel)
    {
    }
}
