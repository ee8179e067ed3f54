/*
 * Drives the UtilsPlugin static API against a Robolectric activity and checks its effects through
 * Robolectric shadows: toasts, dialogs, started intents, system UI flags, files, settings, audio
 * and the package manager. setUp does its steps in a fixed order for every test: it creates a
 * fresh activity, grants permissions, points UnityPlayer.currentActivity at the activity, builds
 * and initialises the plug-in, then drains the main looper. The internet check is tested two ways:
 * directly through CheckInternetConnectionTask against a local HTTP server, and through the
 * plug-in from a thread without a Looper.
 */
package com.lorvimex.androidplugin.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsPluginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityPlayer.currentActivity = activity;
        new UtilsPlugin();
        // Debug output is off for every test. The internet test sets 1, after which the plug-in
        // shows its result as a toast.
        UtilsPlugin.SetDebug(0);
        UtilsPlugin.init();
        // Runs the work that init posted to the main looper before any test uses the plug-in.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Utils utils() {
        // The immersive test reads isImmersiveMode from the fragment registered under the tag
        // "utils".
        return (Utils) activity.getFragmentManager().findFragmentByTag("utils");
    }

    /** Runs the task against url and returns what it reported before execute returned. */
    private List<Boolean> check(String url) {
        final List<Boolean> reports = new ArrayList<>();
        new CheckInternetConnectionTask(activity, new IFinishCheckInternet() {
            public void checkInternetComplete(boolean val) {
                reports.add(val);
            }
        }).execute(url);
        return reports;
    }

    @Test
    public void internetCheckTellsAnsweringUrlsFromTheRest() throws Exception {
        // Port 0 lets the system choose a free port. The handler answers 204 with no body (-1) for
        // "/" and 404 for any other path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/") ? 204 : 404, -1);
            exchange.close();
        });
        server.start();
        int closedPort;
        // Binding and then closing a socket leaves a port nothing listens on, so a request there
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Comparing with a one-element list also fails if the task reported twice or not at
            // all. Only the 204 counts as an answer; the 404 and the refused connection both give
            // false.
            assertEquals(Arrays.asList(true), check(base + "/"));
            assertEquals(Arrays.asList(false), check(base + "/missing"));
            assertEquals(Arrays.asList(false), check("http://127.0.0.1:" + closedPort + "/"));
        } finally {
            server.stop(0);
        }

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the plug-in's own check must answer false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(UtilsPlugin.hasActiveInternetConnection());

        // Unity calls from its own thread, which has no Looper.
        UtilsPlugin.SetDebug(1);
        // The FutureTask runs the call on a new thread, as Unity would, and keeps its result.
        FutureTask<Boolean> fromUnity = new FutureTask<>(UtilsPlugin::hasActiveInternetConnection);
        new Thread(fromUnity).start();
        // The main looper is drained while the thread runs, so work the call hands to the UI
        // thread can run while the test waits.
        while (!fromUnity.isDone()) {
            idle();
        }
        assertFalse(fromUnity.get());
        // One more drain shows the debug toast if it was posted after the call returned.
        idle();
        assertEquals("hasInternetConnectionfalse", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastsPopupsAndLoading() {
        UtilsPlugin.showToastMessage("hello");
        UtilsPlugin.showToast("saved");
        assertTrue(ShadowToast.showedToast("hello"));
        assertTrue(ShadowToast.showedToast("saved"));

        UtilsPlugin.showNativePopup("Title", "Message");
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Message", shadowOf(popup).getMessage().toString());
        // The click queues the dismiss, so the looper is idled before checking.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(popup.isShowing());

        UtilsPlugin.showRatePopup("Rate", "Rate us", "not a url");
        // With "not a url" no new dialog appears, so the latest dialog is still the earlier popup.
        // The next call uses an https url.
        assertTrue(ShadowDialog.getLatestDialog() == popup);
        UtilsPlugin.showRatePopup("Rate", "Rate us", "https://store.example/app");
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so the later openUrl check sees
        // only that call's intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://store.example/app", opened.getDataString());

        // The dialog is not cancelable, so only hideNativeLoading closes it.
        UtilsPlugin.showNativeLoading("Loading", false);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        UtilsPlugin.hideNativeLoading();
        assertFalse(loading.isShowing());

        UtilsPlugin.openUrl("https://www.example.org/");
        assertEquals("https://www.example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void immersiveOnHidesTheBarsAfterTheDelayAndOffShowsThem() {
        View decor = activity.getWindow().getDecorView();
        UtilsPlugin.immersiveOn(500);
        // The flag is set at once, but the bars stay visible until 500 ms pass on the main looper
        // clock.
        assertTrue(utils().isImmersiveMode);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking checks only these three flags, whatever other bits are set.
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);

        UtilsPlugin.immersiveOff();
        assertFalse(utils().isImmersiveMode);
        // immersiveOff acts at once, with no looper idle needed.
        assertEquals(0, decor.getSystemUiVisibility() & hidden);
    }

    @Test
    public void packageIdAndAndroidVersion() {
        assertEquals(activity.getPackageName(), UtilsPlugin.getPackageId());
        assertEquals(Build.VERSION.RELEASE, UtilsPlugin.getAndroidVersion());
    }

    @Test
    public void foldersAndFiles() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root, UtilsPlugin.getExternalStorageDirectory());
        String pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        String documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        assertEquals(pictures, UtilsPlugin.getPicturePath());
        assertEquals(dcim, UtilsPlugin.getDCIMPath());
        // The mode picks the parent: 0 is the external root, 1 Pictures, 2 DCIM, 3 Documents, and
        // an unknown mode such as 9 falls back to the root.
        assertEquals(root + "/game", UtilsPlugin.createFolder("game", 0));
        assertEquals(pictures + "/game", UtilsPlugin.createFolder("game", 1));
        assertEquals(dcim + "/game", UtilsPlugin.createFolder("game", 2));
        assertEquals(documents + "/game", UtilsPlugin.createFolder("game", 3));
        assertEquals(root + "/other", UtilsPlugin.createFolder("other", 9));
        assertEquals(root + "/saves", UtilsPlugin.createRootFolder("saves"));
        assertEquals(root + "/ext", UtilsPlugin.createExternalDirectory("ext"));
        String internal = UtilsPlugin.createInternalDirectory("cache");
        assertEquals(new File(activity.getFilesDir(), "cache").getAbsolutePath(), internal);
        String folder = UtilsPlugin.createAnyFolder(internal, "shots");
        for (String path : new String[] {root + "/game", dcim + "/game", root + "/saves", root + "/ext", folder}) {
            // Each listed path must now exist as a directory.
            assertTrue(path, new File(path).isDirectory());
        }

        // writeNoMediaFile returns the path of the .nomedia file it creates in the folder, and the
        // listing below expects that file.
        assertTrue(new File(UtilsPlugin.writeNoMediaFile(folder)).isFile());
        String png = UtilsPlugin.saveImageBase64("iVBORw0KGgo=", folder + "/a.png");
        assertEquals(folder + "/a.png", png);
        // Reading the saved image back gives the same Base64 text that was written.
        assertEquals("iVBORw0KGgo=", UtilsPlugin.getImageBase64(png));
        String data = UtilsPlugin.saveFileByte(new byte[] {1, 2, 3}, folder + "/b.dat");
        // The bytes come back in the Buffer field of the returned object.
        assertArrayEquals(new byte[] {1, 2, 3}, UtilsPlugin.getFileByteArray(data).Buffer);
        assertEquals("AQID", UtilsPlugin.getFileBase64String(data));
        UtilsPlugin.saveFileByte(new byte[] {4}, folder + "/c.dat");

        String[] names = UtilsPlugin.getFileNames(folder);
        Arrays.sort(names);
        // Sorted because the order of a directory listing is not fixed.
        assertEquals(Arrays.asList(".nomedia", "a.png", "b.dat", "c.dat"), Arrays.asList(names));
        // deleteFile returns 1 when it removed the file and 0 when the file was already gone.
        assertEquals(1, UtilsPlugin.deleteFile(png));
        assertEquals(0, UtilsPlugin.deleteFile(png));
        // b.dat and c.dat match ".dat" and are both removed, giving 2. The .nomedia file stays.
        assertEquals(2, UtilsPlugin.findAndDeleteFile(folder, ".dat"));
        assertEquals(Arrays.asList(".nomedia"), Arrays.asList(UtilsPlugin.getFileNames(folder)));

        // Failures come back as values, not exceptions: "" for a missing file, null for a missing
        // folder and "" for text that is not Base64.
        assertEquals("", UtilsPlugin.getFileBase64String(folder + "/gone.dat"));
        assertNull(UtilsPlugin.getFileNames(folder + "/none"));
        assertEquals("", UtilsPlugin.saveImageBase64("not base64!", folder + "/d.png"));
    }

    @Test
    public void alwaysFinishActivitySettingReadsBackWhatWasSet() {
        // The setting reads 0 on a fresh device.
        assertEquals(0, UtilsPlugin.getAlwaysFinishActivity());
        UtilsPlugin.setAlwaysFinishActivity(1);
        assertEquals(1, UtilsPlugin.getAlwaysFinishActivity());
        // Read straight from Settings.Global, so the value must really have been stored there.
        assertEquals(1, Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0));
    }

    @Test
    public void musicVolumeStaysInRangeAndMutesOnce() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at 5 leaves room to step both up and down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        UtilsPlugin.increaseMusicVolume();
        // A single step moves the volume by one.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.decreaseMusicVolume();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.increaseMusicVolumeByValue(3);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.increaseMusicVolumeByValue(max);
        // Raising by max from 8 stops at max instead of leaving the valid range.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.decreaseMusicVolumeByValue(2);
        assertEquals(max - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.decreaseMusicVolumeByValue(max);
        // Lowering by max from max-2 stops at 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        UtilsPlugin.muteBeep();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        UtilsPlugin.unMuteBeep();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // The stream is muted through AudioManager directly, not through muteBeep.
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        UtilsPlugin.unMuteBeep();
        assertTrue("only a mute of its own is undone", audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void screenAppsAndStore() {
        // Robolectric's keyguard answers an unlocked screen through the callback, which is null here.
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        UtilsPlugin.unLockScreen();
        // Both window flags must be set on the activity, so it shows over the lock screen and
        // wakes the display.
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).getTurnScreenOn());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.game";
        info.activityInfo.name = "com.example.game.MainActivity";
        // Registering a launcher activity for the package is what makes it count as installed.
        // com.example.absent has none.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
        assertTrue(UtilsPlugin.isAppInstalled("com.example.game"));
        assertFalse(UtilsPlugin.isAppInstalled("com.example.absent"));

        UtilsPlugin.openGooglePlayMarket("com.example.game");
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store is opened through the market scheme, with the package id as the query.
        assertEquals("market://details?id=com.example.game", market.getDataString());
        // The intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
