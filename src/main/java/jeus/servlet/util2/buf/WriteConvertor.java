/*
 * An OutputStreamWriter over an IntermediateOutputStream whose close() leaves that stream open,
 * and whose recycle() flushes pending output between ios.disable() and ios.enable().
 */
package jeus.servlet.util2.buf;

import java.io.OutputStreamWriter;

final class WriteConvertor extends OutputStreamWriter 
{
    private IntermediateOutputStream ios;

    public WriteConvertor(IntermediateOutputStream out, String enc)
        throws java.io.UnsupportedEncodingException 
    {
        super(out, enc);
        ios = out;
    }

    // keeps the underlying stream open
    public final void close() {
    }


    public final void flush() throws java.io.IOException {
        super.flush();
    }


    public final void write(char cbuf[], int off, int len)
        throws java.io.IOException 
    {
        super.write(cbuf, off, len);
    }
    
    /**
     * A failed flush is only printed, because Exception is caught, so ios.enable() still runs
     * afterwards.
     */
    public final void recycle() {
        ios.disable();
        try { flush(); }
        catch(Exception ex) { ex.printStackTrace(); }
        ios.enable();
    }
}
