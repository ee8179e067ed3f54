/*
 * Wraps the platform LocationManager for a host Activity given to the constructor. It caches the
 * newest fix and its derived values, and forwards fixes, provider changes and raw NMEA sentences
 * to an IGPS listener. startGPS registers for continuing updates from the best provider under the
 * current Criteria, getLocation does a read that tries the network provider before GPS, and
 * stopUsingGPS unregisters both listeners. checkEnable sets the provider flags that getLocation
 * reads, and hasStart and hasNmea keep registration from happening twice. Call init,
 * setLocationChangeListener and, if wanted, setFineLocation before startGPS. On M and above, a
 * missing permission is requested and the call does nothing further.
 */
package com.lorvimex.androidplugin.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import com.lorvimex.androidplugin.utils.PermissionController;

@SuppressLint("NewApi") 
public class GPSController extends Activity implements LocationListener,GpsStatus.NmeaListener
{
	public final static String TAG = "GPSController";
	private long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	private long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    protected LocationManager locationManager = null;
    private Criteria criteria = null;
	private boolean isDebug;
	private String provider;
	/**
	 * Most recent fix. Every getter reads it, and getLocation, startGPS and onLocationChanged
	 * replace it.
	 */
	private Location location;
	/**
	 * Fix held before the last startGPS read; used only to compute distanceInMeters there.
	 */
	private Location prevLocation;
	/**
	 * Distance between the two latest distinct fixes. It stays 0 until a second fix arrives and is
	 * the last field of every information string.
	 */
	private float distanceInMeters;
	private double latitude;
    private double longitude;
    private float speed= 0;
    private double altitude= 0;
    private float bearing= 0;
    private float accuracy= 0;
    /**
     * Last status from onStatusChanged, or 0 until one arrives.
     */
    private int gpsStatus = 0;
    /**
     * Host activity used for permissions, system services, the dialog and settings.
     */
    private Activity activity;
    boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	/**
	 * Set by checkEnable and true when either provider is enabled. The getters call checkEnable
	 * again only while it is false.
	 */
	boolean canGetLocation = false;
	private IGPS igps = null;
	/**
	 * True while this object is registered as an NMEA listener, so each add and remove happens
	 * once.
	 */
	private boolean hasNmea = false;
	private boolean hasStart = false;
	private static final int REQUEST_ACCESS_COARSE_LOCATION = 73;
	private static final int REQUEST_ACCESS_FINE_LOCATION = 74;		
	private static String[] PERMISSIONS_GPS = 
	{
	    Manifest.permission.ACCESS_COARSE_LOCATION,
	    Manifest.permission.ACCESS_FINE_LOCATION
	};
	
	
	public GPSController(Activity activity)
	{
		this.activity = activity;
	}
	
    /**
     * The values affect only registrations made afterwards. updateInterval is in milliseconds and
     * minimumMeterChangeForUpdate in meters, and both go to requestLocationUpdates.
     */
    public void init(boolean isDebug, long updateInterval, long minimumMeterChangeForUpdate)
    {
    	this.isDebug = isDebug;
    	this.MIN_TIME_BW_UPDATES = updateInterval;
    	this.MIN_DISTANCE_CHANGE_FOR_UPDATES = minimumMeterChangeForUpdate;
    }
    
