/*
 * Runs a started service that floats a draggable heart over other apps through WindowManager and
 * shows the two names and settings read from SharedPreferences "mysettings". A tap, meaning the
 * finger lifts within 10 px of where it went down, either toggles music or toggles a popup menu,
 * depending on where it lands. Dragging moves the window, and bringing the heart's left edge to
 * screen x 0..5 swaps the full frame for a compact heart image. Music comes from bundled raw
 * melodies cycled by poradok() or from .mp3 files in a chosen folder cycled by poradok(int).
 * Views, settings and flags are static, so updateView() and updTextOnHeart() can be called without
 * an instance, but only after onCreate has assigned them. zader2sek repeats a one-second delay and
 * refreshes the shimmer text while istwosek stays true.
 */
package rus.foramorous;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Most state is static and is overwritten by each onCreate, so the static methods always act on
 * the views of the most recently created instance.
 */
public class showserdecko extends Service {
	View view;
	private WindowManager windowManager;
	LinearLayout mainlay, laynames;
	/**
	 * Main heart image; its screen position and size, read on every touch-up, define the two tap
	 * zones.
	 */
	private static ImageView IWelka;
	/**
	 * Compact heart shown in place of frameLayout while the window is docked at the left edge;
	 * taps anywhere on it toggle music.
	 */
	private static ImageView secondHeartImage;
	static String name1, name2;
	showtv stv;
	MediaPlayer mPlay1;
	/**
	 * Both paths default to the parent of the external storage directory when no preference is
	 * stored, and updateView refreshes them.
	 */
	public static String SD_PATH = "";
	public static String SD_PATH_IMG = "";
	static List<String> list;
	/**
	 * Indexed only as melodies[poradok() - 1], so the 1-based counter maps 1..3 onto 0..2.
	 */
	int[] melodies = { R.raw.coolride, R.raw.fatcaps, R.raw.furelise };
	public static TextView tv1, tv2, tv3;
	static ShimmerTextView tvnames;
	/**
	 * Shared cursor into the mp3 list, advanced by poradok(int).
	 */
	public static int songNumber = 0;
	Shimmer shimmer;
	/**
	 * ispath selects the mp3 folder instead of bundled melodies, and ispathIMG selects a custom
	 * image file instead of a preset.
	 */
	public static boolean ispath, ispathIMG;
	/**
	 * Keeps the zader2sek chain alive; updTextOnHeart sets it, and a cancelled task's onCancelled
	 * clears it.
	 */
	private static boolean istwosek;
	/**
	 * True while music is playing; the tap handlers, the completion listener and the screen-off
	 * receiver all flip it back to false.
	 */
	private static boolean isplay;
	FrameLayout frameLayout;
	LinearLayout secondLayout;
	Animation fade_in, fade_out;
	private static boolean isZader;
	BroadcastReceiver receiver;
	static int pos;
	static Context ctx;
	Animation slidedown1;
	PopupWindow popupWindow;
	/**
	 * Cleared by the popup's dismiss listener as well as by the tap that dismisses it, so outside
	 * taps keep it accurate.
	 */
	boolean isshowpopup;
	private static final String TITLE = "title";
	private static final String ICON = "icon";
	/**
	 * Menu rows in insertion order; onItemClick treats position 0..3 as close, share, settings,
	 * about, matching the addItem order in onCreate.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Refreshed from whichever heart image is visible before each tap test.
	 */
	int heartWidth, heartHeight;
	int durMplay;
	/**
	 * Same id for startForeground and for the cancel in onDestroy.
	 */
	private static int NOTIFICATION_ID = 1;
	NotificationManager notificationManager;
	public static int notifIMG = R.drawable.notif;

