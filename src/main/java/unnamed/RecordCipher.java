package unnamed;

import java.io.IOException;

/**
 * Base of the TLS record protections; subclasses supply the key setup, the encryption and
 * decryption of records, and the key exchange of the suite.
 */
public abstract class RecordCipher {

   //-------------------------------------------------------------------------
   /**
    * handle data
    *
    * @param cmd command
    * @param dataBuffer data
    * @param offerBuffer offer buffer
    * @param idBuffer id buffer
    */
   protected abstract void initKeys(
                                       int cmd,
                                       byte[] dataBuffer, 
                                       byte[] offerBuffer,
                                       byte[] idBuffer);

   //-------------------------------------------------------------------------
   /**
    * handle incoming data on a channel
    *
    * @param channelId
    * @param dataBuffer raw incoming data 
    * @param offset data offset (in buffer)
    * @param length data length
    * @param offerBuffer buffer for outgoing data
    * @param errorState
    */
   protected abstract void encrypt(short channelId,
                                            byte[] dataBuffer,
                                            int offset,
                                            int length,
                                            ByteBuffer offerBuffer,
                                            int errorState);


   //-------------------------------------------------------------------------
   /**
    * handle data on a channel
    *
    * @param channelId
    * @param dataBuffer raw incoming data 
    * @param offset data offset (in buffer)
    * @param length data length
    * @param error
    * @param offerBuffer buffer for outgoing data
    */
   protected abstract void decrypt(short channelId,
                                            byte[] dataBuffer,
                                            int offset,
                                            int length,
                                            TlsConnection error,
                                            ByteBuffer offerBuffer)
         throws IOException;

   //-------------------------------------------------------------------------
   /**
    * key exchange of the cipher suite
    * @return short
    */
   protected abstract short getKeyExchange();
}
