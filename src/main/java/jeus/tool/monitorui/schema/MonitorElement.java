/*
 * Accessors for name, display name and multi flag, implemented by both MonitorContainer and
 * MonitorItem.
 */
package jeus.tool.monitorui.schema;

public interface MonitorElement {
    public String getName();

    public String getDisplayName();

    public String getMulti();

    public void setName(String name);

    public void setDisplayName(String name);

    public void setMulti(String name);
}