	public static final String APP_PREFERENCES = "mysettings";
	public static final String APP_PREFERENCES_name1 = "name1";
	public static final String APP_PREFERENCES_size1 = "size1";
	public static final String APP_PREFERENCES_name2 = "name2";
	public static final String APP_PREFERENCES_size2 = "size2";
	public static final String APP_PREFERENCES_Date = "date";
	public static final String APP_PREFERENCES_FONT = "font";
	public static final String APP_PREFERENCES_Color = "color";
	public static final String APP_PREFERENCES_Image = "image";
	public static final String APP_PREFERENCES_CBpath = "CBpath";
	public static final String APP_PREFERENCES_ETpath = "ETpath";
	public static final String APP_PREFERENCES_CBpathIMG = "CBpathIMG";
	public static final String APP_PREFERENCES_ETpathIMG = "ETpathIMG";
	public static final String APP_PREFERENCES_elka = "elka";
	static SharedPreferences mSettings;
	/**
	 * The one task the code keeps a reference to; every replacement first cancels the previous
	 * one.
	 */
	static zader2sek	Twosek;
	static AssetManager assets;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Unboxes the view's tag, so a view with no tag throws NullPointerException.
	 */
	private int getDrawableId(ImageView iv) {
		return (Integer) iv.getTag();
	}

	/**
	 * Leaves foreground state but keeps the notification; onDestroy cancels it by NOTIFICATION_ID.
	 */
	void stopserv() {
		stopForeground(false);
	}

