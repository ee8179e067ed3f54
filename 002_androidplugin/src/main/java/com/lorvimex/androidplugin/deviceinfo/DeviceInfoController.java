/*
 * Exposes device identifiers to a plugin caller through a fragment: the settings ANDROID_ID (raw
 * or as an uppercase MD5 hex string), the telephony device ID, the SIM serial, the line-1 number,
 * SIM presence, a UUID built from these, and the advertising ID. Telephony reads go through
 * GetTelephonyService, which caches the TelephonyManager in tm only after checkPermision reports
 * READ_PHONE_STATE as held. Each reader then checks the permission again before touching tm. Every
 * path calls getActivity(), so the fragment has to be attached. The advertising ID is fetched on a
 * separate thread and reported to the IDeviceInfoCallback, which must be registered first or the
 * result is dropped.
 */
package com.lorvimex.androidplugin.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.lorvimex.androidplugin.utils.PermissionController;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

@SuppressLint("NewApi") 
public class DeviceInfoController extends Fragment
{
	public final static String TAG = "DeviceInfoController";   
	/**
	 * Receives the advertising ID result or a failure reason. It may be null, in which case every
	 * report is skipped.
	 */
	private IDeviceInfoCallback ideviceInfoCallback;
	/**
	 * Cached service handle. It is assigned at most once and only while the phone-state permission
	 * is held, so it stays null otherwise.
	 */
	private TelephonyManager tm = null;
	/**
	 * Passed to requestPermissions and matched in onRequestPermissionsResult to tell this
	 * fragment's request from others.
	 */
	private static final int REQUEST_PHONE_INFO = 9;
	private static String[] PERMISSIONS_READ_PHONE_INFO = 
	{
	    Manifest.permission.READ_PHONE_STATE	    
	};

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        // By this point getActivity() returns the host, which GetTelephonyService needs. When the
        // permission is missing, this call also issues the first permission request.
        init();
    }    
    
    public void init()
    {
    	GetTelephonyService();
    }
    
    public void setDeviceInfoCallbackListener(IDeviceInfoCallback ideviceInfoCallback)
    {
    	this.ideviceInfoCallback = ideviceInfoCallback;
    }  
    
    private void GetTelephonyService()
    {
    	// tm is left untouched when the check fails. Each call made without the permission issues
    	// a new request.
    	if(checkPermision())
    	{
	    	if(tm == null)
	    	{
	    		// Obtained from the application context and cached for every later telephony read.
	    		tm = (TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);  	
	    	}
    	}
    }
    
    public String getSecureAndroidId()
    {
    	// Unlike getAndroidId, this variant is gated on READ_PHONE_STATE and yields an empty
    	// string while the permission is missing.
    	if(checkPermision())
    	{
    		String android_id = Secure.getString(getActivity().getApplicationContext().getContentResolver(),Secure.ANDROID_ID);
        	return android_id;
    	}
    	else
    	{
    		return "";
    	}
    }

    public String getAndroidId(int type)
    {     
    	String android_id = Secure.getString(getActivity().getContentResolver(),Secure.ANDROID_ID);     
    	
    	/*	type 0 : android id without hash
    	 * 	type 1 : md5 hash with byte array
    	 * 	type 2 : md5 hash with hexadecimal value
    	 */
        switch(type)
        {
        	case 0:  
        		return android_id;
        	case 1: 
        		try 
        		{
        			// MD5 yields a 16-byte digest, so both hashed types return 32 hex characters.
        			// The input bytes come from getBytes() in the platform default charset.
        			MessageDigest md = MessageDigest.getInstance("MD5");
    	            md.update(android_id.getBytes());    	            
    	            byte byteData[] = md.digest();
    	            
    	            StringBuffer sb = new StringBuffer();
    	            for (int i = 0; i < byteData.length; i++)
    	            {
    	              // Adding 0x100 forces a three-digit hex string, so substring(1) keeps
    	              // exactly two digits including a leading zero. For example, byte 0x0A gives
    	              // 0x10A, then "10a", then "0a". Byte -1 masks to 255, gives 0x1FF, then
    	              // "1ff", then "ff".
    	              sb.append( Integer.toString( ( byteData[i] & 0xff ) + 0x100, 16 ).substring( 1 ) );
    	            }
    	            
    	            return sb.toString().toUpperCase();

        		} 
    	        catch (NoSuchAlgorithmException e) 
    	        {
    	            return "";
    	        }
        	case 2:      	
	        	try 
	        	{
	        		MessageDigest md = MessageDigest.getInstance("MD5");
    	            md.update(android_id.getBytes());    	      
    	            
    	            byte[] byteData = md.digest();    	            
						            		 
					StringBuffer hexString = new StringBuffer();
						
					for (int i = 0; i < byteData.length; i++)
					{
						// Masking maps negative bytes to 0..255, so toHexString gives one or two
						// digits. A single digit is padded below, e.g. 0x0A gives "a" and then
						// "0a". The final string matches what case 1 returns.
						String hex = Integer.toHexString(0xFF & byteData[i]);
						
						if (hex.length() == 1) 
						{
							hexString.append('0');
						}
						hexString.append(hex);
					}
					
					return hexString.toString().toUpperCase();
					
	        	} 
	        	catch (NoSuchAlgorithmException e) 
	        	{
	        		return "";
	        	}
        	// Any other type, including negatives, gives an empty string.
        	default:
        		return "";
        }       
    }
    
    public boolean checkSim()
    {
    	// Starts true, so any SIM state other than absent reports true. The result is false when
    	// the SIM is absent or the permission is missing.
    	boolean val = true;

    	// Caches tm first. The check below reads tm only after the same permission test passes, so
    	// tm is set by then.
    	GetTelephonyService();
    	
    	if(checkPermision())
    	{
    		if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
    		{
    		    val = false;    		    
    		}
    	}
    	else
    	{
    		val = false;
    	}
    	
    	return val;
    }
    
    public String getTelephonyDeviceId()
    {
    	GetTelephonyService();
    	
    	if(checkPermision())
    	{
    		// Concatenating with the empty string turns a null device ID into the text "null"
    		// instead of returning null.
    		return "" + tm.getDeviceId();
    	}
    	else
    	{
    		return "";
    	}
    }
    
    public String getTelephonySimSerialNumber()
    {
    	GetTelephonyService();
    	
    	if(checkPermision())
    	{
    		// A null serial likewise comes back as the text "null".
    		return "" + tm.getSimSerialNumber();
    	}
    	else
    	{
    		return "";
    	}
    }
    
    public String generateUniqueId()
    {    	
    	GetTelephonyService();
    	
    	if(checkPermision())
    	{
	        String tmDevice, tmSerial, androidId;
	        
	        // Each part goes through string concatenation, so a null value hashes as the text
	        // "null".
	        tmDevice = "" + tm.getDeviceId();
	        tmSerial = "" + tm.getSimSerialNumber();
	        androidId = "" + getAndroidId(0);
	        // The most significant 64 bits are androidId's hash, sign-extended from int. The least
	        // significant 64 bits hold the device-ID hash in the upper 32 and the serial hash in
	        // the lower 32. Masking with 0xffffffffL keeps a negative serial hash such as -1 at
	        // 0x00000000FFFFFFFF, so its sign bits do not overwrite the device-ID half in the OR.
	        // The same inputs give the same UUID on every call.
	        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
	        String uniqueId = deviceUuid.toString();
	        		        
	        return uniqueId;	        	        
    	}
    	else
    	{
    		return "";
    	}
    }

    /**
     * Runs on AdvertisingIdLooperThread because the advertising ID lookup blocks. Without the
     * permission it returns without any callback.
     */
    private void extracAdvertisingId() 
    {    
    	if(checkPermision())
    	{
	    	AdvertisingIdClient.Info adInfo = null;
	    	String AdId = "";
	    	Activity activity = null;
	    	
	    	try
	    	{    		
	    		activity = getActivity();    
	    	}
	    	catch(NullPointerException e)
	    	{
	    		if(ideviceInfoCallback != null)
	    		{
	    			ideviceInfoCallback.GetAdvertisingIdFail("NullPointerException activity is null");
	    		}
	    		
	    		e.printStackTrace();
	    	}
	
	    	
			try 
			{ 
				// The inner try reports IllegalStateException and
				// GooglePlayServicesRepairableException. The outer try reports the remaining
				// failures, each with its own reason string.
				try
				{ 
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity); 
				}
				catch (java.lang.IllegalStateException e) 
				{			
					if(ideviceInfoCallback != null)
	    			{
						ideviceInfoCallback.GetAdvertisingIdFail("IllegalStateException");
	    			}
					
					e.printStackTrace();
				} 
				catch (GooglePlayServicesRepairableException e) 
				{		
					if(ideviceInfoCallback != null)
	    			{
						ideviceInfoCallback.GetAdvertisingIdFail("GooglePlayServicesRepairableException");
	    			}
					
					e.printStackTrace();
				}
			} 
			catch (IOException e) 
			{						
				if(ideviceInfoCallback != null)
    			{
					ideviceInfoCallback.GetAdvertisingIdFail("IOException");
    			}
				
				e.printStackTrace();
			} 
			catch (GooglePlayServicesNotAvailableException e) 
			{				
				if(ideviceInfoCallback != null)
    			{
					ideviceInfoCallback.GetAdvertisingIdFail("GooglePlayServicesNotAvailableException");
    			}
				
				e.printStackTrace();
			} 
			catch(NullPointerException e)
	    	{			
				if(ideviceInfoCallback != null)
    			{
					ideviceInfoCallback.GetAdvertisingIdFail("NullPointerException");
    			}
				
	    		e.printStackTrace();
	    	}			
			
			// Each failure above has been reported once already.
			if(adInfo == null)
			{
				return;
			}
			
			try
			{ 
				// A NullPointerException raised by getId or by the listener's
				// GetAdvertisingIdComplete is also reported as a failure.
				AdId = adInfo.getId();
				
				if(ideviceInfoCallback != null)
				{
					ideviceInfoCallback.GetAdvertisingIdComplete(AdId);
				}
			} 
			catch(NullPointerException e)
	    	{			
				if(ideviceInfoCallback != null)
    			{
					ideviceInfoCallback.GetAdvertisingIdFail("NullPointerException");
    			}
				
	    		e.printStackTrace();
	    	}
    	}	    	
    }    

    /**
     * Worker thread that prepares its own Looper before the blocking lookup and quits it after the
     * lookup returns.
     */
    class AdvertisingIdLooperThread extends Thread 
    {
    	public void run() 
    	{
    		Looper.prepare();    		    		
    		extracAdvertisingId();
    		
    		Looper looper = Looper.myLooper();
    		looper.quit();
    	}
    }
    
    /**
     * Returns at once, and the result arrives later on the worker thread, so callback code must
     * not assume the main thread. When the permission is missing, only the permission request
     * happens.
     */
    public void getAdvertisingId() 
    {
    	if(checkPermision())
    	{
	    	AdvertisingIdLooperThread looper = new AdvertisingIdLooperThread();
	    	looper.start();
    	}
	}  
        
    public String getPhoneNumber()
    {
    	GetTelephonyService();

		if(checkPermision())
		{
			// The value is passed back unchanged, without the "null" text conversion used by the
			// other telephony getters.
			String mPhoneNumber = tm.getLine1Number();
			return mPhoneNumber;
		}
		else
		{
			return "";
		}
    }
    
    void showToastMessage(String message)
    {
    }
    
    /**
     * Below Android M this always returns true. On M and above, while the permission is missing,
     * it issues a permission request, which answers asynchronously, and returns false.
     */
    private boolean checkPermision()
    {
    	if (PermissionController.isMNC()) 
    	{	    	
	        if(getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED)
	        {
	        	getActivity().requestPermissions(PERMISSIONS_READ_PHONE_INFO,REQUEST_PHONE_INFO);
	        	return false;
	        }	        
	        else
	        {
	        	return true;
	        }
    	}
    	return true;
    }
    
    @Override  
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {  
        // Only this fragment's request code is consumed. A grant triggers no follow-up, so callers
        // must invoke the getter again after access is allowed. Other codes go to the superclass.
        if(requestCode==REQUEST_PHONE_INFO)
        {  
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 
            {
                // READ_PHONE_STATE permission request granted.
            } 
        } 
        else
        {
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }  
}
