/*
 * Two callbacks for an advertising-id lookup: one takes the id, the other the reason it failed.
 */
package com.lorvimex.androidplugin.deviceinfo;

/**
 * Answers of DeviceInfoController.getAdvertisingId, from its worker thread.
 */
public interface IDeviceInfoCallback
{
	public void GetAdvertisingIdComplete(String advertisingId);
	// error is the name of what went wrong, such as "GooglePlayServicesNotAvailableException"
	public void GetAdvertisingIdFail(String error);
}
