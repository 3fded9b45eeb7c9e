/*
 * Drives MainActivity under Robolectric and checks what the user would see: the status text, the
 * gauge's target value, dialogs, toasts, the shortcut broadcast and the intents the activity
 * starts. Every test builds the activity through launch() or launchLater(), then moves the paused
 * main looper on with idle() or runFor() so that posted work and timed boost steps run. The
 * "PREFS" keys "first" and "isWilling" are written before a launch to choose a path, and read
 * afterwards to check what a dialog stored. The dialog helpers check the title and button labels
 * before clicking, so a renamed button fails the test instead of pressing the wrong one.
 */
package com.branenex.networksignalbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.codeandmagic.android.gauge.GaugeView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String MARKET = "market://details?id=com.branenex.networksignalbooster";

	/**
	 * Robolectric gives each test a fresh application, so these preferences start empty in every
	 * test and no key carries over from another test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("PREFS", 0);

	/**
	 * setup() takes the activity through create, start, resume and becoming visible. The idle()
	 * that follows runs what was posted in the meantime, such as the failed banner load that the
	 * AdView in this build posts to the main looper.
	 */
	private ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/** Launches past the first run, so the boost starts as the banner's load ends. */
	private MainActivity launchLater() {
		// commit() writes synchronously, unlike apply(), so the value is already stored when the
		// activity is built.
		prefs.edit().putBoolean("first", false).commit();
		return launch().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * idleFor moves the looper's clock forward by the given time and runs each task that falls due
	 * on the way, so the timed steps of a boost run without real waiting.
	 */
	private static void runFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String status(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Reads the private targetValue by reflection because this GaugeView offers no getter; the
	 * field holds the last value passed to setTargetValue.
	 */
	private static float gauge(MainActivity activity) throws Exception {
		Field value = GaugeView.class.getDeclaredField("targetValue");
		value.setAccessible(true);
		return value.getFloat(activity.mGaugeView1);
	}

	/**
	 * Asserts that the newest dialog is showing and has the given title, read from the appcompat
	 * alertTitle view, and returns it so its buttons can be pressed.
	 */
	private static AlertDialog dialog(String title) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
		return (AlertDialog) dialog;
	}

	/**
	 * which is a DialogInterface button constant; the idle() after the click runs anything the
	 * click listener posted.
	 */
	private static void press(AlertDialog dialog, int which, String word) {
		assertEquals(word, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * Each call removes and returns the oldest started intent not yet read, or null when none is
	 * left.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void launchShowsTheScreenAndAddsTheBanner() throws Exception {
		// There is no idle() here, so the banner's posted load result has not arrived yet and the
		// status still shows the text set at startup.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Checking Network requirements please be patient.", status(activity));
		assertTrue(activity.findViewById(R.id.button1).isShown());
		assertTrue(activity.findViewById(R.id.link).isShown());
		assertTrue(activity.mGaugeView1.isShown());
		View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
		Field background = bar.getClass().getDeclaredField("mBackground");
		background.setAccessible(true);
		// 0xFF0A9CE0 is an opaque ARGB colour. The action bar container keeps its background in
		// the private mBackground field, which is why reflection reads it.
		assertEquals(0xFF0A9CE0, ((ColorDrawable) background.get(bar)).getColor());
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.layout);
		// The banner has to be the layout's last child.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void firstRunSendsTheShortcutAndThanksStartsTheBoost() {
		MainActivity activity = launch().get();
		// Index 0 is the first broadcast the app sent, and the size check of 1 further down shows
		// that it is also the only one.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Signal Booster", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.app_icon), icon.resourceName);
		// On a first run the boost waits on the dialog, so isRunning stays false until Thanks is
		// pressed.
		assertFalse(activity.isRunning);

		AlertDialog attention = dialog("Attention");
		press(attention, DialogInterface.BUTTON_NEUTRAL, "Thanks !");
		assertFalse(attention.isShowing());
		assertFalse(prefs.getBoolean("first", true));
		assertTrue(activity.isRunning);

		// A later banner load in the same session neither reopens the dialog nor resends the shortcut.
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.layout);
		((AdView) layout.getChildAt(layout.getChildCount() - 1)).loadAd(new AdRequest.Builder().build());
		idle();
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void laterLaunchSkipsTheDialogAndBoostsAtOnce() {
		MainActivity activity = launchLater();
		assertTrue(activity.isRunning);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void boostRestoresWifiAndClimbsTheGaugeToFinished() throws Exception {
		// Wifi is on before the launch, and it has to still be on once the boost has begun.
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		MainActivity activity = launchLater();
		assertTrue(wifi.isWifiEnabled());
		assertEquals("Initializing...", status(activity));
		assertEquals(0f, gauge(activity), 0);

		// The 4050 ms here and the 6000 ms below add up to the 10050 ms that the other tests wait
		// for a whole boost to end.
		runFor(4050);
		assertEquals("Refreshing Network...", status(activity));
		assertEquals(40f, gauge(activity), 0);

		runFor(6000);
		assertEquals("Finished!", status(activity));
		assertEquals(99f, gauge(activity), 0);
		// getMilliseconds gives the length of the last vibrate call, so the finish must vibrate
		// for 300 ms.
		assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		assertFalse(activity.isRunning);
	}

	@Test
	public void boostLeavesWifiOffWhenItWasOff() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		launchLater();
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void boostBelowApi17PutsAirplaneModeBack() {
		MainActivity activity = launch().get();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is final, so ReflectionHelpers is needed to change it. The finally block puts
		// the real value back even if the tap throws, so later tests see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			activity.mGaugeView1.performClick();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// With a default of 1, the assertion passes only if 0 was actually written for
		// AIRPLANE_MODE_ON, not if the setting was never written.
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1));
	}

	@Test
	public void gaugeTapStartsABoostOnlyWhenIdle() {
		// A first launch leaves the boost idle behind the Attention dialog, so the first tap
		// starts a boost and the second finds it already running.
		MainActivity activity = launch().get();
		activity.mGaugeView1.performClick();
		assertEquals("Network Boost started!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isRunning);
		activity.mGaugeView1.performClick();
		assertEquals("Network refresh in progress please wait...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratingPromptRatesOrWaitsForLater() {
		MainActivity activity = launchLater();
		// 10050 ms lets the boost started at launch finish, and the rating dialog then shows
		// because isWilling is still unset.
		runFor(10050);
		press(dialog("Help us out !"), DialogInterface.BUTTON_NEUTRAL, "Later");
		// Later keeps isWilling true, so the next finished boost asks again.
		assertTrue(prefs.getBoolean("isWilling", false));

		// A second boost, started by the tap, has to finish before the prompt comes back.
		activity.mGaugeView1.performClick();
		runFor(10050);
		press(dialog("Help us out !"), DialogInterface.BUTTON_POSITIVE, "Rate 5 stars!");
		assertEquals(MARKET, nextStarted().getDataString());
		assertFalse(prefs.getBoolean("isWilling", true));
	}

	@Test
	public void noRatingPromptOnceTheUserRated() {
		// Rate and Contact both store isWilling as false, so this value stands for a user who has
		// already answered.
		prefs.edit().putBoolean("isWilling", false).commit();
		MainActivity activity = launchLater();
		runFor(10050);
		assertEquals("Finished!", status(activity));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Runs a boost to its end, answers the rating dialog with Not working and returns the
	 * follow-up dialog that this opens.
	 */
	private AlertDialog plea() {
		launchLater();
		runFor(10050);
		press(dialog("Help us out !"), DialogInterface.BUTTON_NEGATIVE, "Not working");
		return dialog("Just a moment!");
	}

	@Test
	public void pleaUninstallAsksToDeleteThePackage() {
		press(plea(), DialogInterface.BUTTON_POSITIVE, "Uninstall");
		Intent delete = nextStarted();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.branenex.networksignalbooster", delete.getDataString());
	}

	@Test
	public void pleaContactMailsAndStopsThePrompt() {
		press(plea(), DialogInterface.BUTTON_NEGATIVE, "Contact me!");
		assertEquals("mailto", nextStarted().getData().getScheme());
		assertFalse(prefs.getBoolean("isWilling", true));
	}

	@Test
	public void pleaKiddingOpensTheStore() {
		press(plea(), DialogInterface.BUTTON_NEUTRAL, "I'm kidding its Working");
		assertEquals(MARKET, nextStarted().getDataString());
	}

	@Test
	public void rateLinkFallsBackToTheWebStore() {
		MainActivity activity = launch().get();
		// With checkActivities on, starting an intent that no activity resolves throws instead of
		// being recorded. Only the web address is registered, so the market link fails and the
		// test expects the browser address in its place.
		shadowOf(app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.branenex.networksignalbooster"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		activity.findViewById(R.id.link).performClick();
		assertEquals(web.getDataString(), nextStarted().getDataString());
		assertFalse(prefs.getBoolean("isWilling", true));
	}

	@Test
	public void exitButtonAndBackKeyCloseTheActivity() {
		MainActivity activity = launch().get();
		activity.findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());

		// A new launch is needed because the first activity is already finishing.
		activity = launch().get();
		// Back counts as pressed only when the up event follows a tracked down event, so both are
		// sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerFollowsTheActivityLifecycle() {
		prefs.edit().putBoolean("first", false).commit();
		ActivityController<MainActivity> controller = launch();
		// The cycle includes a pause and a resume before stop and destroy, so each of these
		// callbacks runs at least once.
		controller.pause().resume().pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
		// The boost that was running ends with the activity: no rating dialog shows on it later.
		runFor(10050);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
