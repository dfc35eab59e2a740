// Stand-in for the GJ compiler's diagnostic log (gjc.v6.util.Log): prints to System.err and counts errors.
package gjc.v6.util;

public class Log {

    /** Number of errors reported so far. */
    public int nerrors = 0;
    public int nwarnings = 0;

    /** pos is a source position; 0 when the error belongs to no source line. */
    public void error(int pos, String msg) {
        nerrors++;
        System.err.println("gjc: error: " + msg);
    }

    public void warning(String msg) {
        nwarnings++;
        System.err.println("gjc: warning: " + msg);
    }
}
