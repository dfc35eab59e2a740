/*
 * Pairs a start position with a length as a serializable record.
 */
package jeus.utility.loganalyzer.common;

import java.io.Serializable;

public class StorageEntry implements Serializable{
    public long startAdd;
    public long length;

    public StorageEntry(long add, long len){
        startAdd = add;
        length = len;
    }
}
