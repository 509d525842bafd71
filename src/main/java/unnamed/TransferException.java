/*
 * IOException carrying a fatal flag that starts false and changes only through setFatal.
 */
package unnamed;

import java.io.IOException;

public class TransferException extends IOException
{
    private boolean fatal;
    
    public TransferException(final String msg) {
        super(msg);
        this.fatal = false;
    }
    
    public TransferException() {
        this.fatal = false;
    }
    
    public void setFatal(final boolean fatal) {
        this.fatal = fatal;
    }
}
