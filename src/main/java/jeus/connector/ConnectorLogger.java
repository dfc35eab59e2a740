/*
 * Keeps a per-module file of serialized ActivationSpec objects so they can be recovered on a later
 * start. The file lives under JEUS_HOME/logs/JCA, or under the working directory when JEUS_HOME is
 * null, and is named from the container name and the module name. The constructor first reads any
 * existing file into an in-memory set, then reopens the file for writing, which truncates it. From
 * then on, logActivationSpec writes and flushes each spec, while checkRecovered,
 * removeActivationSpec and removeAll act only on the recovered set. If the output stream cannot be
 * opened, inited stays false.
 */
package jeus.connector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashSet;

import javax.resource.spi.ActivationSpec;

import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusBootstrapProperties;

public class ConnectorLogger {
	public final static String fs = System.getProperty("file.separator");
	private static String dirName;
	private static final String LOGFILE_PREFIX;

	static {
		String s = JeusBootstrapProperties.JEUS_HOME;
		if (s != null) {
			dirName = s + fs + "logs" + fs + "JCA";
		} else {
			dirName = System.getProperty("user.dir") + fs + "logs" + fs + "JCA";
		}
		LOGFILE_PREFIX = "jca_" + EngineContainer.containerName;
	}
	
	
	private String fileName;
	private File file;
	private ObjectOutputStream oos;

	private HashSet activationSpecs = new HashSet();
	private boolean inited = false;

	public ConnectorLogger(String moduleName) {
		this.fileName = LOGFILE_PREFIX + "_" + moduleName;
		
		File logPath = new File(dirName);
		logPath.mkdirs();
		file = new File(dirName + fs + fileName);

		// Must run before the FileOutputStream below is opened, because opening it truncates the
		// file and would discard the recovered specs.
		if( file.exists() )
			getRecoveryInfo();

		OutputStream os;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file));
			oos = new ObjectOutputStream(os);
		} catch(
			Exception e) {
			e.printStackTrace();			
			close();
			inited = false;
			return;
		}
		
		inited = true;
	}
	
	
	private void getRecoveryInfo() {
		ObjectInputStream ois;
		InputStream is = null;
		
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			ois = new ObjectInputStream(is);
		} catch( Exception e ) {
			if( is != null )
				try {
					is.close();
				} catch( IOException ex ) { }
			return;
		}
		
		Object obj;

		try {
			while( true )
			{
				// Reading continues until EOFException ends the loop normally; objects that are
				// not ActivationSpecs are skipped, and equal specs collapse into one set entry.
				obj = ois.readObject();
				
				if( obj instanceof ActivationSpec )
					activationSpecs.add( obj );
			
			}
		} catch( EOFException cnfe ) {

		} catch( ClassNotFoundException cnfe ) {
			cnfe.printStackTrace();
		} catch( java.io.IOException ioe ) {
			ioe.printStackTrace();
		} finally {
			try {
				ois.close();
			} catch( IOException ex ) { }
		}
		
		return;
	}
	

	
	synchronized public void logActivationSpec(ActivationSpec spec) {
		if( inited == false )
			return;
			
		try {
			oos.writeObject( spec );
			oos.flush();
		} catch( Throwable ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the writer never opened; otherwise returns an array copy of the recovered
	 * set.
	 */
	public ActivationSpec[] checkRecovered() {
		if( inited == false )
			return null;
		
		int size = activationSpecs.size();
		return (ActivationSpec[])activationSpecs.toArray(new ActivationSpec[size]);
	}
	
	
	public void removeActivationSpec(ActivationSpec spec) {
		activationSpecs.remove(spec);
	}
	
	
	synchronized private void close() {
		inited = false;

		if( oos != null )
			try {
				oos.flush();
				oos.close();
			} catch(IOException ex) { }
	}


	public void removeAll() {
		activationSpecs.clear();
	}
	
}
