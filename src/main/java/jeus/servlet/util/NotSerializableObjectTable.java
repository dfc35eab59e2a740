/*
 * Keeps the same table contract as the objio variant, but builds fresh streams on every call.
 * Writing uses jeus.util.io.ObjectOutputStream and reading uses NSRMIDeserializer, and each stream
 * is closed after use. object2bytes does no Serializable check of its own; any failure from the
 * stream is wrapped in SerializationException.
 */
package jeus.servlet.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.jndi.jns.util.NSRMIDeserializer;
import jeus.servlet.engine.ContextGroup;
import jeus.util.io.ObjectOutputStream;

final class NotSerializableObjectTable extends SerializedObjectTable	{

  NotSerializableObjectTable(ContextGroup ctxgrp, boolean enable) {
    super(ctxgrp, enable);
  }

  private NotSerializableObjectTable(Hashtable serValues, boolean enable, jeus.util.logging.JeusLogger logger) {
    super(serValues, enable, logger);
  }


	/**
	 * The bytes are copied after flush and before close. The stream is closed only when writing
	 * succeeds.
	 */
	protected final byte[] object2bytes(Object obj) throws SerializationException {
		ObjectOutputStream oos = null;
		ByteArrayOutputStream			baos = null;

		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.flush();

			byte[] serializedValues = baos.toByteArray();

			oos.close();
			return serializedValues;
		} catch (Exception e) {
			throw new SerializationException("fail to serialize", e);
		}
	}

	protected final Object bytes2object(byte[] buf) throws SerializationException {
		NSRMIDeserializer ois = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(buf);
			ois = new NSRMIDeserializer(bis);
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
				throw new SerializationException("fail to deserialize", e);
		}
	}

	/**
	 * Writes live values first, then the stored raw bytes, and returns the pair count in the same
	 * way as the objio variant. The finally block flushes and closes the stream even after an
	 * error, and ignores failures there.
	 */
	public final int serialize(ByteArrayOutputStream out, Hashtable values) throws SerializationException {
		int count = 0;
  	ObjectOutputStream  oos = null;
		String name = null;

		try {
  		oos = new ObjectOutputStream(out);

			if (values != null) {
				for (Enumeration names = values.keys(); names.hasMoreElements(); ) {
					name = (String)names.nextElement();
					Object obj = values.get(name);
					count++;
					oos.writeObject(name);
					oos.writeObject(obj);
				}
			}

			for (Enumeration names = serValues.keys(); names.hasMoreElements(); ) {
				name = (String)names.nextElement();
				byte[] obj = (byte[])serValues.get(name);
				oos.writeObject(name);
				// skip the 4-byte header of the stored serialized value
				oos.write(obj, 4, obj.length - 4);
				
				count++;
			}

		} catch (Exception e)	{
			throw new SerializationException("fail to serialize. attribute name : " +name, e);
		} finally	{
			if (oos != null) {
				try	{
					oos.flush();
					oos.close();
				} catch (Exception e)	{
				}
			}
		}

		return count;
	}

	/**
	 * The deserializer is built even when count is zero or less; the loop then runs no times. The
	 * stream is closed only after every pair has been read.
	 */
	public final void deserialize(ByteArrayInputStream in, int count, Hashtable values) throws SerializationException {
		NSRMIDeserializer ois = null;
		String name = null;

		try {
  		ois = new NSRMIDeserializer(in);
			Object obj = null;

			for (int i = 0; i < count; i++) {
				name = (String)ois.readObject();
				obj = ois.readObject();

				values.put(name, obj);
			}

		  ois.close();
		} catch (Exception e)	{
			throw new SerializationException("fail to deserialize. attribute name : " +name, e);
		}
	}

	/**
	 * No stream is built here, so the clone is never null. serValues is copied shallowly, so the
	 * byte arrays are shared.
	 */
	public SerializedObjectTable getClone() {
		return new NotSerializableObjectTable((Hashtable) serValues.clone(), enable, logger);
	}
}
