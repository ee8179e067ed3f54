/*
 * Hosts an Android TextToSpeech engine in a Fragment so that it lives and dies with the host
 * activity. A caller adds the fragment and calls startTTSEngine to build the engine once, then
 * speaks, stops, tunes pitch and rate, and picks a locale. onInit and the utterance listener
 * report back through the TTSCallback given to setTextToSpeechCallbackListener. Most public
 * methods first run checkPermision, and when it returns false the call does nothing and reports
 * nothing. Choosing a locale by country takes two steps: getAvailableLocale must build localeList
 * after the engine has initialised, and setLocaleByCountry then searches that list.
 */
package com.lorvimex.androidplugin.tts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * The engine, cached activity, callback and locale cache are instance fields shared by all
 * methods; any method that reaches getActivity() needs the fragment attached, since getActivity()
 * is null otherwise.
 */
@SuppressLint("NewApi")
public class TextToSpeechController extends Fragment implements TextToSpeech.OnInitListener
{
    protected static final String TAG = "TextToSpeechController";
    /**
     * Cached from getActivity() the first time that call is non-null, and never replaced
     * afterwards.
     */
    private Activity activity;
    private TextToSpeech tts;
    /**
     * Holds the text of the last speak call that passed the permission check.
     */
    private String whatToSay;
    /**
     * Request code for the data-check activity; onActivityResult compares against it.
     */
    private int MY_DATA_CHECK_CODE = 0;
    private TTSCallback ttsCallback;
    /**
     * True only after onInit reports SUCCESS, and cleared by onActivityCreated; while it is false,
     * getAvailableLocale answers with an empty string.
     */
    private boolean hasInit = false;

    /**
     * Locales kept by getAvailableLocale; setLocaleByCountry searches only these.
     */
    private List<Locale> localeList = new ArrayList<Locale>();
    /**
     * Comma-joined country codes built by getAvailableLocale; null means not yet built, and once
     * built the string is reused without rescanning.
     */
    private String localeCountry = null;
    /**
     * Engine package name; startTTSEngine and getTTSInstance both replace null with
     * com.google.android.tts.
     */
    private String ttsEngine = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Caches the activity as soon as the fragment is created.
        getActivityInstance();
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

