/*
 * Sets up a test screen that ties many device-feature controllers to one activity and drives them
 * from buttons and lifecycle callbacks. onCreate builds the controllers in a fixed order. Some
 * take the activity in their constructor, while the others are headless fragments registered
 * through addFragment. Every Button in the list gathered from the uiHolder layout gets this
 * activity as its click listener, and onClick routes by view id to the recorder, the SQL test,
 * notifications, immersive mode or video playback. Lifecycle methods start and stop app indexing,
 * release recorded audio, destroy the speech recognizer and hand the saved-state bundle to the
 * video controller, while the RecognitionListener methods report each speech event as a toast and
 * a log line.
 */
package com.lorvimex.androidplugin.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.alarm.AlarmController;
import com.lorvimex.androidplugin.appindexing.AppIndexingController;
import com.lorvimex.androidplugin.audiorecorder.MicRecorder;
import com.lorvimex.androidplugin.camera.CameraController;
import com.lorvimex.androidplugin.camera.CameraFragment;
import com.lorvimex.androidplugin.camera.CustomCameraController;
import com.lorvimex.androidplugin.contactinfo.ContactController;
import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;
import com.lorvimex.androidplugin.gps.GPSController;
import com.lorvimex.androidplugin.image.ImageController;
import com.lorvimex.androidplugin.internetchecker.InternetChecker;
import com.lorvimex.androidplugin.notification.NotificationController;
import com.lorvimex.androidplugin.shareintent.ShareIntentController;
import com.lorvimex.androidplugin.speech.SpeechController;
import com.lorvimex.androidplugin.test.SQLTest;
import com.lorvimex.androidplugin.time.TimeController;
import com.lorvimex.androidplugin.tts.TextToSpeechController;
import com.lorvimex.androidplugin.utils.IFinishCheckInternet;
import com.lorvimex.androidplugin.utils.Utils;
import com.lorvimex.androidplugin.vibrator.VibratorController;
import com.lorvimex.androidplugin.videoplayer.VideoPlayerController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click listener for its buttons, the internet-check callback and the
 * speech recognizer's listener, so all three kinds of event arrive on the main thread through
 * methods of this class.
 */
public class MainActivity extends Activity implements View.OnClickListener, IFinishCheckInternet, RecognitionListener {

	private static final String TAG = "MainActivity";

	private NotificationController notificationController;

	private Utils utils;

	private AlarmController alarmController;

	private ShareIntentController shareIntentController;

	private TimeController timeController;

	private VibratorController vibratorController;

	private AppIndexingController appIndexingController;

	private GPSController gpsController;

	private VideoPlayerController videoPlayerController;

	private SQLTest sqlTest;

	private MicRecorder audioRecorder;

	private SpeechController speechController;
	/**
	 * Created in onCreate and destroyed in onDestroy, so startSpeechRecognition is only usable
	 * between those two calls.
	 */
	private SpeechRecognizer speechRecognizer;

	private TextToSpeechController textToSpeechController;

	private ImageController imageController;

	private CameraController cameraController;

	private ContactController contactController;

	private CameraFragment cameraFragment;
	private CustomCameraController customCameraController;

	private DeviceInfoController deviceInfoController;

	private InternetChecker internetChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sqlTest = new SQLTest(this);
		timeController = new TimeController(this);
		utils = new Utils(this);

		setContentView(R.layout.activity_main);

		alarmController = new AlarmController(this);
		alarmController.init();

		audioRecorder = new MicRecorder(this);

		String folderName = "androidplugin/audiomo/";
		String fileName = "testko";
		boolean isOneTimeUse = false;

		// The recorder is configured once here; the start, stop and play buttons in onClick and
		// the release in onStop all act on this same instance.
		audioRecorder.initAudioRecorder(folderName, fileName, isOneTimeUse);

		shareIntentController = new ShareIntentController(this);

		notificationController = new NotificationController(this);

		appIndexingController = new AppIndexingController(this);

		vibratorController = new VibratorController(this);

		gpsController = new GPSController(this);
		gpsController.init(true, 0L, 1L);

		videoPlayerController = new VideoPlayerController(this);

		speechController = new SpeechController(this);

		// Built from the application context, with this activity set as listener at once, so every
		// later startListening reports to the callbacks at the end of this class.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
		speechRecognizer.setRecognitionListener(this);

		cameraController = new CameraController();

