/*
 * Sends Wi-Fi credentials to devices over UDP and discovers devices on the local network over
 * DNS-SD. startConfig hands the SSID and key to the UdpClient singleton on a background thread,
 * and stopConfig halts it. Discovery runs on two independent channels, "_http._tcp." and
 * "_smart._tcp.". Each channel uses Android NsdManager on SDK 16 and above, or a JmDNS instance on
 * older systems. Found and lost services become DeviceInfo objects, built from the "&"-separated
 * service name and the service addresses, and go to the single DeviceDiscoveryListener. Each start
 * method first calls its stop counterpart, so restarting a channel replaces its previous session.
 */
package com.hikvision.wifi.configuration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.hikvision.wifi.UdpClient.UdpClient;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * The NSD classes need API 16, so isSupportNSD checks the SDK at runtime before any NsdManager
 * call.
 */
@SuppressLint("NewApi") 
public class OneStepWifiConfigurationManager {
	private final static String TAG = "OneStepWifiConfigurationManager";
	
	private Context context = null;
	/**
	 * Passed unchanged as the first argument to UdpClient.config on every startConfig call.
	 */
	private String maskIpAddress = null;
	private UdpClient udpClient = null;
	/**
	 * True when this manager believes no send is running; startConfig checks it to decide whether
	 * to call stopConfig first.
	 */
	private boolean stop = true;

	/**
	 * startConfig returns either PARAM_ERROR (empty SSID) or START_SUCESS.
	 */
	public static final int HAS_SENDING = 0x01;
	public static final int START_SUCESS = 0x02;
	public static final int PARAM_ERROR = 0x03;

	public OneStepWifiConfigurationManager(Context context ,String maskIpAddress) {
		this.context = context;
		this.maskIpAddress = maskIpAddress ;
	}

	/**
	 * Stops any send already running, rejects a null or empty SSID, then starts UdpClient.config
	 * on a new thread with 15000 as its second argument. It returns START_SUCESS at once, without
	 * waiting for the send.
	 */
	public int startConfig(String ssidStr, String keyStr, int seprator,
			int frequency, int packInterval, int time1, int time2,
			int time3, int time4,int wait1,int wait2,int wait3,int wait4) {
		int ret = 0;
		if (!stop) {
			stopConfig();
		}
		Log.d(TAG, "startSendConfigData : ssidStr:"+ssidStr);
		if (ssidStr == null || ssidStr.length() <= 0) {
			return PARAM_ERROR;
		}

		// The singleton is fetched on first use and kept, so stopConfig can reach the same client.
		if (udpClient == null) {
			udpClient = UdpClient.getInstance();
		}
		// A null or empty key is replaced by the SSID, so startConfig("Home", "") sends "Home" as
		// the key.
		if (keyStr == null || keyStr.isEmpty()) {
			keyStr = new String(ssidStr);
		}

		// Set before the thread starts, so a later startConfig or stopConfig call sees a send in
		// progress.
		stop = false;
		// Final copies let the anonymous Runnable capture these values.
		final String ssid = new String(ssidStr);
		final String key = keyStr;
		final int s = seprator;
		final int f = frequency;
		final int pack = packInterval;
		final int t1 = time1;
		final int t2 = time2;
		final int t3 = time3;
		final int t4 = time4;
		final int w1 = wait1;
		final int w2 = wait2;
		final int w3 = wait3;
		final int w4 = wait4;
		new Thread(new Runnable() {
			@Override
			public void run() {
				udpClient.config(maskIpAddress, 15000, ssid, key, s, f, pack, t1, t2,
						t3, t4,w1,w2,w3,w4);
			}
		}).start();

		ret = START_SUCESS;
		return ret;
	}
	
	/**
	 * Defaults: seprator 5, frequency 200, packInterval 0, time1..time4 = 10, 20, 10, 20, and
	 * wait1..wait4 = 200, 1000, 200, 1000.
	 */
	public int startConfig(String ssidStr, String keyStr) {
		return startConfig(ssidStr, keyStr, 5, 200, 0, 10, 20, 10, 20,200,1000,200,1000);
	}

	// 停止配置
	public void stopConfig() {
		// If startConfig never obtained a client, only the flag changes.
		Log.d(TAG, "stopSendConfigData");
		stop = true;
		if (udpClient != null) {
			udpClient.stop();
		}
	}

	private static final String SMART_TYPE = "_smart._tcp.";
	private static final String TYPE = "_http._tcp.";
	/**
	 * Each field is created by its channel's start method on the JmDNS path, then closed and set
	 * to null by the matching stop method.
	 */
	private JmDNS jmdns = null;
	private JmDNS smartJmdns = null;
	/**
	 * Shared by both channels and both backends; while it is null, events are still parsed but
	 * nobody receives them.
	 */
	private DeviceDiscoveryListener devDiscoveryListen = null;

