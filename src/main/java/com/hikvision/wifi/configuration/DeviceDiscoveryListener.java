package com.hikvision.wifi.configuration;

/**
 * Told by OneStepWifiConfigurationManager of the cameras its discovery finds and loses on the local network.
 */
public interface DeviceDiscoveryListener {

	void onDeviceFound(DeviceInfo deviceInfo);

	void onDeviceLost(DeviceInfo deviceInfo);

	/**
	 * Called with a message and a numeric code when discovery fails.
	 */
	void onError(String message, int errorCode);
}
