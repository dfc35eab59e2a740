/*
 * Holds a file database path and name, a minimum hole number and a packing rate, with plain
 * getters and setters and no checks; it does not implement Serializable.
 */
package jeus.descriptor.tool;

public class StatefulSBDeployInfo {

	private String fileDBPath;
	private String fileDBName;
	/**
	 * Until a setter is called, the number is 0 and the rate is 0.0f, the Java field defaults.
	 */
	private int minHoleNumber;
	private float packingRate;

	public void setFileDBPath(String fileDBPath){
		this.fileDBPath = fileDBPath;
	}
	public void setFileDBName(String fileDBName){
		this.fileDBName = fileDBName;
	}
	public void setMinHoleNumber(int minHoleNumber){
		this.minHoleNumber = minHoleNumber;
	}
	public void setPackingRate(float packingRate){
		this.packingRate = packingRate;
	}
	public String getFileDBPath(){
		return fileDBPath;
	}
	public String getFileDBName(){
		return fileDBName;
	}
	public int getMinHoleNumber(){
		return minHoleNumber;
	}
	public float getPackingRate(){
		return packingRate;
	}
}
