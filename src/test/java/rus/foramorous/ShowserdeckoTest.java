/*
 * Runs showserdecko, the floating-heart overlay service, under Robolectric and checks its window,
 * notification, taps, drag, music, typing and shutdown. startOverlay() starts MainActivity and
 * picks the heart item. startStartedService() then builds the service from the intent that pick
 * recorded and runs create and startCommand. The heart is driven through touch() and tap() on
 * mainlay, and time moves only through frame(), so animation and layout advance in 20 ms steps.
 * The typed text comes from AsyncTask work that store() diverts into ticks, so each tick() runs
 * one queued task and a test can read the text as it grows.
 */
package rus.foramorous;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static rus.foramorous.MainActivityTest.idle;
import static rus.foramorous.MainActivityTest.prefs;
import static rus.foramorous.MainActivityTest.resId;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** The floating heart's jobs, through the service as the settings screen's heart toggle starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShowserdeckoTest {

	/**
	 * This is the settings screen that started the overlay. It is kept so tests can change
	 * settings, or pause it, while the service runs.
	 */
	ActivityController<MainActivity> activity;
	/**
	 * The controller is kept so a test can destroy the service.
	 */
	ServiceController<showserdecko> controller;
	showserdecko service;
	/** The typing's timer tasks, run one at a time by tick(). */
	final List<Runnable> ticks = new ArrayList<>();

	@Before
	public void store() {
		// Every media source reports 60000 ms and no preparation delay, so the player can prepare
		// empty files and raw resources alike.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// AsyncTask executions are appended to ticks instead of running.
		ShadowPausedAsyncTask.overrideExecutor(ticks::add);
		// The shimmer animates for ever: frames run only when the test moves the clock.
		ShadowChoreographer.setPaused(true);
		// Stored image 3 shows as heart4.
		prefs().edit().putString("name1", "Ivan").putString("name2", "Maria").putInt("size1", 30).putInt("size2", 40)
				.putInt("color", 0xFF112233).putString("font", "DejaVuSerif").putInt("image", 3)
				.putString("date", "1|1|2000").commit();
	}

	@After
	public void restore() {
		// Passing null restores the default executor, so later test classes run AsyncTasks
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	void startOverlay() {
		activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Menu item 1 is the heart toggle. Robolectric only records the startService intent, which
		// is why the service is built by hand next.
		MainActivityTest.menu(activity.get(), 1);
		startStartedService();
	}

	void startStartedService() {
		Intent started = shadowOf(activity.get().getApplication()).getNextStartedService();
		// startCommand(0, 1) delivers flags 0 and start id 1. frame() then lays out the new
		// window.
		controller = Robolectric.buildService(showserdecko.class, started).create().startCommand(0, 1);
		service = controller.get();
		frame();
	}

	/** Moves the clock by a frame, so that the overlay window lays out. */
	static void frame() {
		// With the choreographer paused, idleFor advances the clock and runs only the frames and
		// messages due within 20 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	List<View> windows() {
		WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		// These are the views currently added through the WindowManager. Removing the overlay
		// drops mainlay from this list.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Events go straight to mainlay rather than through a window. frame() after each one lets
		// the resulting move or visibility change lay out.
		service.mainlay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		frame();
	}

	/** A tap on the heart at a fraction of its height: above one half opens the menu, below plays. */
	void tap(View heart, float fraction) {
		int[] at = new int[2];
		heart.getLocationOnScreen(at);
		// x is the heart's centre and y lies at the given fraction of its height from the top. A
		// fraction of 0.75 lands in the lower half and 0.25 in the upper.
		int x = at[0] + heart.getWidth() / 2, y = at[1] + (int) (heart.getHeight() * fraction);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void tick() {
		// remove(0) runs the oldest task first and throws if none is queued, which is why the
		// loops below check ticks.isEmpty().
		ticks.remove(0).run();
		frame();
	}

	View view(int id) {
		return service.mainlay.findViewById(id);
	}

	/** Whole years since the stored date, 1 January 2000. */
	static int years() {
		// The stored day is the first of its year, so whole years equal the current year minus the
		// stored year.
		return Integer.parseInt(MainActivityTest.today("yyyy")) - 2000;
	}

	String typed() {
		// tvnames holds the text typed so far.
		return showserdecko.tvnames.getText().toString();
	}

	@Test
	public void startShowsHeartNamesAndNotification() {
		startOverlay();
		assertTrue(windows().contains(service.mainlay));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.mainlay.getLayoutParams();
		// The window opens at x 7 and y 100. The drag test counts its moves from this spot.
		assertEquals(7, params.x);
		assertEquals(100, params.y);
		assertEquals("Ivan", showserdecko.tv1.getText().toString());
		assertEquals("Maria", showserdecko.tv2.getText().toString());
		assertEquals(30f, showserdecko.tv1.getTextSize(), 0.01);
		assertEquals(40f, showserdecko.tv2.getTextSize(), 0.01);
		assertEquals(0xFF112233, showserdecko.tv1.getCurrentTextColor());
		assertEquals("fonts/DejaVuSerif.ttf", MainActivityTest.font(showserdecko.tv2));
		assertEquals(R.drawable.heart4, resId(((ImageView) view(R.id.iv1)).getDrawable()));
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The ticker joins the two names with "+" and ends with "=любовь".
		assertEquals("Ivan+Maria=любовь", notification.tickerText.toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under id 1, the same id the stop test expects to be gone.
		assertNotNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void runningOverlayTakesNewNamesAndColour() {
		startOverlay();
		MainActivity a = activity.get();
		((android.widget.EditText) a.findViewById(R.id.etname1)).setText("Petr");
		assertEquals("Petr", showserdecko.tv1.getText().toString());
		android.app.Dialog d = MainActivityTest.open(a, R.id.butcolor);
		((ColorPicker) d.findViewById(R.id.picker)).setColor(0xFF3366CC);
		d.findViewById(R.id.DialCOLOR).performClick();
		// The colour dialog's choice reaches tv1 in the same way.
		assertEquals(prefs().getInt("color", 0), showserdecko.tv1.getCurrentTextColor());
		assertNotEquals(0xFF112233, showserdecko.tv1.getCurrentTextColor());
	}

	@Test
	public void launchExtraWithNothingStoredShowsDefaultNames() {
		// Clearing storage makes the service fall back to its default names.
		prefs().edit().clear().commit();
		activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("LAUNCH", "YES")).setup();
		startStartedService();
		assertEquals("Он", showserdecko.tv1.getText().toString());
		assertEquals("Он+Она=любовь", shadowOf(service).getLastForegroundNotification().tickerText.toString());
		tap(view(R.id.iv1), 0.75f);
		// Each tick types one character. Eleven ticks give "Он и Она\n в": the names joined by " и
		// ", a line break, then the first two characters of " вместе".
		for (int i = 0; i < 11; i++) tick();
		assertEquals("Он и Она\n в", typed());
	}

	@Test
	public void heartShowsSavedPhotoOnlyWhileItsBoxIsChecked() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), ".HeartForAmorous");
		// The file is named heart.jpg but holds a 50 by 40 PNG. Its decoded width of 50 shows the
		// saved photo is in use.
		assertTrue(dir.mkdirs());
		try (FileOutputStream out = new FileOutputStream(new File(dir, "heart.jpg"))) {
			android.graphics.Bitmap.createBitmap(50, 40, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		prefs().edit().putBoolean("CBpathIMG", true).commit();
		startOverlay();
		ImageView heart = (ImageView) view(R.id.iv1);
		assertEquals(50, ((BitmapDrawable) heart.getDrawable()).getBitmap().getWidth());
		// The photo sits on top of the plain heart background.
		assertEquals(R.drawable.heart, resId(heart.getBackground()));
		((android.widget.CheckBox) activity.get().findViewById(R.id.CBselectImage)).setChecked(false);
		assertEquals(R.drawable.heart4, resId(heart.getDrawable()));
	}

	@Test
	public void lowerHalfPlaysMelodiesInTurnAndTypesTheTime() {
		startOverlay();
		View heart = view(R.id.iv1);
		// These are the three built-in melodies. The first one picked may be any of them, so later
		// checks count forward from it modulo 3.
		List<Integer> melodies = java.util.Arrays.asList(R.raw.coolride, R.raw.fatcaps, R.raw.furelise);
		tap(heart, 0.75f);
		int first = melodies.indexOf(shadowOf(service.mPlay1).getSourceResId());
		assertTrue(first >= 0);
		assertTrue(service.mPlay1.isPlaying());
		// While playing, the names are hidden and sv2, where the time is typed, is shown.
		assertEquals(View.GONE, view(R.id.laynames).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sv2).getVisibility());
		tick();
		assertEquals("I", typed());
		tick();
		assertEquals("Iv", typed());
		// Runs at most 200 ticks, or until nothing is left queued.
		for (int i = 0; i < 200 && !ticks.isEmpty(); i++) tick();
		assertTrue(typed(), typed().startsWith("Ivan и Maria\n вместе\n " + years() + " лет"));
		// A second tap stops playback and brings the names back.
		tap(heart, 0.75f);
		assertEquals(View.VISIBLE, view(R.id.laynames).getVisibility());
		assertEquals(View.GONE, view(R.id.sv2).getVisibility());
		tap(heart, 0.75f);
		// The next tap plays the following melody in turn.
		assertEquals((int) melodies.get((first + 1) % 3), shadowOf(service.mPlay1).getSourceResId());
		// A melody that finishes by itself restores the names, as a stop tap does.
		shadowOf(service.mPlay1).invokeCompletionListener();
		assertEquals(View.VISIBLE, view(R.id.laynames).getVisibility());
		tap(heart, 0.75f);
		assertEquals((int) melodies.get((first + 2) % 3), shadowOf(service.mPlay1).getSourceResId());
		// Stop, then play again: after three melodies the turn wraps round to the first.
		tap(heart, 0.75f);
		tap(heart, 0.75f);
		assertEquals((int) melodies.get(first), shadowOf(service.mPlay1).getSourceResId());
	}

	@Test
	public void musicBoxPlaysTheFoldersFilesInTurn() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		assertTrue(music.mkdirs());
		assertTrue(new File(music, "a.mp3").createNewFile());
		assertTrue(new File(music, "b.mp3").createNewFile());
		prefs().edit().putBoolean("CBpath", true).putString("ETpath", music.getPath()).commit();
		startOverlay();
		View heart = view(R.id.iv1);
		List<DataSource> played = new ArrayList<>();
		// Three play and stop rounds, recording the data source of each.
		for (int i = 0; i < 3; i++) {
			tap(heart, 0.75f);
			played.add(shadowOf(service.mPlay1).getDataSource());
			assertTrue(service.mPlay1.isPlaying());
			tap(heart, 0.75f);
		}
		assertTrue(played.contains(DataSource.toDataSource(music.getPath() + "/a.mp3")));
		assertTrue(played.contains(DataSource.toDataSource(music.getPath() + "/b.mp3")));
		// With two files, the third round repeats the first, so the files alternate whichever one
		// came first.
		assertEquals(played.get(0), played.get(2));
	}

	@Test
	public void autoRefreshShowsTheTimeOnceTypingEnds() {
		prefs().edit().putBoolean("cbauto", true).commit();
		startOverlay();
		tap(view(R.id.iv1), 0.75f);
		// Stops as soon as the layout-3 text, with " \n" after the names, appears, or after 200
		// ticks.
		for (int i = 0; i < 200 && !typed().startsWith("Ivan и Maria \n"); i++) tick();
		assertTrue(typed(), typed().startsWith("Ivan и Maria \n вместе \n" + years() + " лет \n"));
		// Exactly one task stays queued once the time appears.
		assertEquals(1, ticks.size());
	}

	@Test
	public void upperHalfOpensTheMenu() {
		startOverlay();
		tap(view(R.id.iv1), 0.25f);
		// A tap on the upper half starts no player.
		assertNull(service.mPlay1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.listview1);
		// The popup lists four items.
		assertEquals(4, list.getAdapter().getCount());
		// Item 3 closes the popup and opens a dialog.
		list.performItemClick(null, 3, 3);
		assertFalse(popup.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tap(view(R.id.iv1), 0.25f);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		list = popup.getContentView().findViewById(R.id.listview1);
		// Item 1 starts a chooser from the settings activity while that activity is in front.
		list.performItemClick(null, 1, 1);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity.get()).getNextStartedActivity().getAction());
		// With the activity paused and stopped, item 2 should start MainActivity through the
		// application.
		activity.pause().stop();
		tap(view(R.id.iv1), 0.25f);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().<ListView>findViewById(R.id.listview1).performItemClick(null, 2, 2);
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
		tap(view(R.id.iv1), 0.25f);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Item 0 makes the service stop itself.
		popup.getContentView().<ListView>findViewById(R.id.listview1).performItemClick(null, 0, 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void dragMovesFoldsAtLeftEdgeAndUnfolds() {
		startOverlay();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.mainlay.getLayoutParams();
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 150, 230);
		// The move shifts the window by the pointer's offset (50, 30): 7 + 50 = 57 and 100 + 30 =
		// 130.
		assertEquals(57, params.x);
		assertEquals(130, params.y);
		touch(MotionEvent.ACTION_UP, 150, 230);
		assertEquals(View.VISIBLE, view(R.id.mainlayout).getVisibility());
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 45, 200);
		// A new drag from x 100 to x 45 moves the window by -55, so 57 - 55 = 2, near the left
		// edge.
		assertEquals(2, params.x);
		touch(MotionEvent.ACTION_MOVE, 45, 200);
		// A further move while the window sits at x 2 folds it: mainlayout is hidden and the small
		// iv2 is shown.
		assertEquals(View.GONE, view(R.id.mainlayout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.iv2).getVisibility());
		touch(MotionEvent.ACTION_UP, 45, 200);
		// Releasing at the end of a drag does not count as a tap, so no player starts.
		assertNull(service.mPlay1);
		tap(view(R.id.iv2), 0.5f);
		// Tapping the folded iv2 starts playback.
		assertTrue(service.mPlay1.isPlaying());
		touch(MotionEvent.ACTION_DOWN, 10, 200);
		touch(MotionEvent.ACTION_MOVE, 60, 200);
		touch(MotionEvent.ACTION_MOVE, 60, 200);
		// Dragging 50 px right from the edge, followed by one more move, unfolds the heart again.
		assertEquals(View.VISIBLE, view(R.id.mainlayout).getVisibility());
		assertEquals(View.GONE, view(R.id.iv2).getVisibility());
	}

	@Test
	public void screenOffStopsMusicAndTyping() {
		startOverlay();
		tap(view(R.id.iv1), 0.75f);
		tick();
		// A screen-off broadcast, then idle() to deliver it to the service's receiver.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNull(service.mPlay1);
		// showtv.iscanc is set once the typing task is cancelled.
		assertTrue(showtv.iscanc);
		assertEquals(View.VISIBLE, view(R.id.laynames).getVisibility());
		assertEquals(View.GONE, view(R.id.sv2).getVisibility());
	}

	@Test
	public void stopRemovesWindowAndNotification() {
		startOverlay();
		// destroy() runs the service's shutdown path.
		controller.destroy();
		assertFalse(windows().contains(service.mainlay));
		// elka is cleared, so the settings screen should show the overlay as stopped.
		assertFalse(prefs().getBoolean("elka", true));
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(1));
	}
}
