package com.sollazo.dto;

/**
 * The payload of a device attach or detach message: which intercom, and its name.
 */
public class DataMessagePayload {
    private String intercomId;
    private String deviceName;

    public String getIntercomId() { return intercomId; }
    public DataMessagePayload setIntercomId(String intercomId) { this.intercomId = intercomId; return this; }

    public String getDeviceName() { return deviceName; }
    public DataMessagePayload setDeviceName(String deviceName) { this.deviceName = deviceName; return this; }
}