	/**
	 * Applies every stored preference to the static views and rescans the song folder. It needs
	 * mSettings, assets, the views and MainActivity.ctx to be set first, as onCreate does before
	 * calling it.
	 */
	public static void updateView() {
		if (mSettings.contains(APP_PREFERENCES_ETpathIMG)) {
			SD_PATH_IMG = mSettings.getString(APP_PREFERENCES_ETpathIMG,
					Environment.getExternalStorageDirectory().getParent());
		} else {
			SD_PATH_IMG = Environment.getExternalStorageDirectory().getParent();
		}
		if (mSettings.contains(APP_PREFERENCES_CBpathIMG)) {
			ispathIMG = mSettings.getBoolean(APP_PREFERENCES_CBpathIMG, false);
		} else {
			ispathIMG = false;
		}
		if (mSettings.contains(APP_PREFERENCES_CBpath)) {
			ispath = mSettings.getBoolean(APP_PREFERENCES_CBpath, false);
		} else {
			ispath = false;
		}
		// Preset mode: the stored index (default 0) picks a drawable from MainActivity.mImageIds
		// for both hearts.
		if (!ispathIMG) {
			if (mSettings.contains(APP_PREFERENCES_Image)) {
				IWelka.setImageResource(MainActivity.mImageIds[mSettings.getInt(
						APP_PREFERENCES_Image, 0)]);
				pos = mSettings.getInt(APP_PREFERENCES_Image, 1);
				secondHeartImage
						.setImageResource(MainActivity.mImageIds[mSettings
								.getInt(APP_PREFERENCES_Image, 0)]);
			} else {
				IWelka.setImageResource(R.drawable.heart1);
				secondHeartImage.setImageResource(R.drawable.heart1);
				pos = 1;
			}
			// The background is fully transparent behind the preset image.
			IWelka.setBackgroundColor(Color.TRANSPARENT);
			secondHeartImage.setBackgroundColor(Color.TRANSPARENT);
			secondHeartImage.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			// Custom mode reads a fixed file under external storage rather than SD_PATH_IMG,
			// decodes it at full size, and falls back to the preset index if the file is absent.
			// Both images get the heart background, and the compact one is stretched with FIT_XY.
			File fileIMG = new File(Environment.getExternalStorageDirectory()
					.toString() + "/.HeartForAmorous/heart.jpg");
			if (fileIMG.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(fileIMG
						.getAbsolutePath());
				secondHeartImage.setImageBitmap(bmp);
				IWelka.setImageBitmap(bmp);
			} else {
				IWelka.setImageResource(MainActivity.mImageIds[mSettings.getInt(
						APP_PREFERENCES_Image, 0)]);
				secondHeartImage
						.setImageResource(MainActivity.mImageIds[mSettings
								.getInt(APP_PREFERENCES_Image, 0)]);
			}
			secondHeartImage.setBackgroundResource(R.drawable.heart);
			secondHeartImage.setScaleType(ScaleType.FIT_XY);
			IWelka.setBackgroundResource(R.drawable.heart);
		}
		// The font is stored without extension; "BadScript-Regular" becomes
		// "fonts/BadScript-Regular.ttf". createFromAsset throws if no such asset exists.
		if (mSettings.contains(APP_PREFERENCES_FONT)) {
			tv1.setTypeface(Typeface.createFromAsset(assets, "fonts/"
					+ mSettings.getString(APP_PREFERENCES_FONT,
							"BadScript-Regular") + ".ttf"));
			tv2.setTypeface(Typeface.createFromAsset(assets, "fonts/"
					+ mSettings.getString(APP_PREFERENCES_FONT,
							"BadScript-Regular") + ".ttf"));
		} else {
			tv1.setTypeface(Typeface.createFromAsset(assets,
					"fonts/BadScript-Regular.ttf"));
			tv2.setTypeface(Typeface.createFromAsset(assets,
					"fonts/BadScript-Regular.ttf"));
		}
		// One stored color is applied to the two names and the plus sign alike.
		if (mSettings.contains(APP_PREFERENCES_Color)) {
			tv1.setTextColor(mSettings.getInt(APP_PREFERENCES_Color,
					Color.WHITE));
			tv2.setTextColor(mSettings.getInt(APP_PREFERENCES_Color,
					Color.WHITE));
			tv3.setTextColor(mSettings.getInt(APP_PREFERENCES_Color,
					Color.WHITE));
		} else {
			tv1.setTextColor(Color.WHITE);
			tv2.setTextColor(Color.WHITE);
			tv3.setTextColor(Color.WHITE);
		}

		// A name and its size are used only when both keys exist; otherwise the size is 20 (sp,
		// the unit setTextSize(float) uses) and the default string is shown.
		if (mSettings.contains(APP_PREFERENCES_size1)
				&& mSettings.contains(APP_PREFERENCES_name1)) {
			name1 = mSettings.getString(APP_PREFERENCES_name1,
					MainActivity.ctx.getString(R.string.main_name1));
			int sz1 = mSettings.getInt(APP_PREFERENCES_size1, 20);
			tv1.setTextSize(sz1);
			tv1.setText(name1);
		} else {
			tv1.setTextSize(20);
			name1 = MainActivity.ctx.getString(R.string.main_name1);
			tv1.setText(name1);
		}

		// SD_PATH has to be set before the searchForSongs call at the end of this method, which
		// scans it.
		if (mSettings.contains(APP_PREFERENCES_ETpath)) {
			SD_PATH = mSettings.getString(APP_PREFERENCES_ETpath, Environment
					.getExternalStorageDirectory().getParent());
		} else {
			SD_PATH = Environment.getExternalStorageDirectory().getParent();
		}

		if (mSettings.contains(APP_PREFERENCES_size2)
				&& mSettings.contains(APP_PREFERENCES_name2)) {
			name2 = mSettings.getString(APP_PREFERENCES_name2,
					MainActivity.ctx.getString(R.string.main_name2));
			int sz2 = mSettings.getInt(APP_PREFERENCES_size2, 20);
			tv2.setTextSize(sz2);
			tv2.setText(name2);
		} else {
			tv2.setTextSize(20);
			name2 = MainActivity.ctx.getString(R.string.main_name2);
			tv2.setText(name2);
		}
		searchForSongs();
	}