		FragmentManager fm = getFragmentManager();
		// Each commit only schedules its transaction; executePendingTransactions below attaches
		// these fragments before onCreate returns. The tags are the names they can later be found
		// by in this FragmentManager, and addFragment keeps a fragment restored under its tag.
		cameraController = addFragment(fm, cameraController, "cameraController");
		// Set after addFragment so the name lands on the instance actually in use, whether it was
		// restored under its tag or newly added.
		cameraController.folderName = "TestingAUP";

		imageController = new ImageController();
		imageController = addFragment(fm, imageController, "imageController");

		textToSpeechController = new TextToSpeechController();
		textToSpeechController = addFragment(fm, textToSpeechController, "textToSpeechController");

		contactController = new ContactController();
		contactController = addFragment(fm, contactController, "contactController");

		customCameraController = new CustomCameraController();
		customCameraController = addFragment(fm, customCameraController, "customCameraController");
		cameraFragment = new CameraFragment();

		deviceInfoController = new DeviceInfoController();
		// Added at once, as init needs the fragment attached to this activity.
		deviceInfoController = addFragment(fm, deviceInfoController, "deviceInfoController");
		fm.executePendingTransactions();
		deviceInfoController.init();

		internetChecker = new InternetChecker(this);

		int checkMessage = notificationController.GetExtra();
		// Only a value of 1 counts as an extra message; any other value, including 0, takes the
		// else branch.
		if (checkMessage == 1) {
			System.out.println("[MainActivity] check message: " + checkMessage);

		}
		else {
			System.out.println("[MainActivity] no extra message!");
		}

		// Only views that are Buttons get the listener; any other view in the list is passed over,
		// so onClick never sees it.
		List<View> allButtons = Utils.getAllChildrenOfView(findViewById(R.id.uiHolder));
		for (View view : allButtons) {
			if (view instanceof Button) {
				System.out.println("detect button!");
				Button button = (Button) view;

				button.setOnClickListener(this);
			}
		}

