/*
 * Sets the sizing of one kind of JMS file store, where the kind is message, consumer or deliver.
 * The constructor takes the kind and picks its default file count. Every kind shares the same
 * defaults for initial capacity 1000, minimum hole number 700 and packing rate 0.7. toString
 * writes out all of these values, with the kind given by name.
 */
package jeus.descriptor.jms;

import java.io.Serializable;

public class FileStorageDescriptor implements Serializable {
    public static final int TYPE_MESSAGE_FILE = 1;
    public static final int TYPE_CONSUMER_FILE = 2;
    public static final int TYPE_DELIVER_FILE = 3;

    public static final int DEFAULT_FilesInitCap = 1000;
    public static final int DEFAULT_FilesMinHoleNumber = 700;
    public static final float DEFAULT_FilesPackingRate = 0.7f;

    public int type;
    public int FilesCount;
    public int FilesInitCap = DEFAULT_FilesInitCap;
    public int FilesMinHoleNumber = DEFAULT_FilesMinHoleNumber;
    public float FilesPackingRate = DEFAULT_FilesPackingRate;

    public static final int DEFAULT_MESSAGE_FilesCount = 5;
    public static final int DEFAULT_CONSUMER_FilesCount = 1;
    public static final int DEFAULT_DELIVER_FilesCount = 5;

    /**
     * Picks the file count from the type: for example, new FileStorageDescriptor(2) gives 1 file,
     * and types 1 and 3 give 5. Any other type leaves FilesCount at 0.
     */
    public FileStorageDescriptor(int _type) {
        this.type = _type;
        if (_type == TYPE_MESSAGE_FILE) {
            FilesCount = DEFAULT_MESSAGE_FilesCount;
        } else if (_type == TYPE_CONSUMER_FILE) {
            FilesCount = DEFAULT_CONSUMER_FilesCount;
        } else if (_type == TYPE_DELIVER_FILE) {
            FilesCount = DEFAULT_DELIVER_FilesCount;
        }
    }

    /**
     * Changes only the type; FilesCount keeps the default chosen for the type passed to the
     * constructor.
     */
    public void setType(int _type) {
        this.type = _type;
    }

    public int getType() {
        return type;
    }

    public void setFilesCount(int _FilesCount) {
        this.FilesCount = _FilesCount;
    }

    public int getFilesCount() {
        return FilesCount;
    }

    public void setFilesInitCap(int _FilesInitCap) {
        this.FilesInitCap = _FilesInitCap;
    }

    public int getFilesInitCap() {
        return FilesInitCap;
    }

    public void setFilesMinHoleNumber(int _FilesMinHoleNumber) {
        this.FilesMinHoleNumber = _FilesMinHoleNumber;
    }

    public int getFilesMinHoleNumber() {
        return FilesMinHoleNumber;
    }

    public void setFilesPackingRate(float _FilesPackingRate) {
        this.FilesPackingRate = _FilesPackingRate;
    }

    public float getFilesPackingRate() {
        return FilesPackingRate;
    }

    /**
     * A type outside 1 to 3 is printed as "unknown". With message-type defaults, the result is
     * "FileStorageDescriptor type:MessageType, FilesCount:5, FilesInitCap:1000,
     * FilesMinHoleNumber:700, FilesPackingRate:0.7".
     */
    public String toString() {
        String _typeName = "unknown";
        if (type == TYPE_MESSAGE_FILE) {
            _typeName = "MessageType";
        } else if (type == TYPE_CONSUMER_FILE) {
            _typeName = "ConsumerType";
        } else if (type == TYPE_DELIVER_FILE) {
            _typeName = "DeliverType";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("FileStorageDescriptor type:").append(_typeName);
        sb.append(", FilesCount:").append(FilesCount);
        sb.append(", FilesInitCap:").append(FilesInitCap);
        sb.append(", FilesMinHoleNumber:").append(FilesMinHoleNumber);
        sb.append(", FilesPackingRate:").append(FilesPackingRate);
        return sb.toString();
    }
}