	public void setDeviceDiscoveryListener(DeviceDiscoveryListener l) {
		devDiscoveryListen = l;
	}

	/**
	 * NSD state for the "_http._tcp." channel; stopBonjour clears all three fields together.
	 */
	private NsdManager mNsdManager = null;
	private NsdManager.DiscoveryListener mDiscoveryListener = null;
	private NsdManager.ResolveListener mResolveListener = null;

	/**
	 * If JmDNS.create throws, jmdns stays null because stopBonjour already cleared it, no listener
	 * is added, and the failure is only logged.
	 */
	public void startBonjour() {
		stopBonjour();
		if (isSupportNSD()) {
			mNsdManager = (NsdManager) context
					.getSystemService(Context.NSD_SERVICE);

			if (mNsdManager != null) {
				mDiscoveryListener = getDiscoveryListener(false);
				mNsdManager.discoverServices(TYPE,
						NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
			}
		} else {
			try {
				jmdns = JmDNS.create();
				Log.e(TAG,"bonjour find 启动bonjor成功");
			} catch (IOException e1) {
				e1.printStackTrace();
				Log.e("bonjour find","bonjour find 启动bonjor失败 "+e1.toString());
			}
			if (jmdns != null) {
				jmdns.addServiceListener(TYPE, serviceListener);
			}
		}
	}

	public void stopBonjour() {
		if (jmdns != null) {
			jmdns.removeServiceListener(TYPE, serviceListener);
			Log.e(TAG,"bonjour find 停止bonjor成功");
			try {
				jmdns.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("bonjour find","bonjour find 停止bonjor失败 "+e.toString());
			}
			jmdns = null;
		}

		if (mNsdManager != null) {
			// Discovery must be stopped with the same listener object that started it, which is
			// why the listener field is cleared only afterwards.
			mNsdManager.stopServiceDiscovery(mDiscoveryListener);
			mDiscoveryListener = null;
			mResolveListener = null;
			mNsdManager = null;
		}
	}

	private ServiceListener serviceListener = new ServiceListener() {

		@Override
		public void serviceRemoved(ServiceEvent ev) {
			Log.e(TAG,"bonjour find 收到消息 Removed ");
			DeviceInfo devInfo = parseServiceEvent(ev);
			if (devDiscoveryListen != null) {
				devDiscoveryListen.onDeviceLost(devInfo);
			}
		}

		@Override
		public void serviceResolved(ServiceEvent ev) {
			Log.e(TAG,"bonjour find 收到消息 Resolved ");
		}

		@Override
		public void serviceAdded(ServiceEvent ev) {
			Log.e(TAG,"bonjour find 收到消息 serviceAdded ");
			// Asks JmDNS to resolve the service, waiting up to 100 ms. If the parsed event still
			// has no IP, the cached ServiceInfo fills it in. onDeviceFound fires even when the IP
			// is still empty.
			jmdns.requestServiceInfo(ev.getType(), ev.getName(), 100);
			DeviceInfo devInfo = parseServiceEvent(ev);
			if(devInfo!=null && TextUtils.isEmpty(devInfo.getIp())){
				ServiceInfo serviceInfo = jmdns.getServiceInfo(ev.getType(), ev.getName());
				Log.i(TAG,"getServiceInfo: "+serviceInfo);
				parseServiceInfo(serviceInfo,devInfo);
			}
			if (devDiscoveryListen != null) {
				devDiscoveryListen.onDeviceFound(devInfo);
			}
		}
		
	};

	/**
	 * Builds a DeviceInfo from a JmDNS event. Field 1 of the name split on "&" is the type, field
	 * 2 the serial number and field 3 the state. For example, "a&b&c&WIFI" gives type "b", serial
	 * "c" and state WIFI. A name without "&" sets only the name.
	 */
	private DeviceInfo parseServiceEvent(ServiceEvent ev) {
		ServiceInfo serviceInfo = ev.getInfo();
		Log.i(TAG,"bonjour find"+ ev.getName() + "\n" + serviceInfo.getApplication() + "\n"
				+ serviceInfo.getDomain() + "\n"
				+ serviceInfo.getNiceTextString() + "\n"
				+ serviceInfo.getPort() + "\n" + serviceInfo.getPriority()
				+ "\n" + serviceInfo.getProtocol() + "\n"
				+ serviceInfo.getQualifiedName() + "\n"
				+ new String(serviceInfo.getTextBytes()) + "\n");

		DeviceInfo devInfo = new DeviceInfo();
		devInfo.setName(ev.getName());
		parseServiceInfo(serviceInfo,devInfo);
		String[] array = ev.getName().split("&");
		if (array.length >= 2) {
			devInfo.setType(array[1]);
		} 
		if (array.length >= 3) {
			devInfo.setSerialNo(array[2]);
		}
		if (array.length >= 4) {
			devInfo.setState(getState(array[3]));
		}
		return devInfo;
	}

	/**
	 * Sets the port, then takes the IP from the first source that has one: the first IPv4 address,
	 * the first IPv6 address, the first of all addresses, getInetAddress, then getAddress. If none
	 * has one, the IP is left as it was. Null arguments do nothing.
	 */
	private void parseServiceInfo(ServiceInfo serviceInfo,DeviceInfo devInfo) {
		if(serviceInfo==null || devInfo==null){
			return;
		}
		devInfo.setPort(serviceInfo.getPort());
		InetAddress address = serviceInfo.getAddress();
		InetAddress inetAddress = serviceInfo.getInetAddress();
		InetAddress[] inetAddresses = serviceInfo.getInetAddresses();
		Inet4Address[] inet4Address = serviceInfo.getInet4Addresses();
		Inet6Address[] inet6Address = serviceInfo.getInet6Addresses();
		if(inet4Address!=null && inet4Address.length>0){
			devInfo.setIp(inet4Address[0].getHostAddress());
			Log.i(TAG,"inet4Address:"+inet4Address[0].getHostAddress());
		}else if(inet6Address!=null && inet6Address.length>0){
			devInfo.setIp(inet6Address[0].getHostAddress());
			Log.i(TAG,"inet6Address:"+inet6Address[0].getHostAddress());
		}else if(inetAddresses!=null && inetAddresses.length>0){
			//默认获取第一个Adress
			devInfo.setIp(inetAddresses[0].getHostAddress());
			Log.i(TAG,"inetAddresses:"+inetAddresses[0].getHostAddress());
		}else if(inetAddress!=null){
			devInfo.setIp(inetAddress.getHostAddress());
			Log.i(TAG,"inetAddress:"+inetAddress.getHostAddress());
		}else if(address!=null){
			devInfo.setIp(address.getHostAddress());
			Log.i(TAG,"address:"+address.getHostAddress());
		}
	}
	
	/**
	 * NSD version of the name parsing. When getHost returns null, the IP stays unset, and
	 * onServiceFound uses that to start a resolve.
	 */
	private static DeviceInfo parseServiceEvent(NsdServiceInfo service){
		Log.d(TAG,"parseServiceEvent NsdServiceInfo:"+service.toString());
		DeviceInfo devInfo = new DeviceInfo();
		devInfo.setName(service.getServiceName());
		devInfo.setPort(service.getPort());
		InetAddress addresses = service.getHost();
		if(addresses!=null){
			devInfo.setIp(addresses.getHostAddress());
			Log.d(TAG,"parseServiceEvent setIp:"+addresses.getHostAddress());
		}
		String[] array = service.getServiceName().split("&");
		if (array.length >= 2) {
			devInfo.setType(array[1]);
		} 
		if (array.length >= 3) {
			devInfo.setSerialNo(array[2]);
		}
		if (array.length >= 4) {
			devInfo.setState(getState(array[3]));
		}
		return devInfo;
	}
	
	/**
	 * Matches case-insensitively. "ALARMREPORT" maps to REPORT, "wifi" maps to WIFI, and any
	 * unknown string falls back to NOTH.
	 */
	private static DeviceInfo.DevceState getState(String statestr){
		DeviceInfo.DevceState state = DeviceInfo.DevceState.NOTH;
		if(statestr.equalsIgnoreCase("NOTH")){
			state = DeviceInfo.DevceState.NOTH;
		}else if(statestr.equalsIgnoreCase("WIFI")){
			state = DeviceInfo.DevceState.WIFI;
		}else if(statestr.equalsIgnoreCase("PLAT")){
			state = DeviceInfo.DevceState.PLAT;
		}else if(statestr.equalsIgnoreCase("ALARMREPORT")){
			state = DeviceInfo.DevceState.REPORT;
		}
		return state;
	}

	/**
	 * Same flow as serviceListener, but for "_smart._tcp." through smartJmdns.
	 */
	private ServiceListener smartServiceListener = new ServiceListener() {

		@Override
		public void serviceResolved(ServiceEvent ev) {
			Log.i(TAG,"smart serviceResolved");
		}

		@Override
		public void serviceRemoved(ServiceEvent ev) {
			Log.i(TAG,"smart serviceRemoved");
			DeviceInfo devInfo = parseServiceEvent(ev);
			if (devDiscoveryListen != null) {
				devDiscoveryListen.onDeviceLost(devInfo);
			}
		}

		@Override
		public void serviceAdded(ServiceEvent ev) {
			Log.i(TAG,"smart serviceAdded");
			smartJmdns.requestServiceInfo(ev.getType(), ev.getName(), 100);
			DeviceInfo devInfo = parseServiceEvent(ev);
			if(devInfo!=null && TextUtils.isEmpty(devInfo.getIp())){
				ServiceInfo serviceInfo = smartJmdns.getServiceInfo(ev.getType(), ev.getName());
				Log.i(TAG,"getServiceInfo: "+serviceInfo);
				parseServiceInfo(serviceInfo, devInfo);
			}

			if (devDiscoveryListen != null) {
				devDiscoveryListen.onDeviceFound(devInfo);
			}
		}
	};

	/**
	 * Runs separately from startBonjour, with its own JmDNS instance or NsdManager and listener
	 * fields, so both channels can be active at once.
	 */
	public void startSmartBonjour() {
		stopSmartBonjour();
		if (isSupportNSD()) {
			mSmartNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);

			if (mSmartNsdManager != null) {
				// The smart discovery listener is built by the same factory; a service found under
				// SMART_TYPE is resolved through resolveSmartServices, with the smart pair.
				mSmartDiscoveryListener = getDiscoveryListener(true);
				mSmartNsdManager.discoverServices(SMART_TYPE,
						NsdManager.PROTOCOL_DNS_SD, mSmartDiscoveryListener);
			}
		} else {
			try {
				smartJmdns = JmDNS.create();
				Log.e(TAG,"startSmartBonjour create");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (smartJmdns != null) {
				smartJmdns.addServiceListener(SMART_TYPE, smartServiceListener);
			}
		}
	}

	/**
	 * Tears down only the smart channel; the "_http._tcp." channel is left running.
	 */
	public void stopSmartBonjour() {
		if (smartJmdns != null) {
			smartJmdns.removeServiceListener(SMART_TYPE, smartServiceListener);
			try {
				smartJmdns.close();
				Log.e(TAG,"stopSmartBonjour close");
			} catch (IOException e) {
				e.printStackTrace();
			}
			smartJmdns = null;
		}
		if (mSmartNsdManager != null) {
			mSmartNsdManager.stopServiceDiscovery(mSmartDiscoveryListener);
			mSmartDiscoveryListener = null;
			mSmartResolveListener = null;
			mSmartNsdManager = null;
		}
	}

	/**
	 * NSD state for the smart channel; stopSmartBonjour clears all three fields together.
	 */
	private NsdManager mSmartNsdManager = null;
	private NsdManager.DiscoveryListener mSmartDiscoveryListener = null;
	private NsdManager.ResolveListener mSmartResolveListener = null;

	/**
	 * The smart flag only decides which resolve method, and so which manager and in-flight field,
	 * a found service goes through.
	 */
	private NsdManager.DiscoveryListener getDiscoveryListener(final boolean smart) {
		return new NsdManager.DiscoveryListener() {
			@Override
			public void onDiscoveryStarted(String regType) {
				Log.d(TAG, "NSD Service discovery started……");
			}

			@Override
			public void onServiceFound(NsdServiceInfo service) {
				Log.d(TAG, "NSD 找到新的设备！name:" + service.getServiceName());
				// Service discovered
				DeviceInfo devInfo = parseServiceEvent(service);
				// The device is reported at once, possibly without an IP. A successful resolve
				// then reports it again with the address, so the listener can see the same device
				// twice.
				if (devDiscoveryListen != null) {
					devDiscoveryListen.onDeviceFound(devInfo);
				}
				// The resolve method's result is ignored. If a resolve is already pending, this
				// device gets no further report after the IP-less one.
				if(TextUtils.isEmpty(devInfo.getIp())){
					if (smart) {
						resolveSmartServices(service);
					} else {
						resolveServices(service);
					}
				}
			}

			@Override
			public void onServiceLost(NsdServiceInfo service) {
				Log.d(TAG, "NSD 设备已注销 name:" + service.getServiceName()
						+ "设备已注销！");
				// A lost service is described by its name and whatever host and port it carries.
				DeviceInfo devInfo = parseServiceEvent(service);
				if (devDiscoveryListen != null) {
					devDiscoveryListen.onDeviceLost(devInfo);
				}
			}

			@Override
			public void onDiscoveryStopped(String serviceType) {
				Log.d(TAG, "NSD Discovery stopped: " + serviceType);

			}

			@Override
			public void onStartDiscoveryFailed(String serviceType, int errorCode) {
				Log.d(TAG, "NSD onStartDiscoveryFailed." + errorCode);
				// Discovery failures reach the listener as onError with the NSD error code;
				// nothing is retried.
				if (devDiscoveryListen != null) {
					devDiscoveryListen
							.onError("NSD onStartDiscoveryFailed.", errorCode);
				}

			}

			@Override
			public void onStopDiscoveryFailed(String serviceType, int errorCode) {
				Log.d(TAG, "NSD Discovery failed: Error code:" + errorCode);
				if (devDiscoveryListen != null) {
					devDiscoveryListen.onError("NSD onStopDiscoveryFailed.",
							errorCode);
				}
			}
		};
	}
	
	public static boolean isSupportNSD(){
		// NsdManager first appeared in API level 16. This result picks NSD or JmDNS for both
		// channels.
		return Build.VERSION.SDK_INT>=16;
	}
	

	/**
	 * Both outcomes clear the matching in-flight field first, so the next resolve on that channel
	 * can start. On failure, a serviceInfo that still has a host and a non-zero port is reported
	 * anyway.
	 */
	private NsdManager.ResolveListener getResolveListener(final boolean smart){
		return new NsdManager.ResolveListener() {
		    @Override
		    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
		        Log.d(TAG, "Resolve failed:"+errorCode+", serviceInfo = "+serviceInfo);
		        if (smart) {
		        	mSmartResolveListener = null;
		        } else {
		        	mResolveListener = null;
		        }
		        if (serviceInfo != null) {
		        	if(serviceInfo.getHost()!=null && serviceInfo.getPort()!=0){
		        		DeviceInfo devInfo = parseServiceEvent(serviceInfo);
		    			if (devDiscoveryListen != null) {
		    				devDiscoveryListen.onDeviceFound(devInfo);
		    			}
		        	}
		        }
		    }

		    @Override
		    public void onServiceResolved(NsdServiceInfo serviceInfo) {
		        Log.d(TAG, "onServiceResolved serviceInfo = "+serviceInfo);
		        if (smart) {
		        	mSmartResolveListener = null;
		        } else {
		        	mResolveListener = null;
		        }
		        DeviceInfo devInfo = parseServiceEvent(serviceInfo);
    			if (devDiscoveryListen != null) {
    				devDiscoveryListen.onDeviceFound(devInfo);
    			}
		    }
		};
	}
	