	/**
	 * Title text is name1 + "+" + name2 + "=" + the showserd_lov string, so the names must already
	 * be loaded by updateView. CLEAR_TOP with SINGLE_TOP makes a tap reuse a MainActivity already
	 * on top instead of stacking another.
	 */
	Notification sendNotif() {
		Notification notif = new Notification(notifIMG, name1 + "+" + name2
				+ "=" + MainActivity.ctx.getString(R.string.showserd_lov),
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notif.setLatestEventInfo(this, name1 + "+" + name2 + "="
				+ MainActivity.ctx.getString(R.string.showserd_lov),
				MainActivity.ctx.getString(R.string.showserd_openapp),
				contentIntent);
		return notif;

	}

	/**
	 * Rebuilds list with files ending in ".mp3" directly inside SD_PATH, as SD_PATH + "/" + name.
	 * If the folder is missing or unreadable, listFiles returns null, the exception is swallowed
	 * and the list stays empty.
	 */
	public static void searchForSongs() {
		list = new ArrayList<String>();
		File f = new File(SD_PATH);
		try {
			list.clear();
			if (f.listFiles(new Mp3Filter()).length > 0) {

				for (File file : f.listFiles(new Mp3Filter())) {
					list.add(SD_PATH + "/" + file.getName());
				}
				return;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Cycles through 0..kolvo-1 using the shared counter songNumber. With kolvo = 3 calls return
	 * 0, 1, 2, then 0 again. If the list shrinks so that songNumber is already at or past kolvo,
	 * the counter restarts and the next index is 0.
	 */
	public int poradok(int kolvo) { // размер списка
		if (songNumber < kolvo)
			songNumber++;
		else
			songNumber = 1;
		return songNumber - 1;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		istwosek = false;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		ctx = getApplicationContext();
		addItem(MainActivity.ctx.getString(R.string.showserd_closapp),
				R.drawable.delete);
		addItem(MainActivity.ctx.getString(R.string.main_menu_share),
				R.drawable.share);
		addItem(MainActivity.ctx.getString(R.string.showserd_sett),
				R.drawable.settings);
		addItem(MainActivity.ctx.getString(R.string.main_menu_about),
				R.drawable.info);

		isshowpopup = false;
		// Grows from nothing to full size over 200 ms, pivoting at a point 10% in from the view's
		// top-left corner.
		slidedown1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
				.1f, Animation.RELATIVE_TO_SELF, .1f);
		slidedown1.setDuration(200);
		slidedown1.setInterpolator(this,
				android.R.anim.accelerate_decelerate_interpolator);

		isplay = false;
		isZader = false;
		// On screen off, stops the text chain, releases and nulls the player, and returns to the
		// names panel, as the stop tap does.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					if(Twosek!=null)
						Twosek.cancel(true);
					try {
						if (mPlay1 != null) {
							mPlay1.reset();
							mPlay1.release();
							mPlay1 = null;
						}

						if (shimmer != null) {
							if (shimmer.isAnimating())
								shimmer.cancel();
						}
						new countday(showserdecko.this);
						secondLayout.startAnimation(fade_out);
						secondLayout.setVisibility(View.GONE);
						stv.stopgimn();
						showtv.iscanc = true;
						laynames.startAnimation(fade_in);
						laynames.setVisibility(View.VISIBLE);
						isplay = false;
					} catch (Exception e) {
					}
				}

			}
		};
		IntentFilter screenStateFilter = new IntentFilter(
				Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, screenStateFilter);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.widgets, null, true);
		IWelka = (ImageView) view.findViewById(R.id.iv1);
		secondHeartImage = (ImageView) view.findViewById(R.id.iv2);
		mainlay = (LinearLayout) view.findViewById(R.id.mainlay);
		laynames = (LinearLayout) view.findViewById(R.id.laynames);
		secondLayout = (LinearLayout) view.findViewById(R.id.sv2);
		shimmer = new Shimmer();
		shimmer.setDuration(3000);
		tvnames = (ShimmerTextView) view.findViewById(R.id.detaildate);
		tvnames.setReflectionColor(Color.MAGENTA);
		secondLayout.setVisibility(View.GONE);
		laynames.setVisibility(View.VISIBLE);
		frameLayout = (FrameLayout) view.findViewById(R.id.mainlayout);
		fade_in = AnimationUtils.loadAnimation(getApplicationContext(),
				android.R.anim.fade_in);
		fade_out = AnimationUtils.loadAnimation(getApplicationContext(),
				android.R.anim.fade_out);
		tv1 = (TextView) view.findViewById(R.id.detailname1);
		tv2 = (TextView) view.findViewById(R.id.detailname2);
		tv3 = (TextView) view.findViewById(R.id.detailplus);
		// Must be assigned before updateView, which reads it unconditionally.
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		assets = getAssets();
		updateView();
		// Starts undocked: the compact heart is hidden and the full frame pops in with slidedown1.
		secondHeartImage.setVisibility(View.GONE);
		frameLayout.setVisibility(View.GONE);
		frameLayout.startAnimation(slidedown1);
		frameLayout.setVisibility(View.VISIBLE);