        // Cleared on each attach to an activity; only a later successful onInit sets it again.
        hasInit = false;
        getActivityInstance();
    }

     @Override
    public void onPause()
    {
        super.onPause();
    }

     @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // The engine's service binding is released with the fragment, as Shutdown() does.
        if(tts != null)
        {
            tts.shutdown();
            tts = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    // Usage: mTextToSpeech.startTTSEngine("com.google.android.tts");
    // null falls back to the Google engine
    public void startTTSEngine(String ttsEngine)
    {
        // The engine name matters only while tts is null: once the engine exists, a later call
        // stores the new name but getTTSInstance keeps the current engine.
        this.ttsEngine = ttsEngine;
        if(this.ttsEngine == null)
        {
            this.ttsEngine ="com.google.android.tts";
        }
        getTTSInstance();
    }

    public void checkTTSData()
    {
        if(checkPermision() && checkTTSActivity())
        {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // Runs only when the permission check passes and an installer activity resolves; the
            // engine's check activity replies to onActivityResult with requestCode
            // MY_DATA_CHECK_CODE (0).
            startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
        }
    }

    public boolean checkTTSActivity()
    {
        if(checkPermision())
        {
            getActivityInstance();
            PackageManager manager = activity.getPackageManager();
            Intent installIntent = new Intent();
            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            // MATCH_DEFAULT_ONLY limits the match to activities that accept the default category;
            // no match, or a failed permission check, gives false.
            ResolveInfo resolveInfo = manager.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo == null)
            {
                return false;
            }
            return true;
        }

        return false;
    }

    public void registerBroadcastEvent()
    {
        if(checkPermision())
        {
            try
            {
                // Failures are logged, not thrown, so the caller cannot tell whether registration
                // happened.
                getActivity().registerReceiver(ttsBroadcastReceiver, new IntentFilter(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
            }
            catch (Exception e)
            {
                Log.e(TAG,"registerBroadcastEvent Exception " + e) ;
            }
        }
    }

    public void unregisterBroadcastEvent()
    {
        if(checkPermision())
        {
            try
            {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which lands here and is only logged.
                getActivity().unregisterReceiver(ttsBroadcastReceiver);
            }
            catch (Exception e)
            {
                Log.e(TAG, "unregisterBroadcastEvent Exception " + e);
            }
        }
    }

    private void getTTSInstance()
    {
        // The engine is built only once; repeat calls while tts exists do nothing.
        if(tts == null)
        {
            if(this.ttsEngine == null)
            {
                this.ttsEngine ="com.google.android.tts";
            }

            // The engine initialises asynchronously and calls onInit on this fragment later;
            // getActivity() must be non-null here, so the fragment has to be attached already.
            tts = new TextToSpeech(getActivity(), this, ttsEngine);

            if(tts != null)
            {
                // Without this listener the TTSCallback would get no start, done or error events.
                tts.setOnUtteranceProgressListener(utteranceProgressListener);
            }
        }
    }

    private void getActivityInstance()
    {
        if(activity == null)
        {
            activity = getActivity();
        }
    }

    public void setTextToSpeechCallbackListener(TTSCallback  ttsCallback)
    {
        if(checkPermision())
        {
            // When the permission check fails, the previous callback, possibly null, stays in
            // place.
            this.ttsCallback = ttsCallback;
        }

    }

    public void installLanguageData()
    {
        Intent installIntent = new Intent();
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // Opens the engine's voice-data installer; it needs the fragment attached and, unlike most
        // methods, skips checkPermision.
        startActivity(installIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MY_DATA_CHECK_CODE)
        {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
            {
            }
        }
    }

    @Override
    public void onInit(int status)
    {
        // Maps the engine status to Init(1) for SUCCESS and Init(0) for anything else; hasInit is
        // set only on success.
        if (status == TextToSpeech.SUCCESS)
        {
            hasInit = true;

            if(ttsCallback != null)
            {
                ttsCallback.Init(1);
            }
        }
        else
        {
            if(ttsCallback != null)
            {
                ttsCallback.Init(0);
            }
        }

    }

    public void speak(String whatToSay, String utteranceId)
    {
        if(checkPermision())
        {
            this.whatToSay = whatToSay;

            // Returns silently when startTTSEngine has not built an engine or Shutdown has cleared
            // it.
            if(tts == null)
            {
                return;
            }

            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP)
            {
                Bundle params = new Bundle();
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
                // QUEUE_FLUSH drops whatever is playing or queued; the fourth argument is the id
                // that the utterance listener later reports back.
                tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
            }
            else
            {
                //Support old method
                HashMap<String, String> map = new HashMap<String, String>();
                // Older APIs carry the utterance id only inside this map, and the engine then
                // reports it to the utterance listener.
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, map);
            }
        }
    }

    // stop speech
    public void stop()
    {
        if(tts != null)
        {
            // There is no permission check here, so stop still works while checkPermision would
            // return false.
            tts.stop();
        }
    }

    public void Shutdown()
    {
        // Unlike onDestroy, this releases the engine only when the permission check passes.
        if(checkPermision())
        {
            if (tts != null)
            {
                tts.stop(); // stop speaker first
                tts.shutdown();
                // Clearing tts lets a later startTTSEngine build a new engine, since
                // getTTSInstance builds only when tts is null.
                tts = null;
            }
        }
    }

    public boolean isSpeaking()
    {
        if(checkPermision())
        {
            // The result is false both when the permission check fails and when there is no
            // engine.
            boolean val = false;

            if(tts != null)
            {
                val = tts.isSpeaking();
            }

            return val;
        }

        return false;
    }

    // Show any message here...
    void showToastMessage(String message)
    {
        // Uses the cached activity, so getActivityInstance must have run after attachment.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    BroadcastReceiver ttsBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
            ||action.equals(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED))
            {
                // either reinstalled or newly installed

            }
        }
    };

    /**
     * Each callback re-checks ttsCallback because this listener is installed when the engine is
     * built, which may come before any callback is set; the engine may call these off the main
     * thread.
     */
    UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener()
    {
        @Override
        public void onStart(String utteranceId) {
            if(ttsCallback != null)
            {
            ttsCallback.onStartSpeech(utteranceId);
            }
        }

        @Override
        public void onError(String utteranceId) {
            if(ttsCallback != null)
            {
                ttsCallback.onErrorSpeech(utteranceId);
            }
        }

        @Override
        public void onDone(String utteranceId)
        {
            if(ttsCallback != null)
            {
                ttsCallback.onDoneSpeech(utteranceId);
            }
        }
    };

    public void setPitch(float pitch)
    {
        if(checkPermision())
        {
            ///Sets the speech pitch for the TextToSpeech engine.
            //This has no effect on any pre-recorded speech.
            if(tts != null)
            {
                // Clamps to at most 2.0: 3.5 becomes 2.0 and -1 becomes 0.1, while 0 passes
                // through unchanged because only values below 0 are raised.
                if(pitch > 2f)
                {
                    pitch = 2.0f;
                }

                if(pitch < 0f)
                {
                    pitch = 0.1f;
                }

                tts.setPitch(pitch);
            }
        }
    }

    public void setSpeechRate(float speechRate)
    {
        if(checkPermision())
        {
            ///Sets the speech Rate for the TextToSpeech engine.
            //This has no effect on any pre-recorded speech.
            if(tts != null)
            {
                // Same clamp as setPitch: 2.5 becomes 2.0, -0.5 becomes 0.1, and 1.0 is kept.
                if(speechRate > 2f)
                {
                    speechRate = 2.0f;
                }

                if(speechRate < 0f)
                {
                    speechRate = 0.1f;
                }

                tts.setSpeechRate(speechRate);
            }
        }
    }

    public void getAvailableLocale()
    {
        if(checkPermision())
        {
            if(hasInit)
            {
                // The scan runs only while localeCountry is null; after the first build, every
                // call reuses the joined string.
                if(localeCountry == null)
                {
                    String lang = "";
                    Locale[] locales = Locale.getAvailableLocales();
                    localeList.clear();

                    for (Locale locale : locales)
                    {
                        try
                        {
                            // getISO3Country throws MissingResourceException for countries without
                            // a three-letter code; the catch below skips that locale.
                            lang = locale.getISO3Country();

                            String val = locale.getCountry();
                            String name = locale.getDisplayCountry();

                            // Locales that lack any of the three country fields are skipped, such
                            // as a language-only locale like fr. With en_US, fr, es_US and de_DE
                            // the result is "US,US,DE", because a country appears once per locale
                            // that carries it.
                            if("".equals(lang) || "".equals(val) || "".equals(name))
                            {
                                continue;
                            }
                            localeList.add(locale);

                            if(localeCountry == null)
                            {
                                localeCountry = locale.getCountry();
                            }
                            else
                            {
                                localeCountry += "," + locale.getCountry();
                            }
                        }
                        catch (MissingResourceException e)
                        {
                        }
                    }

                    if(ttsCallback != null)
                    {
                        ttsCallback.onGetLocaleCountry(localeCountry);
                    }
                }
                else
                {
                    if(ttsCallback != null)
                    {
                        ttsCallback.onGetLocaleCountry(localeCountry);
                    }
                }
            }
            else
            {
                // Before a successful onInit, the callback receives an empty string and nothing is
                // cached.
                if(ttsCallback != null)
                {
                    ttsCallback.onGetLocaleCountry("");
                }
            }
        }
    }

    public void setLocaleByCountry(String localeCountry)
    {
        if(checkPermision())
        {
            if(tts != null)
            {
                int res = TextToSpeech.LANG_NOT_SUPPORTED;
                int len = localeList.size();
                Locale locale = null;

                // Only localeList, which getAvailableLocale fills, is searched, and the first
                // locale whose country matches wins. With no match, res stays LANG_NOT_SUPPORTED
                // and 0 is reported.
                for(int i = 0; i < len; i++)
                {
                    locale = localeList.get(i);
                    if(locale.getCountry().equals(localeCountry))
                    {
                        res = tts.setLanguage(locale);
                        break;
                    }
                }

                // Only LANG_MISSING_DATA and LANG_NOT_SUPPORTED count as failure; any other
                // result, such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, reports 1.
                if(res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED)
                {
                    if(ttsCallback != null)
                    {
                        ttsCallback.onSetLocale(0);
                    }
                }
                else
                {
                    if(ttsCallback != null)
                    {
                        ttsCallback.onSetLocale(1);
                    }
                }
            }
            else
            {
                // Without an engine the result is always 0.
                if(ttsCallback != null)
                {
                    ttsCallback.onSetLocale(0); //tts is null
                }
            }
        }
    }

    public void setLocale(int val)
    {
        if(checkPermision())
        {
            if(tts != null)
            {
                int res = 0;

                // Codes 0 to 20 each pick one Locale constant, so 7 selects FRANCE; any other
                // value, such as -1 or 21, falls to the default and selects US, as 0 does.
                switch (val)
                {
                    case 0:
                        res = tts.setLanguage(Locale.US);
                        break;
                    case 1:
                        res = tts.setLanguage(Locale.UK);
                        break;
                    case 2:
                        res = tts.setLanguage(Locale.CANADA);
                        break;
                    case 3:
                        res = tts.setLanguage(Locale.CANADA_FRENCH);
                        break;
                    case 4:
                        res = tts.setLanguage(Locale.CHINA);
                        break;
                    case 5:
                        res = tts.setLanguage(Locale.CHINESE);
                        break;
                    case 6:
                        res = tts.setLanguage(Locale.ENGLISH);
                        break;
                    case 7:
                        res = tts.setLanguage(Locale.FRANCE);
                        break;
                    case 8:
                        res = tts.setLanguage(Locale.GERMAN);
                        break;
                    case 9:
                        res = tts.setLanguage(Locale.GERMANY);
                        break;
                    case 10:
                        res = tts.setLanguage(Locale.ITALIAN);
                        break;
                    case 11:
                        res = tts.setLanguage(Locale.ITALY);
                        break;
                    case 12:
                        res = tts.setLanguage(Locale.JAPAN);
                        break;
                    case 13:
                        res = tts.setLanguage(Locale.JAPANESE);
                        break;
                    case 14:
                        res = tts.setLanguage(Locale.KOREA);
                        break;
                    case 15:
                        res = tts.setLanguage(Locale.KOREAN);
                        break;
                    case 16:
                        res = tts.setLanguage(Locale.PRC);
                        break;
                    case 17:
                        res = tts.setLanguage(Locale.ROOT);
                        break;
                    case 18:
                        res = tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
                        break;
                    case 19:
                        res = tts.setLanguage(Locale.TAIWAN);
                        break;
                    case 20:
                        res = tts.setLanguage(Locale.TRADITIONAL_CHINESE);
                        break;
                    default:
                        res = tts.setLanguage(Locale.US);
                        break;
                }

                // Same result mapping as setLocaleByCountry: 0 for missing data or an unsupported
                // locale, otherwise 1.
                if(res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED)
                {
                    if(ttsCallback != null)
                    {
                        ttsCallback.onSetLocale(0);
                    }
                }
                else
                {
                    if(ttsCallback != null)
                    {
                        ttsCallback.onSetLocale(1);
                    }
                }
            }
            else
            {
                if(ttsCallback != null)
                {
                    ttsCallback.onSetLocale(0); //tts is null
                }
            }
        }
    }

    // Requests the permissions only when a missing one should show a rationale
    private boolean checkPermision()
    {
        // When PermissionController.isMNC() is false, every check is skipped and true is returned.
        // Otherwise a permission that is denied but has no rationale to show still passes, so the
        // method can return true while permissions are missing. Only a denied permission with a
        // rationale triggers a request for all five and returns false.
        if(PermissionController.isMNC())
        {
            if(getActivity().checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                    && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.INTERNET))
            {
                getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
                return false;
            }

            if(getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
                return false;
            }

            if(getActivity().checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                    && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_NETWORK_STATE))
            {
                getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
                return false;
            }

            if(getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
                return false;
            }

            if(getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
            {
                getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, REQUEST_TEXT_TO_SPEECH);
                return false;
            }

            return true;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only REQUEST_TEXT_TO_SPEECH is handled here, and its grant result changes no state;
        // other codes go to the Fragment default.
        switch (requestCode)
        {
            case REQUEST_TEXT_TO_SPEECH:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                }
                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Tags the permission request so that onRequestPermissionsResult can tell it apart.
     */
    private static final int REQUEST_TEXT_TO_SPEECH = 7723;
    /**
     * Requested as one set whenever any single check in checkPermision fails.
     */
    private static String[] PERMISSIONS_TEXT_TO_SPEECH = new String[]
            {
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            };
}