	/**
	 * Returns true only when a resolve was actually issued. It returns false when NSD discovery
	 * for "_http._tcp." is not running, for example after stopBonjour or on the JmDNS path, when a
	 * resolve is pending, or when the name or type is empty.
	 */
	public boolean resolveServices(NsdServiceInfo serviceInfo){
		Log.i(TAG,"start resolve");
		boolean ret = false ;
		// Only one NSD resolve may be in flight per manager: a non-null mResolveListener blocks
		// further calls until onServiceResolved or onResolveFailed clears it.
		if(mNsdManager==null || mResolveListener!=null){
			return ret;
		}
		if(serviceInfo==null){
			return ret;
		}
		if(TextUtils.isEmpty(serviceInfo.getServiceName())
				|| TextUtils.isEmpty(serviceInfo.getServiceType())){
			return ret;
		}
		mResolveListener = getResolveListener(false);
		mNsdManager.resolveService(serviceInfo, mResolveListener);
		ret = true ;
		return ret;
	}
	
	/**
	 * Same checks and return values as resolveServices, but uses the smart channel's manager and
	 * in-flight field.
	 */
	public boolean resolveSmartServices(NsdServiceInfo serviceInfo){
		Log.i(TAG,"start smart resolve");
		boolean ret = false ;
		// Same one-at-a-time rule for the smart manager: mSmartResolveListener blocks further calls
		// until onServiceResolved or onResolveFailed clears it.
		if(mSmartNsdManager==null || mSmartResolveListener!=null){
			return ret;
		}
		if(serviceInfo==null){
			return ret;
		}
		if(TextUtils.isEmpty(serviceInfo.getServiceName())
				|| TextUtils.isEmpty(serviceInfo.getServiceType())){
			return ret;
		}
		mSmartResolveListener = getResolveListener(true);
		mSmartNsdManager.resolveService(serviceInfo, mSmartResolveListener);
		ret = true ;
		return ret;
	}
	

}