		// An overlay window that never takes focus, so other apps keep key input. Top-left gravity
		// makes x and y offsets from the screen corner, starting at (7, 100).
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = 7;
		params.y = 100;
		windowManager.addView(mainlay, params);

		try {
			mainlay.setOnTouchListener(new OnTouchListener() {
				private WindowManager.LayoutParams paramsF = params;
				private int initialX;
				private int initialY;
				private float initialTouchX;
				private float initialTouchY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// ACTION_DOWN stores the window position and raw finger point that both the
					// drag and the tap test measure from.
					int[] location1 = new int[2];
					int[] location;
					int touchX, touchY;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						countach = 1;
						initialX = paramsF.x;
						initialY = paramsF.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						// Example of the tap test: down at (200, 300) and up at (208, 295) is a
						// tap, while up at (215, 300) is only a drag because x moved more than 10.
						if (frameLayout.getVisibility() == View.VISIBLE) {
							touchX = (int) event.getRawX();
							touchY = (int) event.getRawY();
							location1 = new int[2];
							IWelka.getLocationOnScreen(location1);
							heartWidth = IWelka.getWidth();
							heartHeight = IWelka.getHeight();
							// нажатие без перетаскивания: нижняя половина сердца
							// включает музыку, верхняя открывает меню
							if (touchX >= initialTouchX - 10
									&& touchX <= initialTouchX + 10
									&& touchY >= initialTouchY - 10
									&& touchY <= initialTouchY + 10) {
								// Lower half is top + h/2 through top + h. With the heart at top
								// 150 and height 120, y 210..270 toggles music, and y 151..209
								// (strict bounds) opens the menu.
								if (touchX >= location1[0]
										&& touchX <= location1[0] + heartWidth
										&& touchY >= location1[1] + heartHeight
												/ 2
										&& touchY <= location1[1] + heartHeight) {
									// A fresh showtv replaces stv on every tap, so the stop branch
									// calls stopgimn on this new instance.
									stv = new showtv(showserdecko.this, tvnames);
									if (!isplay) {
										playSound();
										new countday(showserdecko.this);
										secondLayout.startAnimation(fade_in);
										secondLayout.setVisibility(View.VISIBLE);
										laynames.startAnimation(fade_out);
										laynames.setVisibility(View.GONE);
										tvnames.setText("");
										tvnames.setTextColor(tv1.getTextColors());
										if(Twosek!=null)
										Twosek.cancel(true);
										shimmer.start(tvnames);
										stv.initGimn();
										stv.startTV(1, -1);
										isplay = true;
									} else {
										if (shimmer != null) {
											if (shimmer.isAnimating()) {
												shimmer.cancel();
												if(Twosek!=null)
													Twosek.cancel(true);
											}
										}
										tvnames.setText("");
										try {
											mPlay1.stop();
											mPlay1.release();
											new countday(showserdecko.this);
											secondLayout
													.startAnimation(fade_out);
											secondLayout
													.setVisibility(View.GONE);
											stv.stopgimn();
											showtv.iscanc=true;
											laynames.startAnimation(fade_in);
											laynames.setVisibility(View.VISIBLE);
											isplay = false;
										} catch (Exception e) {
										}
									}
								} else if (touchX >= location1[0]
										&& touchX <= location1[0] + heartWidth
										&& touchY < location1[1] + heartHeight / 2
										&& touchY > location1[1]) {
									// The y offset -h + h/5 (e.g. -96 for h = 120) lifts the
									// drop-down so it overlaps the heart instead of appearing
									// below it.
									if (!isshowpopup) { // если окно не показывается, отображаем
										showListMenu(
												IWelka,
												0,
												-heartHeight + heartHeight / 5);
									} else { // если окно показывается, закрываем
										popupWindow.dismiss();
										isshowpopup = false;
									}
									new countday(showserdecko.this);
								}
							}
						} else {
							// Docked mode has no menu zone; the whole compact heart acts as the
							// music toggle.
							touchX = (int) event.getRawX();
							touchY = (int) event.getRawY();
							location1 = new int[2];
							secondHeartImage.getLocationOnScreen(location1);
							heartWidth = secondHeartImage.getWidth();
							heartHeight = secondHeartImage.getHeight();

							if (touchX >= initialTouchX - 10
									&& touchX <= initialTouchX + 10
									&& touchY >= initialTouchY - 10
									&& touchY <= initialTouchY + 10) {
								if (touchX >= location1[0]
										&& touchX <= location1[0] + heartWidth
										&& touchY >= location1[1]
										&& touchY <= location1[1] + heartHeight) {
									stv = new showtv(showserdecko.this, tvnames);
									if (!isplay) {
										playSound();
										new countday(showserdecko.this);
										secondLayout.startAnimation(fade_in);
										secondLayout.setVisibility(View.VISIBLE);
										laynames.startAnimation(fade_out);
										laynames.setVisibility(View.GONE);
										tvnames.setTextColor(tv1
												.getTextColors());
										if(Twosek!=null)
											Twosek.cancel(true);
										shimmer.start(tvnames);
										stv.initGimn();
										stv.startTV(1, -1);
										isplay = true;
									} else {
										if (shimmer != null) {
											if (shimmer.isAnimating())
												shimmer.cancel();
										}
										try {
											mPlay1.stop();
											mPlay1.release();
											new countday(showserdecko.this);
											secondLayout
													.startAnimation(fade_out);
											secondLayout
													.setVisibility(View.GONE);
											stv.stopgimn();
											if(Twosek!=null)
												Twosek.cancel(true);
											showtv.iscanc=true;
											laynames.startAnimation(fade_in);
											laynames.setVisibility(View.VISIBLE);
											isplay = false;
										} catch (Exception e) {
										}
									}
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// The dock test uses the heart's position from before this move is
						// applied, so a swap shows up on the following move event.
						location = new int[2];
						IWelka.getLocationOnScreen(location);

						if (location[0] >= 0 && location[0] <= 5) {
							if (secondHeartImage.getVisibility() == View.GONE) {
								frameLayout.setVisibility(View.GONE);
								secondHeartImage
										.startAnimation(slidedown1);
								secondHeartImage.setVisibility(View.VISIBLE);
							}
						} else {
							if (frameLayout.getVisibility() == View.GONE) {
								secondHeartImage.setVisibility(View.GONE);
								frameLayout
										.startAnimation(slidedown1);
								frameLayout.setVisibility(View.VISIBLE);
							}
							heartWidth = IWelka.getWidth();
							heartHeight = IWelka.getHeight();
						}
						
						// New position is the start position plus finger displacement; initialX 7
						// with the finger going from 100 to 160 gives x = 67.
						paramsF.x = initialX
								+ (int) (event.getRawX() - initialTouchX);
						paramsF.y = initialY
								+ (int) (event.getRawY() - initialTouchY);

						windowManager.updateViewLayout(mainlay, paramsF);
						break;
					}
					return false;
				}
			});
		} catch (Exception e) {
		}

	}

