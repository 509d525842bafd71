/*
 * Holds an input stream, a primary output and a secondary output. Primary writes are serialized on
 * outputLock and reads on inputLock. Each write flushes and records lastWriteTime, and each read
 * records lastReadTime, so callers can measure idle time. A null stream counts as closed and makes
 * calls throw IOException("closed"). close shuts all three streams and ignores errors.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Packet
{
   private boolean inputClosed = false;
   private boolean outputClosed = false;
   private boolean secondaryClosed = false;
   private Object outputLock = new Object();
   private Object inputLock = new Object();
   /**
    * Volatile so the getters can read the times from other threads without taking either lock.
    */
   private volatile long lastReadTime;
   private volatile long lastWriteTime;

   InputStream input;
   OutputStream output;
   OutputStream secondaryOutput;

   void setOutput(OutputStream out)
   {
      output = out;
   }

   void setInput(InputStream in)
   {
      input = in;
   }

   long getLastWriteTime()
   {
      return lastWriteTime;
   }

   long getLastReadTime()
   {
      return lastReadTime;
   }

   public void writePacket(ChannelRequest pkt) throws IOException
   {
      synchronized (outputLock)
      {
         if (output == null)
         {
            throw new IOException("closed");
         }
         // Only the first payload.index bytes of the payload array are sent, so index is the
         // filled length.
         output.write(pkt.payload.data, 0, pkt.payload.index);
		 output.flush();
		lastWriteTime = System.currentTimeMillis();
      }
   }

   void writeBytes(byte[] source, int offset, int bytecount) throws IOException
   {
      synchronized (outputLock)
      {
         if (output == null)
         {
            throw new IOException("closed");
         }
         output.write(source,offset,bytecount);
		 output.flush();
		lastWriteTime = System.currentTimeMillis();
      }
   }
   void writeSecondary(byte[] source, int offset, int bytecount) throws IOException
   {
      if (secondaryOutput == null)
      {
         throw new IOException("closed");
      }
      secondaryOutput.write(source,offset,bytecount);
      secondaryOutput.flush();
      lastWriteTime = System.currentTimeMillis();
   }
   int readByte() throws IOException
   {
      synchronized (inputLock)
      {
         if(input != null)
         {
			// The time is taken before the read, so it marks when a possibly blocking read began.
			lastReadTime = System.currentTimeMillis();
            // At end of stream this returns -1 instead of throwing, unlike readBytes.
            return input.read();
         }
         throw new IOException("closed");
      }
   }

   void readBytes(byte[] dest, int offset, int len) throws IOException
   {
      synchronized (inputLock)
      {
         InputStream in = input;
         if (in == null)
         {
            throw new IOException("closed");
         }
         boolean filled = false;
         do
         {
            // A read can return fewer bytes than asked, so the loop moves offset and shrinks len
            // until all have arrived; with len 10, reads of 6 and then 4 finish it. End of stream
            // part way through throws.
            int filledbytes = in.read(dest, offset, len);
            if (filledbytes < 0)
            {
               throw new IOException("End of IO Stream Read");
            }
            offset += filledbytes;
            len -= filledbytes;
            filled = len > 0;
         }
         while (filled);
		lastReadTime = System.currentTimeMillis();
      }
   }

   /**
    * Errors are swallowed; once output is null, later writes fail with "closed".
    */
   void closeOutput()
   {
      try
      {
         if (output != null && !outputClosed)
         {
            output.close();
         }
         output = null;
      }
      catch (Exception ioe)
      {

      }

   }
   public void close()
   {
      try
      {
         if (input != null && !inputClosed)
         {
            input.close();
         }
         input = null;
      }
      catch (Exception ioe)
      {

      }
      closeOutput();
      try
      {
         if (secondaryOutput != null && !secondaryClosed)
         {
            secondaryOutput.close();
         }
         secondaryOutput = null;
      }
      catch (Exception ioe)
      {

      }
   }
}