		System.out.println("onCreate Main!");
	}

	/**
	 * A recreated activity gets its fragments back from the saved state, so the one already under
	 * the tag is kept, and the new one is added only when there is none.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T addFragment(FragmentManager fm, T fragment, String tag) {
		// The cast is unchecked because of erasure, so it holds only while each tag is used for
		// one fragment type. A fragment of another type found under the tag would fail with a
		// ClassCastException at the assignment in onCreate.
		Fragment restored = fm.findFragmentByTag(tag);
		if (restored != null) {
			return (T) restored;
		}
		// The returned fragment is not attached yet; callers that need it attached must run
		// executePendingTransactions first, as onCreate does before deviceInfoController.init.
		fm.beginTransaction().add(fragment, tag).commit();
		return fragment;
	}

	/**
	 * Runnable that makes a single getAdvertisingId call on whatever thread runs it.
	 */
	class Task implements Runnable {

		@Override
		public void run() {
			deviceInfoController.getAdvertisingId();

		}

	}

	class LooperThread extends Thread {
		public Handler mHandler;

		@Override
		public void run() {
			// A Handler built with the no-argument constructor needs a Looper on the current
			// thread, and Handler() would throw without this prepare call.
			Looper.prepare();

			deviceInfoController.getAdvertisingId();
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
				}
			};

			// Quits the Looper prepared above on this thread, so the handler gets no further
			// messages from it.
			Looper.myLooper().quit();
		}
	}

	@Override
	public void onClick(View v) {
		System.out.println("check click " + v.getId());
		// Dispatch goes by view id, not by the button's name. The vibrator, flashlight, intent and
		// showRate ids run SQLTest calls with the request code "100005", and any id not listed
		// reaches default and does nothing.
		switch (v.getId()) {
			case R.id.notificationButton:
				// With a count of 1 the loop runs once, for i = 0, scheduling request code 1101
				// with an offset of 0.
				ScheduleNotification(1);
				break;

			case R.id.vibratorButton:
				sqlTest.GetUpdateSQLByRequestCode("100005");
				break;

			case R.id.flashlightButton:
				sqlTest.GetSQLByRequestCode("100005");
				break;

			case R.id.intentButton:
				sqlTest.CheckSQL();
				break;

			case R.id.showRateButton:
				sqlTest.DeleteSQLByRequestCode("100005");
				break;

			case R.id.immersiveButton:
				immersiveMode();
				break;

			case R.id.startRecordButton:
				audioRecorder.startAudioRecord();
				break;

			case R.id.stopRecordButton:
				audioRecorder.stopAudioRecord();
				// loadSoundPool is called only after stopAudioRecord, once the recording has
				// ended.
				audioRecorder.loadSoundPool();
				break;

			case R.id.playAudioButton:
				float volume = 1.5f;
				audioRecorder.playAudioRecord(volume);
				break;

			case R.id.stopAudioButton:
				audioRecorder.stopAudioRecordPlay();
				break;

			case R.id.playVideoButton:
				playVideo();
				break;

			default:
				break;
		}
	}

	private void ShareIntent() {
		// For an external storage root of /storage/emulated/0 the path becomes
		// /storage/emulated/0/DCIM/test/coin.png.
		File rootsd = Environment.getExternalStorageDirectory();
		File dcim = new File(rootsd.getAbsolutePath() + "/DCIM");
		String imagePath = dcim.toString() + "/test/coin.png";
		Log.d("Main", "ShareIntent imagePath " + imagePath);
		System.out.println(" imagePath " + imagePath);
		shareImage("MyImage", "very smile", imagePath);
	}

	private void showRatePopup() {
		String title = "rate me";
		String subject = "rate us please!";
		String address = "com.prettypet.google.prettycalc";

		utils.showRatePopup(title, subject, address);
	}

	private void flashLightOnOff() {
	}

	private void vibrate() {
		// Acts as a toggle on the controller's isVibrating flag: a call while it is set stops the
		// vibration, and otherwise a new one starts.
		if (vibratorController.isVibrating) {
			vibratorController.stopVibrate();
		}
		else {
			vibratorController.vibrate(400L);
		}
	}

	private void vibratePattern() {
		if (vibratorController.isVibrating) {
			vibratorController.stopVibrate();
		}
		else {
			long[] values = { 0, 100, 1000 };
			vibratorController.vibratePattern(values);
		}

	}

	private void immersiveMode() {
		// Toggles on utils.isImmersiveMode, entering immersive mode when it is false and showing
		// the system UI again when it is true.
		if (utils.isImmersiveMode == false) {
			utils.immerseMode(500);
		}
		else {
			utils.showSystemUI();
		}
	}

	private void playVideo() {
		String filename = "kitkat";
		videoPlayerController.startVideoPlayerIntent(filename);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed here with no action; any other item goes to the
		// superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();

		String title = "Hoppy Island";
		String appUri = "android-app://com.lorvimex.androidplugin/play.google.com/store/apps/details?id=com.lorvimex.androidplugin";
		String url = "http://www.studio.example/";

		// Indexing starts in every onStart. stopIndex runs in both onPause and onStop, so an
		// activity that goes all the way to stopped calls it twice.
		appIndexingController.init(title, appUri, url);
	}

	@Override
	protected void onStop() {
		appIndexingController.stopIndex();

		super.onStop();
		// Audio held by the recorder is released each time the activity stops.
		audioRecorder.releaseAudio();
	}

	@Override
	protected void onPause() {
		appIndexingController.stopIndex();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The recognizer holds a service connection and this activity as its listener.
		speechRecognizer.destroy();
		super.onDestroy();
	}

	/**
	 * Thin public wrapper that forwards straight to shareIntentController; shareImage below does
	 * the same for images.
	 */
	public void shareURL(String subject, String subjectContent, String url) {
		shareIntentController.shareURL(subject, subjectContent, url);
	}

	public void shareImage(String subject, String subjectContent, String path) {
		shareIntentController.shareImage(subject, subjectContent, path);
	}

	/**
	 * Schedules one notification with request code 1101, an offset of 2000 and debug mode 1, the
	 * same code the loop in ScheduleNotification gives its first item.
	 */
	public void ShowNotification() {
		int requestCodeUniqueId = 1101;
		String reminderId = "notification title";
		String title = "notification title";
		String message = "notification message";
		String tickerMessage = "notification ticker message";

		boolean sound = true;
		boolean vibrate = true;

		Notification notification = notificationController.notificationSimple(requestCodeUniqueId, title, message, tickerMessage, sound, vibrate);

		int timeOffset = 2000;
		int debugMode = 1;

		notificationController.scheduleNotification(reminderId, requestCodeUniqueId, notification, timeOffset, debugMode);

	}

	/**
	 * Request codes and offsets grow with i while reminderId stays the same. For a count of 3 it
	 * schedules codes 1101, 1102 and 1103 with offsets 0, 2000 and 4000, and a count of 0 or less
	 * schedules nothing.
	 */
	public void ScheduleNotification(int count) {
		for (int i = 0; i < count; i++) {

			int requestCodeUniqueId = 1101 + i;
			String reminderId = "notification title";
			String title = "notification title_" + i;
			String message = "notification message_" + i;
			String tickerMessage = "notification ticker message_" + i;

			boolean sound = true;
			boolean vibrate = true;

			Notification notification = notificationController.notificationSimple(requestCodeUniqueId, title, message, tickerMessage, sound, vibrate);

			int timeOffset = 2000 * i;
			int debugMode = 1;

			notificationController.scheduleNotification(reminderId, requestCodeUniqueId, notification, timeOffset, debugMode);

		}
	}

	/**
	 * Same loop as the overload above, but the caller's debugMode is passed through instead of a
	 * fixed 1.
	 */
	public void ScheduleNotification(int count, int debugMode) {
		for (int i = 0; i < count; i++) {

			int requestCodeUniqueId = 1101 + i;
			String reminderId = "notification title";
			String title = "notification title_" + i;
			String message = "notification message_" + i;
			String tickerMessage = "notification ticker message_" + i;

			boolean sound = true;
			boolean vibrate = true;

			Notification notification = notificationController.notificationSimple(requestCodeUniqueId, title, message, tickerMessage, sound, vibrate);

			int timeOffset = 2000 * i;

			notificationController.scheduleNotification(reminderId, requestCodeUniqueId, notification, timeOffset, debugMode);

		}
	}

	@Override
	public void checkInternetComplete(boolean val) {
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Runs after super so the video controller adds its state to the same bundle the framework
		// has filled; onRestoreInstanceState hands that bundle back through resume.
		videoPlayerController.pause(savedInstanceState);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The framework calls this only when a saved bundle exists, so resume is not reached on a
		// first launch.
		videoPlayerController.resume(savedInstanceState);
	}

	void showToastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void startSpeechRecognition(int numberOfResults) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// The calling package is this class's Java package name, and numberOfResults caps how many
		// alternatives onResults can receive.
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numberOfResults);
		// Listening runs asynchronously: this returns at once, and the outcome arrives later
		// through onResults or onError.
		speechRecognizer.startListening(intent);
		showToastMessage("[speech recognition]: startListening");
		Log.d("[speech recognition]", "startListening");
	}

	@Override
	public void onReadyForSpeech(Bundle params) {

		showToastMessage("[speech recognition]: onReadyForSpeech");
		Log.d("[speech recognition]", "onReadyForSpeech");

	}

	@Override
	public void onBeginningOfSpeech() {
		showToastMessage("[speech recognition]: onBeginningOfSpeech");
		Log.d("[speech recognition]", "onBeginningOfSpeech");

	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		showToastMessage("[speech recognition]: onBufferReceived");
		Log.d("[speech recognition]", "onBufferReceived");

	}

	@Override
	public void onEndOfSpeech() {
		showToastMessage("[speech recognition]: onEndOfSpeech");
		Log.d("[speech recognition]", "onEndOfSpeech");
	}

	@Override
	public void onError(int error) {
		showToastMessage("[speech recognition]: onError");
		Log.d("[speech recognition]", "onError");
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> resultsStringArray = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

		if (resultsStringArray.isEmpty() == false) {
			// Only the first entry, the recognizer's top result, is shown to the user; the rest go
			// to the log alone.
			showToastMessage("[speech recognition got text]: " + resultsStringArray.get(0));

			// log up to five results, the recognizer may return fewer
			StringBuilder logMessage = new StringBuilder("onResults: [1]" + resultsStringArray.get(0));
			// With three results a, b and c the message becomes "onResults: [1]a[2]: b[3]: c".
			for (int i = 1; i < resultsStringArray.size() && i < 5; i++) {
				logMessage.append("[" + (i + 1) + "]: " + resultsStringArray.get(i));
			}
			Log.d("[speech recognition]", logMessage.toString());
		}

	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		showToastMessage("[speech recognition]: onPartialResults");
		Log.d("[speech recognition]", "onPartialResults");

	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		showToastMessage("[speech recognition]: onEvent");
		Log.d("[speech recognition]", "onEvent");

	}
}
