package jeus.servlet.jsp.compiler;

/**
 * A simple structure to keep track of a position in the JSP file. Used
 * primarily for error-reporting.
 */
public final class Mark {
    /**
     * All positions are zero-based; toString adds 1, so line 0, col 4 prints "(1,5)".
     */
    int cursor;    // The cursor-position
    int line;    // The line-number
    int col;    // The column
    int fileid;        // The fileid

    // The reader is required to obtain the file name
    private JspReader reader;

    /**
     * A mark at the very start of file fileid.
     */
    Mark(JspReader reader, int fileid) {
        this.reader = reader;
        col = 0;
        line = 0;
        cursor = 0;
        this.fileid = fileid;
    }

    /**
     * Copy constructor; the copy shares the same reader.
     */
    Mark(Mark other) {
        reader = other.reader;
        fileid = other.fileid;
        cursor = other.cursor;
        line = other.line;
        col = other.col;
    }

    /**
     * toString is overloaded to return a file-name description of this mark.
     */
    public String toString() {
        return getFile() + "(" + (line + 1) + "," + (col + 1) + ")";
    }

    /**
     * The JSP file-name from which this mark was created.
     */
    String getFile() {
        return reader.getFile(fileid);
    }

    /**
     * toShortString is overloaded to return an abbreviated file-name description of this mark.
     */
    public String toShortString() {
        return "(" + (line + 1) + "," + (col + 1) + ")";
    }

    /**
     * equals is overloaded to test equality between two marks.
     */
    public boolean equals(Object other) {
        if (other instanceof Mark) {
            Mark m = (Mark) other;
            // Readers are compared by identity, so marks from different readers never compare
            // equal.
            return reader == m.reader &&
                    fileid == m.fileid &&
                    cursor == m.cursor &&
                    line == m.line &&
                    col == m.col;
        }

        return false;
    }
}
