package com.hikvision.wifi.configuration;

/**
 * A camera found on the local network by OneStepWifiConfigurationManager's discovery: its service name, the
 * type, serial number and state parsed from that name, and the address it answers on.
 */
public class DeviceInfo {

	public enum DevceState {
		NOTH, WIFI, PLAT, REPORT
	}

	private String name;
	private String type;
	private String serialNo;
	/**
	 * Starts at NOTH, so a new instance has a state before any setState call. setState still
	 * accepts null.
	 */
	private DevceState state = DevceState.NOTH;
	private String ip;
	/**
	 * Stays 0 until setPort is called.
	 */
	private int port;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public DevceState getState() {
		return state;
	}

	public void setState(DevceState state) {
		this.state = state;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
