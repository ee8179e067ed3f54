/*
 * Wraps the platform LocationManager for a host Activity: it picks a provider, registers itself
 * for location and NMEA updates, caches the latest fix and forwards each change to an optional
 * IGPS listener. Callers construct it with the host Activity, call init to set the update interval
 * and distance, then startGPS; stopUsingGPS unregisters and allows a later start. Permission
 * checks go through checkPermissions, which calls onRequestPermissionsResult directly when both
 * location permissions are held, and so runs restart the first time. The getters return cached
 * values and, while no fix is held, call getLocation to read a last-known fix from the network or
 * GPS provider.
 */
package com.lorvimex.androidplugin.gps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class GPSController extends Activity implements LocationListener, GpsStatus.NmeaListener{
	public static final String TAG = "GPSController";
	
    /**
     * Passed as the minimum distance to each requestLocationUpdates call; init replaces this
     * default of 10.
     */
    private long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	/**
	 * 1000 * 60 = 60000 ms, passed as the minimum time between updates; after init(false, 5000, 2)
	 * it is 5000 ms and the distance is 2 m.
	 */
	private long MIN_TIME_BW_UPDATES = 1000 * 60;// 1 minute
	
    /**
     * Created lazily from the host Activity's system service by whichever of startGPS, restart or
     * checkEnable runs first; stopUsingGPS skips unregistering while it is null.
     */
    protected LocationManager locationManager = null;
    /**
     * Chosen by getBestProvider in startGPS and restart; getLocation names the network and GPS
     * providers itself and does not change this field.
     */
    private String provider;
    private Criteria criteria = null;
    /**
     * Last status passed to onStatusChanged and returned by getStatus; 0 until the first report.
     */
    private int gpsStatus = 0;
    /**
     * The most recent fix, replaced by onLocationChanged, getLocation, startGPS and restart.
     */
    private Location location;
    /**
     * The fix held before startGPS or restart read a new last-known one.
     */
    private Location prevLocation;
    /**
     * Meters between the two latest fixes, 0 until two exist; it is the last field of each
     * information string.
     */
    private float distanceInMeters;
    /**
     * These cached values survive a null location, so getters return the last known numbers, or 0
     * before any fix.
     */
    private double latitude;
    private double longitude;
    private float speed = 0;
    private double altitude = 0;
    private float bearing = 0;
    private float accuracy = 0;
    
    private Activity activity;
    private boolean isDebug;

    /**
     * Refreshed only by checkEnable; getLocation uses them to decide which providers to query.
     */
    boolean isGPSEnabled = false;
    // Flag untuk status jaringan
    boolean isNetworkEnabled = false;
    // Flag untuk mendapatkan status GPS
    boolean canGetLocation = false;
    // Deklarasi kelas interface
    private IGPS igps = null;
    /**
     * Set once the NMEA listener is added so later starts do not add it again; stopUsingGPS clears
     * it.
     */
    private boolean hasNmea = false;
    /**
     * startGPS does its work only while this is false; stopUsingGPS, including the call inside
     * restart, clears it.
     */
    private boolean hasStart = false;
    /**
     * Set on the first restart and never cleared in this class, so the body of restart runs at
     * most once per instance.
     */
    private boolean restarted = false;
    
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; other codes go to
     * the superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 7;
    /**
     * Both must be granted for checkPermissions to return true.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[] {
    	android.Manifest.permission.ACCESS_COARSE_LOCATION,
    	android.Manifest.permission.ACCESS_FINE_LOCATION};

	/**
	 * Constructor
	 * @param activity aktifitas kelas.
	 */
    public GPSController(Activity activity) {
    	this.activity = activity;
    }
    
    /**
     * Must run before startGPS for the interval and distance to apply to its registration; isDebug
     * only gates calls to showToastMessage.
     */
    public void init(boolean isDebug, long updateInterval, long minimumMeterChangeForUpdate){
    	this.isDebug = isDebug;
        this.MIN_TIME_BW_UPDATES = updateInterval;
        this.MIN_DISTANCE_CHANGE_FOR_UPDATES = minimumMeterChangeForUpdate;
    }
    
    /**
     * Collects the permissions not yet granted and asks the host Activity for just those,
     * returning false. For example, with coarse granted and fine missing only fine is requested.
     * When none are missing it reports an all-granted result to onRequestPermissionsResult, which
     * runs restart, and returns true.
     */
    protected boolean checkPermissions(){
    	List<String> missingPermissions = new ArrayList<String>();
    	for(String requiredPermission : REQUIRED_SDK_PERMISSIONS){
    		int result = activity.checkSelfPermission(requiredPermission);
    		if (result != PackageManager.PERMISSION_GRANTED){
    			missingPermissions.add(requiredPermission);
    		}
    	}
    	if (!missingPermissions.isEmpty()) {
    		String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
    		activity.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
    		return false;
    	}else{
    		// Sized like REQUIRED_SDK_PERMISSIONS so the loop in onRequestPermissionsResult
    		// indexes both arrays in step.
    		int[] permissionsList = new int[REQUIRED_SDK_PERMISSIONS.length];
    		Arrays.fill( permissionsList, PackageManager.PERMISSION_GRANTED );
    		onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS, permissionsList);
    		return true;
    	}//if else
    }//checkPermissions

    /**
     * On the first all-granted check, checkPermissions has already run restart, which registers
     * updates and clears hasStart through stopUsingGPS, so the block below still runs and
     * registers again.
     */
    public void startGPS() {
    	boolean hasPermission = false;
    	if (checkPermissions()) {
    		hasPermission = true;
    	}else{
    		hasPermission = false;
    	}//if else
    	
    	// Repeated calls do nothing until stopUsingGPS clears hasStart; without permission nothing
    	// is registered, and a later call after granting does the work.
    	if(!hasStart && hasPermission){
    		hasStart = true;
    		if(isDebug) showToastMessage("GPSController init: MIN_TIME_BW_UPDATES "+MIN_TIME_BW_UPDATES+" MIN_DISTANCE_CHANGE_FOR_UPDATES "+MIN_DISTANCE_CHANGE_FOR_UPDATES);

    		if(hasPermission){
    			if(locationManager == null)locationManager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);
    			
    			if(!hasNmea){
    				if (activity.checkSelfPermission( android.Manifest.permission.ACCESS_FINE_LOCATION  ) != PackageManager.PERMISSION_GRANTED) {
    					return;
    				}//if
    				// NMEA sentences then arrive in onNmeaReceived and are passed to the listener.
    				locationManager.addNmeaListener(this);
    			    hasNmea = true;
    			}//if

    			if(criteria==null) criteria=new Criteria();

    			// Accuracy is coarse unless setFineLocation chose fine. With enabledOnly false, the
    			// chosen provider may currently be disabled.
    			if(criteria.getAccuracy()!=Criteria.ACCURACY_FINE) setCoarseLocation();
    			// Leaves out providers that may incur monetary cost.
    			criteria.setCostAllowed(false);	
    			provider = locationManager.getBestProvider(criteria, false);

    			// distanceInMeters is measured here between the previous and the new last-known
    			// fix, and onLocationChanged measures it from the fix held before each new one.
    			if(prevLocation==null && location==null){
    				// On the first run only a last-known fix is read, so distanceInMeters is left
    				// as it was.
    				location = locationManager.getLastKnownLocation(provider);
    			}else{
    				prevLocation=location;
    				location = locationManager.getLastKnownLocation(provider);
    				// For example, fixes 25 m apart set distanceInMeters to 25.0.
    				if(location!=null && prevLocation!=null) distanceInMeters = location.distanceTo(prevLocation);	
    			}//if

    			// Updates from the chosen provider are delivered to onLocationChanged.
    			locationManager.requestLocationUpdates(
    					provider,
    					MIN_TIME_BW_UPDATES,
    					MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

    			// Pushes the last-known fix through onLocationChanged so the listener gets a
    			// callback before the first live update.
    			if(location!=null)onLocationChanged(location);    
    		}//if
    	}//if
    }//start
    
    /**
     * Repeats the registration of startGPS without the hasStart gate, after stopUsingGPS has
     * removed any earlier updates and NMEA listener; it is called only from
     * onRequestPermissionsResult.
     */
    private void restart(){
    	if(!restarted){
    		stopUsingGPS();
    		restarted = true;
    		if(locationManager == null)locationManager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);
    		if(!hasNmea){
    			// The NMEA listener is added when either the fine or the coarse permission is
    			// held.
    			if (activity.checkSelfPermission( android.Manifest.permission.ACCESS_FINE_LOCATION  ) == PackageManager.PERMISSION_GRANTED) {
    				locationManager.addNmeaListener(this);
    			}else if (activity.checkSelfPermission( android.Manifest.permission.ACCESS_COARSE_LOCATION  ) == PackageManager.PERMISSION_GRANTED) {
    				locationManager.addNmeaListener(this);
    			}//if check permission
    			hasNmea = true;
    		}//if

    		if(criteria==null) criteria=new Criteria();

    		if(criteria.getAccuracy()!=Criteria.ACCURACY_FINE) setCoarseLocation();
    		criteria.setCostAllowed(false);	
    		provider = locationManager.getBestProvider(criteria, false);

    		if(prevLocation==null && location==null){
    			location = locationManager.getLastKnownLocation(provider);
    		}else{
    			prevLocation=location;
    			location = locationManager.getLastKnownLocation(provider);
    			if(location!=null && prevLocation!=null) distanceInMeters = location.distanceTo(prevLocation);	
    		}//if

    		locationManager.requestLocationUpdates(
    				provider,
    				MIN_TIME_BW_UPDATES,
    				MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

    		if(location!=null)onLocationChanged(location);
    	}//if
    }//restart
    
    /**
     * Setter untuk listener lokasi interface.
     * @param igps listener.
     */
    public void setLocationChangeListener(IGPS igps){
    	// Each callback checks igps for null, so passing null stops all callbacks.
    	this.igps = igps;
    }//setLocationChangeListener
    
	/**
	 * Melakukan pengecekan kondisi GPS tersedia.
	 * @return tersedia.
	 */
	public boolean checkEnable(){
        // Either provider being enabled counts as able to get a location.
        if(locationManager == null)locationManager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
 
        // Mendapatkan status GPS network
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
         
        if (!isGPSEnabled && !isNetworkEnabled) {
            // Jika tidak tersedia GPS
        	canGetLocation = false;
        }else{
        	canGetLocation = true;
        }//if
        if(isDebug) showToastMessage("GPSController enable: "+canGetLocation);
		// The result stays in canGetLocation, which getLocation and the getters read to skip this
		// check on later calls.
		return canGetLocation;
	}//checkEnable
    
	/**
	 * Mendapatkan lokasi berdasarkan network atau GPS.
	 * @return lokasi.
	 */
	public Location getLocation(boolean hasCallback) {
    	// Reads a last-known fix, from the network first and from GPS only when that leaves
    	// location null, and each read also registers for live updates from that provider.
    	// hasCallback lets found fixes and failures reach the listener; the getters pass false.
    	// Returns the held location, which may be null or an earlier fix when neither read
    	// succeeds.
    	boolean hasPermission = false;
    	if (checkPermissions()) {
    		hasPermission = true;
    	}else{
    		hasPermission = false;
    	}//if else
        
		// The enabled flags are refreshed only while canGetLocation is false, so once it is true
		// they keep their earlier values here.
		if(!canGetLocation)checkEnable();
		try {
			if (isNetworkEnabled && hasPermission) {
				
				if(!hasNmea){
    				if (activity.checkSelfPermission( android.Manifest.permission.ACCESS_FINE_LOCATION  ) != PackageManager.PERMISSION_GRANTED) {
    					return null;
    				}//if
    				locationManager.addNmeaListener(this);
    			    hasNmea = true;
    			}//if
				// Registering before the read means a null last-known fix can still be followed by
				// live updates through onLocationChanged.
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				
				if (locationManager != null) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						speed = location.getSpeed();
						altitude = location.getAltitude();
						bearing = location.getBearing();
						accuracy = location.getAccuracy();
						if(igps!=null && hasCallback) {
							igps.GetLocationComplete(latitude, longitude);
							// Fields are latitude, longitude, speed, altitude, bearing, accuracy,
							// distance, as in "-6.2,106.8,0.0,12.0,0.0,20.0,0.0"; distance is the
							// last computed value and is not measured from this fix.
							igps.GetLocationCompleteInformation(latitude+","+longitude+","+speed+","+altitude+","+bearing+","+accuracy+","+distanceInMeters);
						}//if
					}//if
				}//if
			}//if
			// Jika menggunakan GPS
			if (isGPSEnabled) {
				// A non-null fix from the network read, or one held from before, skips the GPS
				// provider entirely.
				if (location == null && hasPermission) {
					
					if(!hasNmea){
						locationManager.addNmeaListener(this);
				        hasNmea = true;
					}
					
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER,
							MIN_TIME_BW_UPDATES, 
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					
					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							speed = location.getSpeed();
							altitude = location.getAltitude();
							bearing = location.getBearing();
							accuracy = location.getAccuracy();
							if(igps!=null && hasCallback) {
								igps.GetLocationComplete(latitude, longitude);
								igps.GetLocationCompleteInformation(latitude+","+longitude+","+speed+","+altitude+","+bearing+","+accuracy+","+distanceInMeters);
							}//if
						}//if
					}//if
				}//if
			}//if
			if(isDebug)showToastMessage("GPSController getLocation");
		} catch (Exception e) {
			if(igps!=null && hasCallback){
				igps.GetLocationFail();
			}//if
			if(isDebug)showToastMessage("GPSController getLocation failed");
			e.printStackTrace();
		}//trycatch
		return location;
	}//getLocation
	
	/**
	 * Affects only getBestProvider in startGPS and restart; getLocation names its providers
	 * directly.
	 */
	public void setFineLocation() {
		// Also before the first start; startGPS and restart keep this accuracy.
		if(criteria==null) criteria=new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
	}//setFineLocation
	
	public void setCoarseLocation() {
		if(criteria==null) criteria=new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);		
	}//setCoarseLocation
	
	/**
     * Menghentikan penggunaan GPS untuk mencari posisi GPS.
     */
    public void stopUsingGPS(){
        // Before any start created the manager this only reaches the debug message. location and
        // prevLocation are kept, so the next start measures distanceInMeters from the fix held
        // here.
        if(locationManager != null){
        	locationManager.removeUpdates(this);
        	if(hasNmea){
        		locationManager.removeNmeaListener(this);
        		hasNmea = false;
        	}//if
        	if(hasStart){
        		hasStart = false;
        	}
        }//if
        if(isDebug)showToastMessage("GPSController stoping GPS...");
    }//stopUsingGPS
    
    /**
     * Mendapatkan nilai latitude.
     * Nilai Latitude dalam bentuk desimal.
     * @return nilai latitude.
     */
    public double getLatitude(){
    	// Without both permissions this returns the cached latitude, 0 before any fix, while the
    	// permission request is pending.
    	if(isOkToContinue()){
    		// Fetches only when no fix is held; otherwise the held fix, kept current by
    		// onLocationChanged, supplies the value.
    		if(location==null){
	    		if(!canGetLocation)checkEnable();
	    		getLocation(false);
	    	}//if
	    	
	        if(location != null){
	            latitude = location.getLatitude();
	        }//if
	        if(isDebug)showToastMessage("GPSController getLatitude: "+latitude);
    	}//if
        // return latitude
        return latitude;
    }//getLatitude
    
    /**
     * Mendapatkan nilai longitude.
     * Nilai Longitude dalam bentuk desimal.
     * @return nilai longitude.
     */
    public double getLongitude(){
    	// Same gating and fetch as getLatitude, reading longitude instead.
    	if(isOkToContinue()){
    		if(location==null){
	    		if(!canGetLocation)checkEnable();
	    		getLocation(false);
	    	}//if
	        if(location != null){
	            longitude = location.getLongitude();
	        }//if
	        if(isDebug)showToastMessage("GPSController getLongitude: "+longitude);
    	}//if
        // return longitude
        return longitude;
    }//getLongitude
    
    /**
     * Because it calls checkPermissions, it can also trigger the one-time restart.
     */
    private boolean isOkToContinue(){
    	boolean isGranted = false;
    	if (checkPermissions()) {
    		isGranted = true;
    	}else{
    		isGranted = false;
    	}//if else
    	return isGranted;
    }//isOkToContinue
	
    /**
     * Mendapatkan status dapat atau tidaknya mendapatkan status GPS.
     * @return nilai dapat terbaca.
     */
    public boolean canGetLocation(){
        return canGetLocation;
    }//canGetLocation
	
    /**
     * Menampilkan konfirmasi dialog setting GPS.
     * Menampilkan opsi ke settingan sistem untuk mengaktifkan GPS.
     */
    public void buildAlertMessageNoGps(String title, String message, String buttonLabelYes, String buttonLabelNo) {
    	
    	// Built on the host Activity, so it has to be shown from that Activity's UI thread.
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    	alertDialogBuilder.setTitle(title);
        // Setting pesan untuk dialog
    	alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(buttonLabelYes, new DialogInterface.OnClickListener() {
                	public void onClick(final DialogInterface dialog, final int id) {
                		// Opens the system location settings; nothing here reacts when the user
                		// returns, so checkEnable must be called again to see the change.
                		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                		activity.startActivity(intent);
                	}//onClick
                });
    	alertDialogBuilder
                .setNegativeButton(buttonLabelNo, new DialogInterface.OnClickListener() {
                	public void onClick(final DialogInterface dialog, final int id) {
                		dialog.cancel();
                	}//onClick
                });
 
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // show it
        alertDialog.show();
    }//buildAlertMessageNoGps
    
    public String getProvider(){
    	return this.provider;
    }//getProvider
    
    public int getStatus(){
    	return this.gpsStatus;
    }//getStatus
    
    /**
     * Unlike getLatitude there is no permission gate here, though getLocation still checks. A fix
     * without speed leaves the cached speed unchanged.
     */
    public float getSpeed(){
    	if(location==null){
    		if(!canGetLocation)checkEnable();
    		getLocation(false);
    	}//if
        if(location != null){
            if(location.hasSpeed())speed = location.getSpeed();
            else showToastMessage("GPSController no speed availble: "+speed);
        }//if
        if(isDebug)showToastMessage("GPSController getSpeed: "+speed);
        return speed;
    }//getSpeed
    
    /**
     * A fix without altitude leaves the cached altitude unchanged, 0 before any fix.
     */
    public double getAltitude(){
    	if(location==null){
    		if(!canGetLocation)checkEnable();
    		getLocation(false);
    	}//if
        if(location != null){
            if(location.hasAltitude())altitude = location.getAltitude();
            else showToastMessage("GPSController no altitude available: "+altitude);
        }//if
        if(isDebug)showToastMessage("GPSController getAltitude: "+altitude);
        return altitude;
    }//getAltitude
    
    /**
     * A fix without bearing leaves the cached bearing unchanged, 0 before any fix.
     */
    public float getBearing(){
    	if(location==null){
    		if(!canGetLocation)checkEnable();
    		getLocation(false);
    	}//if
        if(location != null){
            if(location.hasBearing())bearing = location.getBearing();
            else showToastMessage("GPSController no bearing availble: "+bearing);
        }//if
        if(isDebug)showToastMessage("GPSController getBearing: "+bearing);
        return bearing;
    }//getBearing
    
    @Override
    public void onLocationChanged(Location location) {
        // The fix that startGPS or restart pushes here is the one held already, and keeps its
        // distance.
        if(this.location!=null && this.location!=location) distanceInMeters = location.distanceTo(this.location);
        // Measuring before replacing the held fix lets the next update measure from this one; a
        // fix 40 m from the held one sets distanceInMeters to 40.0.
        this.location = location;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.speed = location.getSpeed();
        this.altitude = location.getAltitude();
        this.bearing = location.getBearing();
        this.accuracy = location.getAccuracy();
        
        // Both callbacks fire on every update, including the fix pushed by startGPS and restart.
        if(igps!=null) {
        	igps.LocationChange(this.latitude, this.longitude);
        	igps.LocationChangeInformation(latitude+","+longitude+","+speed+","+altitude+","+bearing+","+accuracy+","+distanceInMeters);
        }//if
    }//onLocationChanged
 
    /**
     * Only stores the status for getStatus; the provider name and extras are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { this.gpsStatus = status;
    }//onStatusChanged
 
    @Override
    public void onProviderEnabled(String provider) {
    	// The provider name is not checked, so enabling any provider reports "Enable".
    	if(igps!=null) igps.EnableGPS("Enable");
    }//onProviderEnabled
 
    @Override
    public void onProviderDisabled(String provider) {
    	if(igps!=null) igps.EnableGPS("Disable");
    }//onProviderDisabled
    
    // Debug messages are not shown
    void showToastMessage(String message){
    }//showToastMessage

	/**
	 * Scans results from last to first; the first denial found shows a toast naming it and
	 * finishes the host Activity without restarting. When all are granted restart runs, and it
	 * takes effect only once.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
			for(int index = permissions.length - 1; index >= 0; --index) {                
				if(grantResults[index] != PackageManager.PERMISSION_GRANTED) {
					// exit the app if one permission is not granted                    
					Toast.makeText(activity, "Required permission '" + permissions[index] + "' not granted, exiting", Toast.LENGTH_LONG).show();                
					activity.finish();
					return;
				}//if
			}//for
				// all permissions were granted 
			restart();
        }else {
	        // Codes other than REQUEST_CODE_ASK_PERMISSIONS are left to the Activity superclass.
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }//if else
	}//onRequestPermissionsResult
	
	@Override
	public void onNmeaReceived(long timestamp, String nmea){
		// Sentences are forwarded unchanged, and dropped while no listener is set.
		if(igps!=null) igps.NmeaReceived(timestamp, nmea);
	}//onNmeaReceived
}//GPSController
