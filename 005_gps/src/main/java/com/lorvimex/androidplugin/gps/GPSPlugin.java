package com.lorvimex.androidplugin.gps;

import android.app.Activity;
import android.location.Location;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Plugin GPS.
 *
 */
public class GPSPlugin {
	public static final String TAG = "GPSPlugin";
	/**
	 * All state is static and shared. The constructor must run once before any static method,
	 * since every method uses activity, and each construction replaces it with Unity's current
	 * activity.
	 */
	private static Activity activity;
	private static boolean isDebug = true;
	private static GPSController gpsController;
	
	/**
	 * Constructor.
	 */
	public GPSPlugin(){
		// UnityPlayer.currentActivity is the Unity host activity. It also becomes the controller's
		// context when initGPS runs.
		activity = UnityPlayer.currentActivity; 
	}//GPSPlugin
	
	/**
	 * Mengaktifkan atau menonaktifkan mode debug.
	 */
	public static void SetDebug(final int val){
		// Posted tasks run in call order on the UI thread, so an initGPS issued afterwards sees
		// the new flag. A controller created earlier keeps the value it was initialised with.
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 if(val==0){
		    		 isDebug = false;
		    	 }else{
		    		 isDebug = true;
		    		 Toast.makeText(activity, "["+TAG+"] enable debug "+val, Toast.LENGTH_SHORT).show();
		    	 }//if
		     }//run
		}//Runnable
		);
	}//SetDebug
		
	/**
	 * Inisialisasi GPS, menentukan permintaan perubahan paling cepat
	 * dan perpindahan paling jauh dalam penentuan perubahan lokasi.
	 * @param updateInterval waktu dalam millisecond sebagai waktu minimum berubah lokasi GPS.
	 * @param minimumMeterChangeForUpdate perpindahan atau perubahan jarak dalam meter sebagai patokan untuk pembaruan event lokasi serta inisialisai posisi.
	 */
	public static void initGPS(final long updateInterval, final long minimumMeterChangeForUpdate){
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 // Replaces any earlier controller; stopGPS and every other call act only on the
		    	 // newest one.
		    	 gpsController = new GPSController(activity);
		    	 gpsController.init(isDebug, updateInterval, minimumMeterChangeForUpdate);
		    	 if(isDebug)Toast.makeText(activity, "initGPS", Toast.LENGTH_SHORT).show();
		      }//run
			}//Runnable
		  );
	}//initGPS
	
	/**
	 * Memulai GPS.
	 */
	public static void startGPS(){
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 // gpsController is null until an initGPS task has run, so initGPS must be called
		    	 // first. Ordering of posted tasks then guarantees it exists here.
		    	 gpsController.startGPS();
		    	 if(isDebug)Toast.makeText(activity, "startGPS", Toast.LENGTH_SHORT).show();
		      }//run
			}//Runnable
		  );
	}//startGPS
	
	/**
	 * Setter untuk listener lokasi interface.
     * @param igps listener.
	 */
	public static void setLocationChangeListener(final IGPS igps){
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 gpsController.setLocationChangeListener(igps);
		    	 if(isDebug)Toast.makeText(activity, "GPSPlugin setLocationChangeListener", Toast.LENGTH_SHORT).show();
		      }//run
			}//Runnable
		  );
	}//setLocationChangeListener
	
	/**
	 * Cek GPS tersedia atau tidak.
	 * @return Returns true jika tersedia GPS.
	 */
	public static boolean checkGPS() {
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 if(isDebug)Toast.makeText(activity, "checking GPS...", Toast.LENGTH_SHORT).show();
		      }//run
			}//Runnable
		  );
		boolean isEnable = false;
		// The callable runs on the UI thread while this thread blocks in get(). If this is already
		// the UI thread, runOnUiThread runs it at once, so get() does not wait forever.
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
		     public Boolean call() throws Exception {
		    	 return gpsController.checkEnable();
		      }//call
			}//Callable
		  );
		activity.runOnUiThread(futureResult);
		try {
			// Interruption or an exception in checkEnable leaves the default false.
			isEnable = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isEnable;
	}//checkGPS
	
	/**
	 * Menghentikan GPS.
	 */
	public static void stopGPS() {
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 gpsController.stopUsingGPS();
		    	 if(isDebug)Toast.makeText(activity, "stopGPS", Toast.LENGTH_SHORT).show();
		      }//run
			}//Runnable
		  );
	}//stopGPS
	
	/**
	 * Mendapatkan nilai latitude,longitude,speed,altitude, bearing sebagai string dengan pemisah koma (,).
	 * Nilai Latitude dalam bentuk desimal.
	 * @return nilai latitude, longitude, speed, altitude, bearing.
	 */
	public static String getLocation(){
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 if(isDebug)Toast.makeText(activity, "getting Location", Toast.LENGTH_SHORT).show();
		    }//run
			}//Runnable
		  );
		// Empty string on failure. A null fix from the controller makes the callable throw, which
		// surfaces here as an ExecutionException.
		String location = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
		     public String call() throws Exception {
		        // Passing true also fires GetLocationComplete and GetLocationCompleteInformation
		        // on the listener before this string is built.
		        Location loc = gpsController.getLocation(true);
		        String latitude = Double.toString(loc.getLatitude());
				String longitude = Double.toString(loc.getLongitude());
				// Float speed and bearing are widened to double first, so 1.1f prints as
				// 1.100000023841858.
				String speed = Double.toString(loc.getSpeed());
				String altitude = Double.toString(loc.getAltitude());
				String bearing = Double.toString(loc.getBearing());
				// Only five fields, lat,lon,speed,alt,bearing, for example "1.5,2.5,0.0,10.0,0.0".
				// Accuracy and distance appear only in the IGPS strings.
		         return latitude+","+longitude+","+speed+","+altitude+","+bearing;
		      }//call
			}//Callable
		  );
		activity.runOnUiThread(futureResult);
		try {
			location = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}//catch
		return location;
	}//getLocation
	
	/**
	 * Mendapatkan nilai latitude.
	 * Nilai Latitude dalam bentuk desimal.
	 * @return nilai latitude.
	 */
	public static double getLatitude(){
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 if(isDebug)Toast.makeText(activity, "getLatitude", Toast.LENGTH_SHORT).show();
		      }//run
			}//Runnable
		  );
		// 0 is both the failure value and a possible real reading, so callers cannot tell them
		// apart.
		double latitude = 0;
		FutureTask<Double> futureResult = new FutureTask<Double>(new Callable<Double>() {
		     public Double call() throws Exception {
		         return gpsController.getLatitude();
		      }//call
			}//Callable
		  );
		activity.runOnUiThread(futureResult);
		try {
			latitude = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return latitude;
	}//getLatitude
	
	/**
	 * Mendapatkan nilai longitude.
	 * Nilai Longitude dalam bentuk desimal.
	 * @return nilai longitude.
	 */
	public static double getLongitude(){
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 if(isDebug)Toast.makeText(activity, "getLongitude", Toast.LENGTH_SHORT).show();
		      }//run
			}//Runnable
		  );
		double longitude = 0;
		FutureTask<Double> futureResult = new FutureTask<Double>(new Callable<Double>() {
		     public Double call() throws Exception {
		         return gpsController.getLongitude();
		      }//call
			}//Callable
		  );
		activity.runOnUiThread(futureResult);
		try {
			longitude = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return longitude;
	}//getLongitude
	
	public static float getSpeed(){
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 if(isDebug)Toast.makeText(activity, "getSpeed", Toast.LENGTH_SHORT).show();
		      }//run
			}//Runnable
		  );
		// The controller keeps the previous speed when the fix lacks one, and 0 is returned here
		// on failure.
		float speed = 0;
		FutureTask<Float> futureResult = new FutureTask<Float>(new Callable<Float>() {
		     public Float call() throws Exception {
		         return gpsController.getSpeed();
		      }//call
			}//Callable
		  );
		activity.runOnUiThread(futureResult);
		try {
			speed = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return speed;
	}//getSpeed
	
	public static double getAltitude(){
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 if(isDebug)Toast.makeText(activity, "getAltitude", Toast.LENGTH_SHORT).show();
		      }//run
			}//Runnable
		  );
		double altitude = 0;
		FutureTask<Double> futureResult = new FutureTask<Double>(new Callable<Double>() {
		     public Double call() throws Exception {
		         return gpsController.getAltitude();
		        }//call
			}//Callable
		  );
		activity.runOnUiThread(futureResult);
		try {
			altitude = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return altitude;
	}//getAltitude
	
	public static float getBearing(){
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 if(isDebug)Toast.makeText(activity, "getBearing", Toast.LENGTH_SHORT).show();
		      }//run
			}//Runnable
		  );
		float bearing = 0;
		FutureTask<Float> futureResult = new FutureTask<Float>(new Callable<Float>() {
		     public Float call() throws Exception {
		         return gpsController.getBearing();
		      }//call
			}//Callable
		  );
		activity.runOnUiThread(futureResult);
		try {
			bearing = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return bearing;
	}//getBearing
	
	/**
	 * Menampilkan konfirmasi dialog buka settingan GPS.
	 */
	public static void showGPSAlert(final String title, final String message, final String buttonLabelYes, final String buttonLabelNo) {
		activity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 gpsController.buildAlertMessageNoGps(title, message, buttonLabelYes, buttonLabelNo);
		    	 if(isDebug)Toast.makeText(activity, "openGPSOption", Toast.LENGTH_SHORT).show();
		    }//run
			}//Runnable
		  );
	}//showGPSAlert
}//GPSPlugin