	/**
	 * Measures each row unconstrained and returns the largest width, or 0 for an empty adapter.
	 * One row view is recycled through getView, and fakeParent supplies a parent for inflation.
	 */
	private static int getWidestView(Context context, Adapter adapter) {
		int maxWidth = 0;
		View view = null;
		FrameLayout fakeParent = new FrameLayout(context);
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {

			view = adapter.getView(i, view, fakeParent);
			view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int width = view.getMeasuredWidth();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}

	private void addItem(String title, int iconResourceId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(TITLE, title);
		map.put(ICON, iconResourceId);
		data.add(map);
	}

	/**
	 * Builds a new popup on every call and makes the list 5% wider than its widest row, so a 200
	 * px row gives 210 px.
	 */
	private void showListMenu(final View anchor, int x, int y) {
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradbut));

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popuplay, null);

		final ListView lv = (ListView) view.findViewById(R.id.listview1);
		ListAdapter adapter = new SimpleAdapter(this, data, R.layout.listlay,
				new String[] { TITLE, ICON }, new int[] { R.id.text1,
						R.id.icon1 });
		lv.setAdapter(adapter);
		lv.getLayoutParams().width = (int) (getWidestView(lv.getContext(),
				lv.getAdapter()) * 1.05);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i;
				// Close stops foreground and then the service. Share and about set a MainActivity
				// flag, then either launch MainActivity when it is not running or call its static
				// helper directly. Settings relies on the shared tail below, which opens
				// MainActivity only if it is not running.
				switch (position) {
				case 0:
					stopserv();
					stopSelf();
					popupWindow.dismiss();
					return;
				case 1:
					MainActivity.issharedialt = true;
					if (!MainActivity.activityisrun) {
						i = new Intent(getApplicationContext(),
								MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
					else
						MainActivity.sharetext(MainActivity.ctx);
					break;
				case 2:
					break;
				case 3:
					MainActivity.isshowdialabout = true;
					if (!MainActivity.activityisrun) {
						i = new Intent(getApplicationContext(),
								MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						popupWindow.dismiss();
						return;
					}
					MainActivity.aboutdialog(MainActivity.ctx);
					popupWindow.dismiss();
					return;
				default:
					popupWindow.dismiss();
					return;
				}
				if (!MainActivity.activityisrun) {
					i = new Intent(getApplicationContext(), MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				popupWindow.dismiss();

			}
		});
		// With focus and a background drawable, a touch outside dismisses the popup, and the
		// dismiss listener then resets isshowpopup.
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(anchor, x, y);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isshowpopup = false;
			}
		});
		isshowpopup = true;
	}

	/**
	 * Tears down in sequence: removes the overlay, unregisters the receiver, and stops the player,
	 * with any failure there ignored. It then stores elka=false, refreshes the activity menu when
	 * MainActivity.ctx is a SherlockActivity, cancels the notification and stops the text chain.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mainlay != null)
			windowManager.removeView(mainlay);
		try {
			unregisterReceiver(receiver);
			mPlay1.stop();
			mPlay1.release();
		} catch (Exception e) {
		}
		SharedPreferences.Editor ed = mSettings.edit();
		ed.putBoolean(APP_PREFERENCES_elka, false);
		// apply() is used above GINGERBREAD; otherwise commit() writes synchronously.
		if (MainActivity.currentapiVersion > Build.VERSION_CODES.GINGERBREAD)
			ed.apply();
		else
			ed.commit();
		try {
			((SherlockActivity) MainActivity.ctx).invalidateOptionsMenu();
		} catch (Exception e) {
			/* activity is not running */
		}
		/* отменяем уведомления */
		notificationManager.cancel(NOTIFICATION_ID);
		if(Twosek!=null)
			Twosek.cancel(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command re-posts the foreground notification, so it shows the names as they
		// are at that moment.
		startForeground(NOTIFICATION_ID, sendNotif());
		// If the process is killed, the system does not recreate the service until something
		// starts it again.
		return START_NOT_STICKY;
	}

	/**
	 * The match is case-sensitive, so a file ending in ".MP3" is skipped.
	 */
	public static class Mp3Filter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return (name.endsWith(".mp3"));
		}
	}

	/**
	 * Picks a source: a bundled melody when ispath is false or the list is empty, otherwise the
	 * next list entry. An IOException while preparing the file falls back to a bundled melody.
	 * Both counters advance only when their own source is chosen.
	 */
	private void playSound() {
		if (!ispath) {
			mPlay1 = MediaPlayer.create(getApplicationContext(), melodies[poradok()-1]);
			mPlay1.start();
		} else {
			if (list.size() > 0) {
				mPlay1 = new MediaPlayer();
				try {
					int d = poradok(list.size());
					mPlay1.setDataSource(list.get(d));
					mPlay1.prepare();
					mPlay1.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					mPlay1 = MediaPlayer.create(getApplicationContext(),
							melodies[poradok()-1]);
					mPlay1.start();
				}
			 } 
				else {
					mPlay1 = MediaPlayer.create(getApplicationContext(),
							melodies[poradok()-1]);
					mPlay1.start();
			}
		}

		// On completion the player is released and the UI goes through the same reset as a stop
		// tap, including isplay = false.
		try {
			durMplay = mPlay1.getDuration();
			mPlay1.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					secondLayout.startAnimation(fade_out);
					secondLayout.setVisibility(View.GONE);
					laynames.startAnimation(fade_in);
					if(Twosek!=null)
						Twosek.cancel(true);
					laynames.setVisibility(View.VISIBLE);
					if (shimmer != null) {
						if (shimmer.isAnimating())
							shimmer.cancel();
					}
					stv.stopgimn();
					showtv.iscanc=true;
					isplay = false;
				}
			});
		} catch (Exception e) {

		}
	}

	int countach = 0;

	/**
	 * Cycles melodyNumber through 1..melodies.length rather than from 0, so every caller subtracts
	 * 1 before indexing melodies.
	 */
	public int poradok() {
		// With three melodies successive calls return 1, 2, 3, 1.
		if (melodyNumber < melodies.length)
			melodyNumber++;
		else
			melodyNumber = 1;
		return melodyNumber;
	}

	/**
	 * Static, so the melody rotation carries over to the next service instance in the same
	 * process.
	 */
	public static int melodyNumber = 0;

	/**
	 * Sets the flag first and then replaces any running chain with a fresh task.
	 */
	public static void updTextOnHeart() {
		istwosek = true;
		if(Twosek!=null)
			Twosek.cancel(true);
		Twosek=new zader2sek();
		Twosek.execute((Void[]) null);
	}
	
//===========задержка повторного обновления текста на сердце
	static class zader2sek extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("tagzaderzka", "start zader");
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d("tagzaderzka", "canceled zader");
			istwosek = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Cancellation is checked only on entry; cancel(true) during the sleep interrupts it,
			// and onCancelled then runs in place of onPostExecute, clearing istwosek.
			if (isCancelled()) {
				istwosek = false;
			} else {
				try {
					TimeUnit.MILLISECONDS.sleep(1000);
				} catch (java.lang.InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			new countday(MainActivity.ctx);
			tvnames.setText(countday.main(3).trim());
			if(Twosek!=null)
				Twosek.cancel(true);
			// Chaining a new task here makes the refresh repeat about once per second until the
			// flag is cleared.
			if(istwosek)
				{
				Twosek= new zader2sek();
				Twosek.execute((Void[]) null);
				}
					
		}
	}

}
