package com.lorvimex.androidplugin.gps;

/**
 * Objek interface untuk GPS.
 *
 */
public interface IGPS {
	/**
	 * Callback latitude dan longitude ketika ada perubahan lokasi.
	 * @param latitude latitude dalam bentuk desimal.
	 * @param longitude longitude dalam bentuk desimal.
	 */
	public void LocationChange(double latitude, double longitude);
	
	/**
	 * Callback ketika GPS dalam keadaan aktif atau tidak.
	 * @param status kondisi GPS, Enable/Disable.
	 */
	public void EnableGPS(String status);
	
	/**
	 * Callback latitude dan longitude ketika lokasi berhasil didapatkan.
	 * @param latitude latitude dalam bentuk desimal.
	 * @param longitude longitude dalam bentuk desimal.
	 */
	public void GetLocationComplete(double latitude, double longitude);
	
	/**
	 * Callback ketika gagal mendapatkan lokasi.
	 */
	public void GetLocationFail();
	
	/**
	 * Callback informasi lokasi ketika ada perubahan lokasi.
	 * @param status latitude,longitude,speed,altitude,bearing,accuracy,distance dengan pemisah koma (,).
	 */
	public void LocationChangeInformation(String status);
	
	/**
	 * Callback informasi lokasi ketika lokasi berhasil didapatkan.
	 * @param status latitude,longitude,speed,altitude,bearing,accuracy,distance dengan pemisah koma (,).
	 */
	public void GetLocationCompleteInformation(String status);
	
	/**
	 * Callback ketika mendapatkan informasi nmea data.
	 * @param timestamp waktu dalam epoch.
	 * @param nmea data berupa string.
	 */
	public void NmeaReceived(long timestamp, String nmea);
	
}//IGPS
