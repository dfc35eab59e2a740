/*
 * Base entry holding a record's byte offset in its file and its data length, which excludes the
 * header, as packing adds HEADER_SIZE when copying.
 */
package jeus.jms.server.persistent;

public abstract class FileStorageEntry {

  long startAdd;
  long length;

}
