/*
 * Carries the context of an issued command as a serializable bag of values: level, domain, value,
 * type, function, target and module names, module status, machine name, a HowToGet monitoring
 * decision and an arbitrary object. Each value is read and written through a plain accessor.
 * toString summarises the type, value, machine name and monitoring decision.
 */
package jeus.tool.manager;

import java.io.Serializable;

import jeus.tool.manager.monitor.HowToGet;

// This contains the Context for the issued command and will be used in the object reflection process.
// Sometimes the context also carries values obtained from the configuration,
// e.g. the HowToGet decision for monitoring, which is set after the configuration is loaded.

public class WIOContext implements Serializable {
    private int level = 0;
    /**
     * The string fields start as "default_context" rather than null, so a context that is never
     * filled in still prints a value.
     */
    private String domain = "default_context";
    private String value = "default_context";
    private int type = 0;
    /**
     * Stays -1 until setModuleStatus is called.
     */
    private int moduleStatus= -1;
    String targetName;
    String moduleName;

    private String function = "default_context";
    /**
     * Stays null until it is set after the configuration loads, and toString leaves it out while
     * it is null.
     */
    private HowToGet howToGetMonitor = null;
    private String machineName;

    /**
     * Declared as Object, so default serialization of this context throws NotSerializableException
     * if a non-serializable value is stored here.
     */
    private Object anyObject;
    private int moduleType;

    public Object getAnyObject(){
        return anyObject;
    }

    public void setAnyObject(Object val){
        anyObject = val;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String val) {
        machineName = val;
    }


    /**
     * The getter is named howToGet, not getHowToGet.
     */
    public HowToGet howToGet(){
        return howToGetMonitor;
    }

    public void setHowToGet(HowToGet val){
        howToGetMonitor = val;
    }

    public int getLevel(){
        return level;
    }

    public void setLevel(int val){
    	level = val;
    }

    public String getDomain(){
        return domain;
    }

    public String getFunction() {
        return function;
    }

    public void setDomain(String val) {
        domain = val;
    }

    public void setFunction(String val) {
        function = val;
    }

    public String getValue(){
        return value;
    }

    public int getType() {
        return type;
    }

    public int getModuleStatus() {
        return moduleStatus;
    }

    public void setModuleStatus(int value){
     moduleStatus = value;
    }

    public void setValue(String val) {
        value = val;
    }

    public void setType(int val) {
        type = val;
    }

    public void setTargetName(String val) {
        targetName = val;
    }

    public String getTargetName() {
        return targetName;
    }


    public void setModuleName(String val) {
        moduleName = val;
    }

    public String getModuleName() {
        return moduleName;
    }


    /**
     * Prints "NOT SET" for a missing machine name. The value is left out only if it has been
     * explicitly set to null, since it starts as "default_context".
     */
    public String toString() {
        StringBuffer str = new StringBuffer();

        str.append("Context : ");
        str.append(new StringBuffer().append("[Type : ").append(type).append("] ").toString());

        if(value != null)
            str.append(new StringBuffer().append("[Value : ").append(value).append("] ").toString());

        if(machineName != null) {
            str.append(new StringBuffer().append("[machineName : ").append(machineName).append("]").toString());
        } else {
            str.append("[machineName : NOT SET]");
        }

        if(howToGetMonitor != null) {
            str.append(howToGetMonitor);
        }

        return str.toString();

    }
}
