/*
 * Records microphone audio to a 3GPP file and plays that file back through a SoundPool, with all
 * permission checks, toasts and finish calls going through a host Activity passed to the
 * constructor. initAudioRecorder must run first, because it fixes the path that both the
 * MediaRecorder and every SoundPool load use. loadSoundPool then starts an asynchronous load, and
 * only the load-complete listener sets the loaded flag that playAudioRecord requires. The
 * isRecording and plays flags make repeated start, stop, play and stop calls do nothing.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class MicRecorder extends Activity{
	/**
	 * Created for each recording in startAudioRecord and set to null after release, so null means
	 * no recorder is held.
	 */
	private MediaRecorder myRecorder;
	/**
	 * Stays null until initAudioRecorder sets it; recording and every SoundPool load read it.
	 */
	private String outputFile = null;
	
	@SuppressWarnings("deprecation")
	private SoundPool soundPool = null;
	private int soundID;
	/**
	 * Stream id returned by the last play call; stop and pause act on this id.
	 */
	private int streamID;
	/**
	 * loaded turns true only in the load-complete callback and is cleared whenever a new load
	 * begins; plays is true from a play until the next stop or pause.
	 */
	private boolean plays = false, loaded = false;
	private float volume = 1.0f;
	private boolean isRecording = false;

	
	
	private Activity activity;
	
	//------------------------------------------------------------------------------------------
	
	public MicRecorder(Activity act)
	{
		super();
		activity = act;
	}
	
	@Override
	protected void onStart() {
	     super.onStart();
	     checkPermissions();
	 }
	 
	/**
	 * Collects each required permission the host lacks and requests them, returning false. When
	 * none is missing, it passes an all-granted array to onRequestPermissionsResult, which finds
	 * no denial, and returns true.
	 */
	protected boolean checkPermissions() {
		List<String> missingPermissions = new ArrayList<>();
		for (String permission : REQUIRED_SDK_PERMISSIONS) {
	     	int result = activity.checkSelfPermission(permission);
	         if (result != PackageManager.PERMISSION_GRANTED) {
	             missingPermissions.add(permission);
	         }
	     }
	     if (!missingPermissions.isEmpty()) {
	         final String[] permissions = missingPermissions
	                 .toArray(new String[missingPermissions.size()]);
	         // The answer arrives later through the permission callback, so callers drop the
	         // current action and must call again.
	         activity.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
	         return false;
	     } else {
	         final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
	         Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
	         onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS,
	                 grantResults);
	         return true;
	     }
	 }
	    
	///Initialize SoundPool
	
	public void loadSoundPool()
	{
		
		// Cleared first so playAudioRecord refuses until the new sample has loaded.
		loaded = false;
		if(soundPool != null)
		{
			soundPool.release();
		}
		createOldSoundPool();
		
		// The id is returned at once, but the sample can only be played after the listener sets
		// loaded.
		soundID = soundPool.load(outputFile, 1);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool(){
		AudioAttributes attributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();
		soundPool = new SoundPool.Builder()
            .setAudioAttributes(attributes)
            .build();
    }

    @SuppressWarnings("deprecation")
	protected void createOldSoundPool(){
		
		// Allows up to 10 streams at once on the music stream.
		soundPool = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
		
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
		{
		    @Override
		    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
		    {
		        loaded = true; 
		    }
		});
    }
	
	//------------------------------------------
	public void initAudioRecorder(String outputPath, String filename, boolean usePersistentPath)
	{
		// A non-persistent path is resolved under the external storage root and its directory is
		// created if missing; a persistent path is used as given.
		if(!usePersistentPath)
		{
			String myOutputPath = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/" + outputPath;
	        File f = new File(myOutputPath);
	        if(!f.exists()) {
	            File directory = new File(myOutputPath);
	            directory.mkdirs();
	        }

	        // No separator is added between directory and filename here, so outputPath needs a
	        // trailing slash: "rec/" and "a" give <root>/rec/a.3gpp.
	        outputFile = myOutputPath + filename +  ".3gpp";
		}
		else
		{
	        // For example, "/data/x" and "a" give "/data/x/a.3gpp".
	        outputFile = outputPath + "/"  + filename +  ".3gpp";
		}
	}

	/**
	 * Request code that onRequestPermissionsResult matches to tell this request apart from others.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 15;
	private static final String[] REQUIRED_SDK_PERMISSIONS = new String[] {

	       Manifest.permission.RECORD_AUDIO,
	       Manifest.permission.READ_EXTERNAL_STORAGE,
	       Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};
	//------------------------------------------
	public void startAudioRecord() 
	{
	    if(!checkPermissions())
	    {
	        return;
	    }

	    // A second start while recording is ignored, so the live recorder is not replaced.
	    if(isRecording)
	        return;
	    // A recorder that a failed start left behind is released before it is replaced.
	    releaseRecorder();
	    /*Construct the recorder & set its parameters*/
	    myRecorder = new MediaRecorder();
	    try
	    {
		    // MediaRecorder requires this order: source, then format, then file and encoder, all
		    // before prepare.
		    myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //Our source of audio input
		    myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); //3GPP container
		    myRecorder.setOutputFile(outputFile); //set the filename, chosen in initAudioRecorder
		    myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		
		    //prepare & start the recorder
		    try {
		        myRecorder.prepare();
		        myRecorder.start();
		        // Set only after start succeeds, so a failed prepare or start leaves the recorder
		        // held with isRecording false until the next start releases it.
		        isRecording = true;
		    } catch (IllegalStateException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
	    }
	    catch(RuntimeException exception)
	    {
	        // Catches failures thrown by the setters themselves.
	        exception.printStackTrace();
	    }
	}
	public void stopAudioRecord() 
	{
	    if(!checkPermissions())
	    {
	        return;
	    }

	    // Without an active recording this returns early, so a recorder left by a failed start is
	    // only freed by the next start or by releaseAudio.
	    if(!isRecording)
	        return;

	    try
	    {
	        if(myRecorder != null) {
	            // stop throws a RuntimeException if no audio was captured. The recorder is released
	            // all the same, so the next start records again.
	            myRecorder.stop();
	        }
	    }
	    catch (IllegalStateException e)
	    {
	        e.printStackTrace();
	    }
	    catch(RuntimeException stopException)
	    {
	        stopException.printStackTrace();
	    }
	    finally
	    {
	        if(myRecorder != null) {
	            myRecorder.release();
	            myRecorder = null;
	        }
	        // Reset in finally so the state clears even when stop throws.
	        isRecording = false;
	    }
	}
		
	/**
	 * Stops and frees any held recorder, whatever isRecording says.
	 */
	private void releaseRecorder() 
	{
		try
		{
			if(myRecorder != null)
			{
				// stop throws if the recorder was never started. That is caught here, and the
				// recorder is released all the same.
				myRecorder.stop();
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch(RuntimeException exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			if(myRecorder != null)
			{
				myRecorder.release();
				myRecorder = null;
			}
			isRecording = false;
		}
	}
	
	/**
	 * Frees the recorder and ends playback; the SoundPool itself is kept.
	 */
	public void releaseAudio()
	{
		releaseRecorder();
		stopAudioRecordPlay();
	}
	//------------------------------------------
	
	public void playAudioRecord(float pitch)
	{
		
		// Plays only once the sample has loaded and while no playback is active.
		if(loaded  && !plays) {
			// Pitch is SoundPool's playback rate; 2 and above become 1.9, so 2.5 plays at 1.9, and
			// lower values pass unchanged.
			if(pitch >= 2)
			{
				pitch = 1.9f;
			}
			if(soundPool!=null)
				streamID = soundPool.play(soundID, volume, volume, 1, 0, pitch);
			// Stop and pause check this flag, so further play calls are ignored until one of them
			// runs.
			plays = true;
		}
		
	}
	
	public void stopAudioRecordPlay()
	{
		if(plays) {
			if(soundPool!=null)
			{
				soundPool.stop(streamID);
		        // Reloads the recording so it can be played again from the start, once it has
		        // loaded.
		        soundPool.unload(soundID);
		        loaded = false;
		        soundID = soundPool.load(outputFile, 1);
			}
	        plays = false;
			
		}
	}
	/**
	 * Unloads and reloads just as stop does, so the next play starts from the beginning, not from
	 * the paused point.
	 */
	public void pauseAudioRecordPlay()
	{
		if(plays) {
			if(soundPool!=null)
			{
				soundPool.pause(streamID);
		        soundPool.unload(soundID);
		        loaded = false;
		        soundID = soundPool.load(outputFile, 1);
			}
	        plays = false;
			
		}
	}
	
	/**
	 * Applies to both channels from the next playAudioRecord; a stream already playing keeps its
	 * volume.
	 */
	public void setVolume(float val)
	{
		volume = val;
	}
	//------------------------------------------
	
	@Override
	public void onRequestPermissionsResult(
	         final int requestCode, @NonNull final String[] permissions,
	         @NonNull final int[] grantResults) {

		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
	         // Scans from the last permission back to the first; the first denial found shows a
	         // toast, finishes the host activity and ends the scan.
	         for (int index = permissions.length - 1; index >= 0; --index) {
	             if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
	             	Toast.makeText(activity, "Required permission '" + permissions[index]
	                         + "' not granted, exiting", Toast.LENGTH_LONG).show();
	                 activity.finish();
	                 return;
	             }
	         }
	        
	     }else{
	     	// Results for other request codes go to the default Activity handling.
	     	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	     }
	}
}
