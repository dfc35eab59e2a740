/*
 * Records a position in the reader's input: a cursor offset, a zero-based line and column, and a
 * file id that the reader resolves to a name. The copy constructor takes a snapshot, so later
 * moves of the original do not change the copy.
 */
package jeus.servlet.jspclassic.compiler;

public final class Mark {
    /**
     * These fields are package-visible, so other classes in the package can move the position
     * directly.
     */
    int cursor;
    int line;
    int col;
    int fileid;

    private JspReader reader;
    
    Mark(JspReader rdr, int fileId) {
    	reader = rdr;
    	col    = 0;
    	line   = 0;
    	cursor = 0;
    	fileid = fileId;
    }
    
    Mark(Mark mark) {
    	reader = mark.reader;
    	fileid = mark.fileid;
    	cursor = mark.cursor;
    	line = mark.line;
    	col = mark.col;
	}

	public String toString() { 
        return getFile() + "(" + (line + 1) + "," + (col + 1) + ")";
    }

    String getFile() {
    	return reader.getFile(fileid);
    }

    public String toShortString() {
	return "(" + (line + 1) + "," + (col + 1) + ")";
    }

    /**
     * Two marks are equal only if they share the same reader instance and every position field
     * matches.
     */
    public boolean equals(Object other) {
        if (other instanceof Mark) {
            Mark m = (Mark) other;
            return
            reader == m.reader &&
                    fileid == m.fileid &&
                    cursor == m.cursor &&
                    line == m.line &&
                    col == m.col;
        } else {
            return false;
        }
    }
}
