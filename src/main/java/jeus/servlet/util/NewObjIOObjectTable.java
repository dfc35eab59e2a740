/*
 * Stores attributes for a context group using the jeus objio streams. It keeps one output stream
 * over a reused byte buffer and one input stream, and redirects them with replace and
 * resetForFirst before each use. Those streams are state shared by every call on an instance.
 * serialize and deserialize exchange name/value pairs, and the caller carries the returned count
 * over to deserialize.
 */
package jeus.servlet.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.engine.ContextGroup;
import jeus.util.objio.ObjectInputStream;
import jeus.util.objio.ObjectOutputStream;

public final class NewObjIOObjectTable extends SerializedObjectTable	{
	/**
	 * Created once by init and reused by every call.
	 */
	private ObjectOutputStream objout;
	private ByteArrayOutputStream bos;
	private ObjectInputStream objin;

	public NewObjIOObjectTable(ContextGroup ctxgrp, boolean enable) throws IOException{
		super(ctxgrp, enable);
		init();
	}

	/**
	 * Used only by getClone, with an already copied table of serialized values.
	 */
	private NewObjIOObjectTable(Hashtable serValues, boolean enable, jeus.util.logging.JeusLogger logger) throws IOException {
		super(serValues, enable, logger);
		init();
	}

	/**
	 * The null checks mean each stream is built only once. The input stream starts on a 100-byte
	 * placeholder buffer, which bytes2object and deserialize replace before any read.
	 */
	private void init() throws IOException {
		if (bos == null) bos = new ByteArrayOutputStream();
		if (objout == null) objout = new ObjectOutputStream(bos, false);
		if (objin == null) objin = new ObjectInputStream(new ByteArrayInputStream(new byte[100]), false);
	}

	/**
	 * The Hashtable clone is shallow, so both tables share the stored byte arrays. The new
	 * instance builds its own streams, and null is returned if that throws IOException.
	 */
	public SerializedObjectTable getClone() {
		try {
			return new NewObjIOObjectTable((Hashtable) serValues.clone(), enable, logger);
		} catch (IOException ioe) {
			return null;
		}
	}

	/**
	 * Rejects non-Serializable values up front. bos.reset clears the bytes of the previous object;
	 * without it the result would also hold the earlier output. Any failure while writing is
	 * wrapped in SerializationException.
	 */
	protected byte[] object2bytes(Object obj) throws SerializationException {
		if (obj instanceof Serializable) {
			try {
				bos.reset();
				objout.replace(bos);
				objout.resetForFirst();

				objout.writeObject(obj);

				objout.flush();

				byte[] serializedValues = bos.toByteArray();

				return serializedValues;
			}  catch (Exception e) {
				throw new SerializationException("fail to serialize", e);
			}
		} else {
			throw new SerializationException("fail to serialize");
		}
	}

	protected Object bytes2object(byte[] b) throws SerializationException {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(b);

			objin.replace(bis);
			objin.resetForFirst();
			Object obj = objin.readObject();
			return obj;
		} catch (Exception e) {
			throw new SerializationException("fail to deserialize", e);
		}
	}

	/**
	 * First writes each live value from values (this part is skipped when values is null), then
	 * each stored entry of serValues. The stored bytes are written raw, after the name. It returns
	 * the total number of pairs: 2 live and 3 stored give 5, and that 5 must be passed to
	 * deserialize. The error message names the last key tried. The flush in finally runs even on
	 * failure, and its own errors are dropped.
	 */
	public int serialize(ByteArrayOutputStream out, Hashtable values) throws SerializationException {
		int count = 0;
		String name = null;

		try {
  		objout.replace(out);	
  		objout.resetForFirst();	
		
			if (values != null) {
				for (Enumeration names = values.keys(); names.hasMoreElements(); ) {
					name = (String)names.nextElement();
					Object obj = values.get(name);
					count++;
					objout.writeObject(name);
					objout.writeObject(obj);
				}
			}
		
			for (Enumeration names = serValues.keys(); names.hasMoreElements(); ) {
				name = (String)names.nextElement();
				byte[] obj = (byte[])serValues.get(name);
				objout.writeObject(name);
				// skip the 4-byte header of the stored serialized value
				objout.write(obj, 4, obj.length - 4);
				
				count++;
			}

		} catch (Exception e)	{
			throw new SerializationException("fail to serialize. attribute name : " +name, e);
		} finally	{
			try	{
				objout.flush();
			} catch (Exception e)	{
			}
		}

		return count;
	}
	
	/**
	 * A count of zero or less returns before the input stream is touched. Otherwise it reads
	 * exactly count name/value pairs into values, so a later duplicate name replaces an earlier
	 * one. Any read error, or a null name or value rejected by Hashtable.put, becomes a
	 * SerializationException.
	 */
	public void deserialize(ByteArrayInputStream in, int count, Hashtable values) throws SerializationException {
		String name = null;

		if (count <= 0) return;

		try {
  		objin.replace(in);
  		objin.resetForFirst();
  		
			Object obj = null;

			for (int i = 0; i < count; i++) {
				name = (String)objin.readObject();
				obj = objin.readObject();
				
				values.put(name, obj);
			}

		} catch (Exception e)	{
			throw new SerializationException("fail to deserialize. attribute name : " +name, e);
		}
	}
}
