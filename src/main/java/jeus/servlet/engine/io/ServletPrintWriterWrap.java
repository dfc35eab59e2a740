/*
 * A print writer that, on its first write or println of any kind, tells the owning response it is
 * using its writer. It keeps a running count in current of the characters passed through its write
 * and println overrides, and howMuchWrite returns that count. setContentLength stores a length in
 * contentLength.
 */
package jeus.servlet.engine.io;

import jeus.servlet.engine.HttpServletResponseImpl;

public class ServletPrintWriterWrap extends ServletPrintWriter {
    private HttpServletResponseImpl savedResImpl;
    private boolean isFirstWriteDone = false;
    private int contentLength = -1;
    private int current = 0;

    public ServletPrintWriterWrap(ServletOutputStreamWriter out, HttpServletResponseImpl savedResImpl) {
        super(out);
        this.savedResImpl = savedResImpl;
    }

    /**
     * The flag makes setUsingWriter run once per writer, however many writes follow.
     */
    private void checkState(){
        if(!isFirstWriteDone){
            savedResImpl.setUsingWriter(true);
            isFirstWriteDone = true;
        }
    }

    private boolean allow(int length){
        return true;		
    }

    private int howMuchAllow(int length){
        int howMuch = contentLength - (current + length);
        return howMuch<0 ?0:howMuch;
    }

    public void write(int c){
        checkState();
        if(allow(1)){
            super.write(c);
            current++;
        }
    }

    public void write(char[] buf, int off, int len){
        checkState();
        if(allow(len)){
            super.write(buf,off,len);
            current +=len;
        }else{
            int howMuch = contentLength - (current + len);
            if(howMuch>0){
                howMuch = howMuch>len?len:howMuch;
                super.write(buf,off,howMuch);
                current +=howMuch;
            }
        }
    }

    public void write(String s, int off, int len){
        checkState();
        if(allow(len)){
            super.write(s,off,len);
            current += len;
        }else{
            int howMuch = contentLength - (current + len);
            if(howMuch>0){
                howMuch = howMuch>len?len:howMuch;
                super.write(s,off,howMuch);
                current +=howMuch;
            }
        }
    }

    public void println(){
        checkState();
        if(allow(1)){
            super.println();
            current++;
        }
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int howMuchWrite() {
        return current;
    }
}
