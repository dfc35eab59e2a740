/*
 * A FileHandler that also writes a sidecar file, named after the log file with "_metainfo"
 * appended, holding "line:format" entries that record the log line where the current access-log
 * format begins. A fresh open, or an open of a missing or empty log, writes "0:format". When
 * appending to a non-empty log with analysis enabled, it counts the existing lines and adds an
 * entry only if the sidecar is empty or its last entry's format differs from the current one. The
 * format string and the analysis flag come from the AccessFormatter given to the constructor.
 */
package jeus.util.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class AccessFileHandler extends FileHandler{
	private String formatString;
	private FileOutputStream out;

	private boolean enableAnalysis = false;

	public AccessFileHandler( AccessFormatter formatter ) {
		super();
		Map props = formatter.getProperty();
		// The formatter's property map carries the format under the key "web.accesslog.format".
		formatString = (String)props.get("web.accesslog.format");
		enableAnalysis = formatter.isEnableLogAnalysis();
	}

	
	
	protected void open() throws FileNotFoundException {
		super.open();
		String filename = getFileName();
		String metainfo =  filename + "_metainfo";

		// Without append mode this truncates the sidecar, which matches the "0:" entry written
		// below.
		out = new FileOutputStream( metainfo, isAppend() );
		File file = new File( filename );
		
		if( isAppend() && file.exists() && file.length() != 0 ) {
			if( enableAnalysis ) {
				int lineCount = countLine( filename );
				// Line numbers for new entries start after the existing ones; a log holding 10
				// newline-ended lines gives 11.
				lineCount++;
				File metaFile = new File( metainfo );
				if( !metaFile.exists() || metaFile.length() == 0 ) {
					String info = lineCount + ":" + formatString + "\n";
					try {
						out.write( info.getBytes() );
						out.flush();
						out.close();
						out = null;
					}catch( IOException ioe ) {
						ioe.printStackTrace();
					}
					return;
				}

				FileReader reader = new FileReader( metainfo );
				int ch;
				StringBuffer f= new StringBuffer();
				String oldFormat = null;
				try {
					// Keeps the text of the last complete line in oldFormat; trailing text with no
					// newline is never stored.
					while( ( ch = reader.read() ) != -1 ) {
						if( ch == '\n' ) {
							oldFormat = f.toString();
							f = new StringBuffer();
						}else {
							f.append( (char)ch );
						}
					}
				}catch( IOException ioe ) {
					oldFormat = null;
				}finally {
					try {
						reader.close();
					}catch( IOException ioe ) {
						// nothing to do if the reader cannot be closed
					}
				}

				if( oldFormat != null ) {
					// Strips the "line:" prefix, so "11:%a %s" becomes "%a %s" for the comparison.
					int pos = oldFormat.indexOf( ":" );
					if( pos >= 0 )
						oldFormat = oldFormat.substring( pos + 1 );
				}

				if( oldFormat == null || !oldFormat.equals( formatString ) ) {
					String info = lineCount + ":" + formatString + "\n";
					try {
						out.write( info.getBytes() );
						out.flush();
						out.close();
						out = null;
					}catch( IOException ioe ) {
						ioe.printStackTrace();
					}
					return;
				}
			}
			// Reached when analysis is off or the format is unchanged; nothing is written and the
			// stream is closed.
			try {
				out.close();
			}catch( IOException ioe ) {
				// nothing to do if the stream cannot be closed
			}
			out = null;
			return;
		}
		String info = "0:" + formatString + "\n";
		try {
			out.write( info.getBytes() );
			out.flush();
		}catch( IOException ioe ) {
			ioe.printStackTrace();
		}finally {
			try {
				out.close();
			}catch( IOException ioe ) {
				// nothing to do if the stream cannot be closed
			}
			out = null;
		}
	}
	/**
	 * Counts newline bytes one at a time; on an IOException it returns the count reached so far.
	 */
	private int countLine( String filename ) {
		int b;
		int count = 0;
		try {
			InputStream in = new FileInputStream( filename );
			try {
				while( ( b = in.read() ) != -1 ) {
					if( b == '\n' )
						count++;
				}
			}finally {
				in.close();
			}
		}catch( IOException ioe ) {
			ioe.printStackTrace();
		}
		return count;
	}

	public synchronized void close() throws SecurityException {
		super.flushAndClose();
	}
}
