/*
 * Collects up to three file-storage descriptors, for message, consumer and deliver files, from a
 * list and exposes each one's file count, initial capacity, minimum hole number and packing rate.
 * The constructor sorts the list by descriptor type and precomputes the string form, so toString
 * returns the same text for the object's whole life.
 */
package jeus.jms.server.config;

import java.util.ArrayList;

import jeus.descriptor.jms.FileStorageDescriptor;

public class FileStorageConfig {

	private FileStorageDescriptor messageFile;
	private FileStorageDescriptor consumerFile;
	private FileStorageDescriptor deliverFile;
	private String toString;

	public FileStorageConfig(ArrayList _fileStorageInfo) {
		int _total = _fileStorageInfo.size();
		for (int i = 0; i < _total; i++) {
			// Each element must be a FileStorageDescriptor, or the cast throws ClassCastException.
			FileStorageDescriptor fileInfo = (FileStorageDescriptor) _fileStorageInfo.get(i);
			int _type = fileInfo.getType();

			// Types 1, 2 and 3 fill the message, consumer and deliver slots; other types are
			// dropped, and a repeated type keeps the last descriptor in list order.
			switch (_type) {
			case 1:
				messageFile = fileInfo;
				break;
			case 2:
				consumerFile = fileInfo;
				break;
			case 3:
				deliverFile = fileInfo;
				break;
			}
		}

		// Absent slots are skipped, so an empty list gives an empty string.
		StringBuffer stringBuffer = new StringBuffer();
		if(messageFile != null) {
			stringBuffer.append(messageFile.toString());
		}
		if(consumerFile != null) {
			stringBuffer.append(consumerFile.toString());
		}
		if(deliverFile != null) {
			stringBuffer.append(deliverFile.toString());
		}
		toString = stringBuffer.toString();
	}

	/**
	 * Each getter reads its slot directly and throws NullPointerException when that type was
	 * missing from the list.
	 */
	public int getFileCount_MessageFile() {
		return messageFile.getFilesCount();
	}
	public int getInitCap_MessageFile() {
		return messageFile.getFilesInitCap();
	}
	public int getMinHoleNumber_MessageFile() {
		return messageFile.getFilesMinHoleNumber();
	}
	public float getPackingRage_MessageFile() {
		return messageFile.getFilesPackingRate();
	}
	public int getFileCount_ConsumerFile() {
		return consumerFile.getFilesCount();
	}
	public int getInitCap_ConsumerFile() {
		return consumerFile.getFilesInitCap();
	}
	public int getMinHoleNumber_ConsumerFile() {
		return consumerFile.getFilesMinHoleNumber();
	}
	public float getPackingRage_ConsumerFile() {
		return consumerFile.getFilesPackingRate();
	}
	public int getFileCount_DeliverFile() {
		return deliverFile.getFilesCount();
	}
	public int getInitCap_DeliverFile() {
		return deliverFile.getFilesInitCap();
	}
	public int getMinHoleNumber_DeliverFile() {
		return deliverFile.getFilesMinHoleNumber();
	}
	public float getPackingRage_DeliverFile() {
		return deliverFile.getFilesPackingRate();
	}

	public String toString() {
		return toString;
	}
}