    /**
     * hasStart stays set once the permissions let the start go ahead, so later calls are ignored
     * until stopUsingGPS() clears it.
     */
    public void startGPS()
    { 
    	boolean hasPermission = false;
    	
		if(hasStart == false)
		{
			hasStart = true;   
					
			// Coarse is checked first, and fine only once coarse is granted. hasPermission becomes
			// true only when both are granted or below M; a missing one is requested.
			if (PermissionController.isMNC()) 
		    {	    	
				if(activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED)
				{
					activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_ACCESS_COARSE_LOCATION);
					hasPermission = false;
				}
		        else if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED)
		        {
		        	activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_ACCESS_FINE_LOCATION);
		        	hasPermission = false;
		        }	        
		        else
		        {
		        	hasPermission = true;
		        }
			}
			else
			{
				hasPermission = true;
			}
			
		    if(isDebug) showToastMessage("GPSController init: MIN_TIME_BW_UPDATES " + MIN_TIME_BW_UPDATES + " MIN_DISTANCE_CHANGE_FOR_UPDATES " + MIN_DISTANCE_CHANGE_FOR_UPDATES);
		    // Drops hasStart back to false when a permission was just requested, so calling
		    // startGPS again after the grant can proceed.
		    hasStart = hasPermission;
		    if(hasPermission)
		    {
				if(locationManager == null)
				{
					locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
				}
				
				if(hasNmea == false)
				{
			    	locationManager.addNmeaListener(this);
			    	hasNmea = true;
				}
				
				if(criteria == null)
				{
					criteria = new Criteria();
				}
				
				// Keeps a fine accuracy set by setFineLocation. Any other value, including that of
				// a fresh Criteria, becomes coarse.
				if(criteria.getAccuracy() != Criteria.ACCURACY_FINE)
				{
					setCoarseLocation();
				}
		        criteria.setCostAllowed(false);
		        // The false argument lets a currently disabled provider be chosen too. Providers
		        // that incur cost are excluded by the line above.
		        provider = locationManager.getBestProvider(criteria, false); 

		        // The first start has no history. On a restart the held fix moves to prevLocation
		        // and the last known fix replaces it; for example, two fixes 30 m apart set
		        // distanceInMeters to 30.
		        if(prevLocation == null && location == null)
		        {
		        	location = locationManager.getLastKnownLocation(provider);
		        }
		        else
		        {
		        	prevLocation = location;
		        	location = locationManager.getLastKnownLocation(provider);
		        	if(location != null && prevLocation != null)
		        	{
		        		distanceInMeters = location.distanceTo(prevLocation);
		        	}
		        }
		        
		        locationManager.requestLocationUpdates(
		        	provider,
		            MIN_TIME_BW_UPDATES, 
		            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
		        		    		      
		        if(location != null) 
		        {
		            // Passing the cached fix gives the listener an immediate LocationChange
		            // instead of waiting for the first update.
		            onLocationChanged(location);
		        }
		    }
		}
    }
    
    public void setLocationChangeListener(IGPS igps)
    {
    	this.igps = igps;
    }
    
    /**
     * Creates locationManager when startGPS() has not. The two provider flags set here are read
     * later by getLocation().
     */
    public boolean checkEnable() 
    {	
		if(locationManager == null)
		{
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		}
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
		if (!isGPSEnabled && !isNetworkEnabled) 
		{
			canGetLocation = false;
			if(isDebug) showToastMessage("GPSController enable: false");
			return false;
		} 
		else 
		{
			canGetLocation = true;
			if(isDebug) showToastMessage("GPSController enable: true");
			return true;
		}	
    }
	
    /**
     * hasCallback only gates listener notifications. The network provider is tried first, and GPS
     * only when that yields no fix. The method returns the location field, which may still hold an
     * earlier fix.
     */
    public Location getLocation(boolean hasCallback) 
    {
    	boolean isOkToContinue = false;

    	if (PermissionController.isMNC()) 
	    {	    	
			if(activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED)
			{
				activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_ACCESS_COARSE_LOCATION);
				isOkToContinue = false;
			}
	        else if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED)
	        {
	        	activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_ACCESS_FINE_LOCATION);
	        	isOkToContinue = false;
	        }	        
	        else
	        {
	        	isOkToContinue = true;
	        }
		}
		else
		{
			isOkToContinue = true;
		}

    	if(canGetLocation == false)
		{//not available to get location
    		// Refreshes the provider flags only while canGetLocation is false. Once it is true,
    		// later calls reuse the flags from that earlier check.
    		checkEnable();
		}	
    	
		try 
		{
			if (isNetworkEnabled && isOkToContinue) 
			{
				if(hasNmea == false)
				{
			    	locationManager.addNmeaListener(this);
					hasNmea = true;
				}
				
				// Registers for continuing network updates as well as reading the last known fix,
				// so onLocationChanged keeps firing after this call.
				locationManager.requestLocationUpdates(
		                LocationManager.NETWORK_PROVIDER,
		                MIN_TIME_BW_UPDATES,
		                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

				if (locationManager != null) 
				{
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		            if (location != null) 
		            {
		            	latitude = location.getLatitude();
		                longitude = location.getLongitude();
		                
		                speed = location.getSpeed();
		                
		                altitude = location.getAltitude();
		                bearing = location.getBearing();
		                accuracy = location.getAccuracy();
		                
		                if(igps != null && hasCallback)
		            	{	
		                	igps.GetLocationComplete(latitude, longitude);
		                	
		                	// Comma-separated in this fixed order: latitude, longitude, speed,
		                	// altitude, bearing, accuracy, distanceInMeters. For example,
		                	// "1.5,2.5,0.0,10.0,0.0,20.0,0.0". distanceInMeters is updated by
		                	// startGPS() and onLocationChanged().
		                	String val = latitude + "," + longitude + "," + speed + "," + altitude + "," + bearing + "," + accuracy + "," + distanceInMeters;
		            		igps.GetLocationCompleteInformation(val);
		            	}
		            }
				}
			}
					
			// GPS is tried only while location is still null. A network fix skips this branch, and
			// so does an earlier fix still held when the network provider is off.
			if (isGPSEnabled && location == null && isOkToContinue) 
			{
				if(hasNmea == false)
				{
			    	locationManager.addNmeaListener(this);
					hasNmea = true;
				}
				
				locationManager.requestLocationUpdates(
		                LocationManager.GPS_PROVIDER,
		                MIN_TIME_BW_UPDATES,
		                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				
				if (locationManager != null) 
				{
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					if (location != null) 
					{
						latitude = location.getLatitude();
		                longitude = location.getLongitude();
		                
		                speed = location.getSpeed();
		                
		                altitude = location.getAltitude();
		                bearing = location.getBearing();
		                accuracy = location.getAccuracy();
		                
		                if(igps != null && hasCallback)
		            	{  
		                	igps.GetLocationComplete(latitude, longitude); 
		                	
		                	String val = latitude + "," + longitude + "," + speed + "," + altitude + "," + bearing + "," + accuracy + "," + distanceInMeters;		                	
		            		igps.GetLocationCompleteInformation(val);		            			
		            	}   
					}
				}
			}
			if(isDebug) showToastMessage("GPSController getLocation");
		} 
		catch (Exception e) 
		{
        	// Any exception in the request or read steps becomes a single GetLocationFail, sent
        	// only when hasCallback is true.
        	if(igps != null && hasCallback)
        	{    
        		igps.GetLocationFail(); 
        	}
        	
        	if(isDebug) showToastMessage("GPSController getLocation failed");
           	e.printStackTrace();
		}

		// Also returned after a failure. It is null when no provider has produced a fix.
		return location;
    }
    
    public void setFineLocation()
    {
    	if(criteria == null)
    	{
    		criteria = new Criteria();
    	}
    	// Takes effect on the next startGPS, which reads criteria when choosing a provider.
    	criteria.setAccuracy(Criteria.ACCURACY_FINE);
    }
    
    public void setCoarseLocation()
    {
    	if(criteria == null)
    	{
    		criteria = new Criteria();
    	}
    	// startGPS calls this itself unless fine accuracy was chosen, so coarse is the default.
    	criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    }
    
    public void stopUsingGPS()
    {
    	boolean hasPermission = false;

    	if (PermissionController.isMNC()) 
	    {
    		// hasPermission ends true only if every permission is granted. The loop stops at the
    		// first missing one.
    		for(String permision:PERMISSIONS_GPS)
    		{
    			if(activity.checkSelfPermission(permision)!=PackageManager.PERMISSION_GRANTED)
    			{
    				hasPermission = false;
    				break;
    			}
    			else
    			{
    				hasPermission = true;
    			}
    		}
    	}
    	else
    	{
    		hasPermission = true;
    	}
    	
    	// Without every location permission, nothing is unregistered and hasStart stays as it is.
    	if(hasPermission)
    	{
    		if(locationManager != null)
    		{
		        locationManager.removeUpdates(this);
		        
		        if(hasNmea )
		    	{
			    	locationManager.removeNmeaListener(this);
			    	
			    	hasNmea = false;
		    	}
		        
		        // Clearing hasStart lets a later startGPS register again.
		        if(hasStart)
	    		{
		        	hasStart = false;
	    		}
    		}
	        
	        if(isDebug) showToastMessage("GPSController stoping GPS...");
    	}
    }
    
    /**
     * Returns the cached latitude, which is 0 before any fix and is also returned when permissions
     * are missing. When no fix is held, it runs getLocation(false), which sends no listener
     * callbacks.
     */
    public double getLatitude()
    {
    	if(isOkToContinue())
    	{
	    	if (this.location == null)
			{
				if(canGetLocation == false)
				{//not available to get location
		    		checkEnable();
				}		    		
				getLocation(false);
			}	
			if (this.location != null)
			{					
		    	latitude = this.location.getLatitude();
		    }
			
			if(isDebug) showToastMessage("GPSController getLatitude: " + latitude);
    	}
    	
		return latitude;  
    }
    
    /**
     * Works like getLatitude, for longitude.
     */
    public double getLongitude()
    {
    	if(isOkToContinue())
    	{
	    	if (this.location == null)
			{
				if(canGetLocation == false)
				{//not available to get location
		    		checkEnable();
				}		    		
				getLocation(false);
			}	
			if (this.location != null)
			{					
		    	longitude = this.location.getLongitude(); 
		    }
			
			if(isDebug) showToastMessage("GPSController getLongitude: " + longitude);
    	}
    	
		return longitude;
    }
    
    /**
     * Only checks the permissions and never requests them, unlike startGPS and getLocation.
     */
    private boolean isOkToContinue()
    { 
    	boolean hasPermission = false;

    	if (PermissionController.isMNC()) 
	    {
    		for(String permision:PERMISSIONS_GPS)
    		{
    			if(activity.checkSelfPermission(permision)!=PackageManager.PERMISSION_GRANTED)
    			{
    				hasPermission = false;
    				break;
    			}
    			else
    			{
    				hasPermission = true;
    			}
    		}
    	}
    	else
    	{
    		hasPermission = true;
    	}
    	
    	return hasPermission;
    }
    
    public boolean canGetLocation()
    {
    	return this.canGetLocation;
    }
    
    /**
     * The positive button opens the system location source settings through the host activity, and
     * the negative button only dismisses the dialog. The dialog is built on the host activity, so
     * call this on its UI thread.
     */
    public void buildAlertMessageNoGps(String title, String message, String buttonLabelYes, String buttonLabelNo)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
 
        // set title
        alertDialogBuilder.setTitle(title);
 
        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(buttonLabelYes,new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    { 
                    	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    	activity.startActivity(intent);
                    }
                })
                .setNegativeButton(buttonLabelNo,
                        new DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int id) 
                            {
                                dialog.cancel();
                            }
                        });
 
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // show it
        alertDialog.show();
    }
	
	public String getProvider()
    {
    	return provider;
    }
    
    public int getStatus()
    {
    	return gpsStatus;
    }
    
	/**
	 * Unlike getLatitude, this getter is not gated on permissions. When the fix reports no speed,
	 * the previously cached speed is returned, e.g. 0 before any reading.
	 */
	public float getSpeed()
    {
    	if (this.location == null)
		{
			if(canGetLocation == false)
			{//not available to get location
	    		checkEnable();
			}		    		
			getLocation(false);
		}	
		if (this.location != null)
		{		
			if(this.location.hasSpeed() == true)
    		{
				this.speed = this.location.getSpeed();
    		}
    		else
    		{
    			showToastMessage("GPSController no speed availble: " + speed);
    		}
	    }
		
		if(isDebug) showToastMessage("GPSController getSpeed: " + speed);
		return speed;
    }
    
    /**
     * Uses the same fallback as getSpeed: when the fix has no altitude, the last cached altitude
     * is kept.
     */
    public double getAltitude()
    {
    	if (this.location == null)
		{
			if(canGetLocation == false)
			{//not available to get location
	    		checkEnable();
			}		    		
			getLocation(false);
		}	
		if (this.location != null)
		{		
			if(this.location.hasAltitude() == true)
    		{
				this.altitude = this.location.getAltitude();
    		}
    		else
    		{
    			showToastMessage("GPSController no altitude available: " + speed);
    		}
	    }
		
		if(isDebug) showToastMessage("GPSController getAltitude: " + altitude);
		return altitude;
    }
    
    /**
     * Uses the same fallback for bearing, keeping the last cached value when the fix reports none.
     */
    public float getBearing()
    {
    	if (this.location == null)
		{
			if(canGetLocation == false)
			{//not available to get location
	    		checkEnable();
			}		    		
			getLocation(false);
		}	
		if (this.location != null)
		{
			if(this.location.hasBearing() == true)
    		{
				this.bearing = this.location.getBearing();
    		}
    		else
    		{
    			showToastMessage("GPSController no bearing availble: " + speed);
    		}
		}
		
		if(isDebug) showToastMessage("GPSController getBearing: " + bearing);  	
		return bearing;
    }
    
    /**
     * Expects a non-null fix. distanceInMeters becomes the distance from the fix held before; the
     * fix that startGPS() pushes here is the one it holds already, and keeps its distance.
     */
    public void onLocationChanged(Location location)
    {
    	if(this.location != null && this.location != location)
    	{
    		// For example, successive fixes 50 m apart set distanceInMeters to 50 in the
    		// information string sent below.
    		distanceInMeters = location.distanceTo(this.location);
    	}
    	this.location = location;
    	latitude = location.getLatitude();
        longitude = location.getLongitude();
        
        speed = location.getSpeed();
        altitude = location.getAltitude();
        bearing = location.getBearing();
        accuracy = location.getAccuracy();
        
        if(igps != null)
    	{   			
    		// Unlike getLocation, no flag gates these callbacks. Every fix is reported whenever a
    		// listener is set.
    		igps.LocationChange(latitude, longitude);
    		
    		String val = latitude + "," + longitude + "," + speed + "," + altitude + "," + bearing + "," + accuracy + "," + distanceInMeters;		                	
    		igps.LocationChangeInformation(val);
    	}
        
        if(isDebug) {}
    }

    /**
     * status is stored for getStatus, and the provider name is not recorded.
     */
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    	gpsStatus = status;    
    	
    	if(isDebug) {}
    }
    
    public void onProviderEnabled(String provider) 
    { 
    	if(igps != null)
    	{    
    		// The same text is sent whichever provider changed, so the listener cannot tell GPS
    		// from network.
    		igps.EnableGPS("Enable");
    	}
    	
    	if(isDebug) {}
	}
	
	public void onProviderDisabled(String provider) 
	{		
		if(igps != null)
    	{   
			igps.EnableGPS("Disable");
    	}	
		
		if(isDebug) {}
	}
	
	void showToastMessage(String message)
    {
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        // Results for both location codes are consumed without follow-up, so startGPS or
        // getLocation must be called again after a grant. Other codes are forwarded to the host
        // activity.
        if (requestCode == REQUEST_ACCESS_COARSE_LOCATION) 
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 
            {
                // ACCESS_COARSE_LOCATION permission has been granted
            } 
        }
        else if(requestCode == REQUEST_ACCESS_FINE_LOCATION)
        {
        	if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 
            {
                // ACCESS_FINE_LOCATION permission has been granted
            } 
        }
        else
        {
        	activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	@Override	
	public void onNmeaReceived(long timestamp, String nmea)
	{
		if(igps != null)
    	{  
			// Each raw sentence is passed on with its timestamp while this object is registered as
			// the NMEA listener.
			igps.NmeaReceived(timestamp,nmea);
    	}	
	}
}
