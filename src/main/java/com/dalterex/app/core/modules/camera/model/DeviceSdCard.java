package com.dalterex.app.core.modules.camera.model;

/**
 * One storage card of a camera; cards sort by their index, numerically.
 */
public class DeviceSdCard implements Comparable<DeviceSdCard> {
    public String driver;
    public String name;
    public String index;
    public String type;
    public long sdFree;
    public long sdCapacity;
    public long sdUsed;

    @Override
    public int compareTo(DeviceSdCard other) {
        String a = String.valueOf(index);
        String b = String.valueOf(other.index);
        // shorter first, so that numeric indexes sort as numbers ("2" before "10")
        return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
    }
}
