/*
 * Drives MainActivity under Robolectric and checks what each control does to the "mysettings"
 * preferences and to the screen. Each test seeds preferences, starts the activity through start(),
 * then clicks controls, opens dialogs with open() or menu items with menu(). It then reads back
 * preferences, views, toasts, dialogs and started intents through Robolectric shadows. The helpers
 * are static so that ShowserdeckoTest and CountdayTest reuse them, and prefs() is the store both
 * the activity and the overlay service are expected to read. startWithoutSettingsShowsDefaults
 * relies on each test starting with empty preferences.
 */
package rus.foramorous;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.*;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen's jobs, through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static SharedPreferences prefs() {
		// This uses the same file name and mode the app is expected to use. Going through the
		// application context lets a test seed values before the activity exists.
		return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
	}

	static MainActivity start(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so views and listeners are
		// ready when this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static MainActivity start() {
		// This is a launcher intent without the LAUNCH extra, so starting the activity should not
		// by itself start the overlay.
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static void idle() {
		// Runs the messages posted to the main looper now; Robolectric's paused looper otherwise
		// leaves them queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a menu item as the action bar does, through the window's options panel. */
	static void menu(Activity activity, int id) {
		// Acting through the options panel with the item id reaches the activity's menu handling
		// as an action-bar tap would. idle() then runs anything that handling posted.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		idle();
	}

	/** Presses a control of the screen and returns the dialog that it shows. */
	static Dialog open(Activity activity, int control) {
		activity.findViewById(control).performClick();
		// This returns the latest dialog Robolectric has recorded, so a control that shows no
		// dialog yields an earlier one or null.
		return ShadowDialog.getLatestDialog();
	}

	static int resId(Drawable drawable) {
		// This is the resource id the drawable was loaded from, so tests can compare images by
		// their R.drawable id.
		return shadowOf(drawable).getCreatedFromResId();
	}

	static String font(TextView view) {
		// The shadow typeface's family name is the asset path it was created from, for example
		// "fonts/DejaVuSerif.ttf".
		return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
	}

	static String today(String pattern) {
		// Formats the current date with the default locale and time zone, as the screen's own date
		// text is expected to.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	@Test
	public void startShowsStoredSettings() {
		// The date is stored as month|day|year. Below, month 3 and day 8 swap places and gain
		// leading zeros in the dotted button text.
		prefs().edit().putString("name1", "Ivan").putString("name2", "Maria").putInt("size1", 30).putInt("size2", 40)
				.putInt("color", 0xFF112233).putString("date", "3|8|2020").putInt("image", 2).putString("font", "DejaVuSerif")
				.putBoolean("CBpath", true).putBoolean("CBpathIMG", false).putBoolean("cbauto", true).putBoolean("elka", false).commit();
		MainActivity a = start();
		EditText et1 = (EditText) a.findViewById(R.id.etname1), et2 = (EditText) a.findViewById(R.id.etname2);
		assertEquals("Ivan", et1.getText().toString());
		assertEquals("Maria", et2.getText().toString());
		assertEquals(30f, et1.getTextSize(), 0.01);
		assertEquals(40f, et2.getTextSize(), 0.01);
		assertEquals("fonts/DejaVuSerif.ttf", font(et1));
		assertEquals("fonts/DejaVuSerif.ttf", font((TextView) a.findViewById(R.id.butfont)));
		// The colour swatch's ColorDrawable background should carry the stored colour exactly.
		assertEquals(0xFF112233, ((ColorDrawable) a.findViewById(R.id.butcolortext).getBackground()).getColor());
		assertEquals("08.03.2020", ((TextView) a.findViewById(R.id.butdatetext)).getText().toString());
		// Stored image index 2 shows heart3, so index n maps to heart(n+1).
		assertEquals(R.drawable.heart3, resId(((ImageView) a.findViewById(R.id.butimageimg)).getDrawable()));
		assertTrue(((CheckBox) a.findViewById(R.id.CBselectPath)).isChecked());
		// Each path button is enabled only while its box is checked: CBpath true enables butpath,
		// and CBpathIMG false disables butpathIMG.
		assertTrue(a.findViewById(R.id.butpath).isEnabled());
		assertFalse(((CheckBox) a.findViewById(R.id.CBselectImage)).isChecked());
		assertFalse(a.findViewById(R.id.butpathIMG).isEnabled());
		assertTrue(((CheckBox) a.findViewById(R.id.CBauto)).isChecked());
		// action_bar_container is looked up in the platform's id namespace. Its private
		// mBackground field holds the drawable and is read by reflection.
		View bar = a.getWindow().getDecorView().findViewById(a.getResources().getIdentifier("action_bar_container", "id", "android"));
		assertEquals(R.drawable.gradbut1, resId(ReflectionHelpers.getField(bar, "mBackground")));
		// After an options-panel action with id 0, the heart item reads Сердце with the sser icon,
		// since elka is stored as false.
		menu(a, 0);
		assertEquals("Сердце", a.MIelka.getTitle());
		assertEquals(R.drawable.sser, resId(a.MIelka.getIcon()));
	}

	@Test
	public void startWithoutSettingsShowsDefaults() {
		MainActivity a = start();
		EditText et1 = (EditText) a.findViewById(R.id.etname1);
		// With nothing stored, the names default to Он and Она, the size to 20, the font to
		// BadScript-Regular and the colour to opaque white.
		assertEquals("Он", et1.getText().toString());
		assertEquals("Она", ((EditText) a.findViewById(R.id.etname2)).getText().toString());
		assertEquals(20f, et1.getTextSize(), 0.01);
		assertEquals("fonts/BadScript-Regular.ttf", font(et1));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) a.findViewById(R.id.butcolortext).getBackground()).getColor());
		// With no stored date, the button shows today's date.
		assertEquals(today("dd.MM.yyyy"), ((TextView) a.findViewById(R.id.butdatetext)).getText().toString());
		assertEquals(R.drawable.heart1, resId(((ImageView) a.findViewById(R.id.butimageimg)).getDrawable()));
		assertFalse(a.findViewById(R.id.butpath).isEnabled());
		// No service is started, because a plain launch without elka set should not show the
		// overlay.
		assertNull(shadowOf(a).getNextStartedService());
	}

	@Test
	public void typingSavesBothNames() {
		MainActivity a = start();
		((EditText) a.findViewById(R.id.etname1)).setText("Ivan");
		// Changing one name saves both fields. name2 therefore gets the field's default Она even
		// though only etname1 changed.
		assertEquals("Ivan", prefs().getString("name1", null));
		assertEquals("Она", prefs().getString("name2", null));
		((EditText) a.findViewById(R.id.etname2)).append("s");
		// append goes through the same text listener as setText, so partial edits are saved as
		// well.
		assertEquals("Онаs", prefs().getString("name2", null));
	}

	@Test
	public void sizeButtonsStepWithinTenToEighty() {
		// size1 starts at the upper bound of 80 and size2 at the lower bound of 10, so the first
		// two clicks must leave both unchanged.
		prefs().edit().putString("name1", "A").putString("name2", "B").putInt("size1", 80).putInt("size2", 10).commit();
		MainActivity a = start();
		a.findViewById(R.id.ibplus1).performClick();
		a.findViewById(R.id.ibminus2).performClick();
		assertEquals(80, prefs().getInt("size1", 0));
		assertEquals(10, prefs().getInt("size2", 0));
		a.findViewById(R.id.ibminus1).performClick();
		a.findViewById(R.id.ibplus2).performClick();
		// After that each click steps by one: 80 - 1 = 79 and 10 + 1 = 11. The field's text size
		// follows the stored value.
		assertEquals(79, prefs().getInt("size1", 0));
		assertEquals(11, prefs().getInt("size2", 0));
		assertEquals(79f, ((EditText) a.findViewById(R.id.etname1)).getTextSize(), 0.01);
	}

	@Test
	public void colourDialogSavesAndPaintsSwatch() {
		prefs().edit().putInt("color", 0xFF00FF00).commit();
		MainActivity a = start();
		Dialog d = open(a, R.id.butcolor);
		ColorPicker picker = d.findViewById(R.id.picker);
		assertNotNull(d.findViewById(R.id.svbar));
		assertNotNull(d.findViewById(R.id.opacitybar));
		// The picker's old centre colour starts at the stored colour, so the user sees the
		// previous choice beside the new one.
		assertEquals(0xFF00FF00, picker.getOldCenterColor());
		picker.setColor(0xFF3366CC);
		d.findViewById(R.id.DialCOLOR).performClick();
		assertFalse(d.isShowing());
		// The check compares against picker.getColor() rather than the value passed to setColor.
		// Both the preference and the swatch must match it.
		assertEquals(picker.getColor(), prefs().getInt("color", 0));
		assertEquals(picker.getColor(), ((ColorDrawable) a.findViewById(R.id.butcolortext).getBackground()).getColor());
	}

	@Test
	public void fontDialogSavesAndAppliesOnDismiss() {
		MainActivity a = start();
		Dialog d = open(a, R.id.butfont);
		// Each sample view tvfontN in the dialog is drawn in the font fonts[N - 1], across all 16
		// entries.
		for (int i = 0; i < 16; i++)
			assertEquals("fonts/" + MainActivity.fonts[i] + ".ttf",
					font(d.findViewById(a.getResources().getIdentifier("tvfont" + (i + 1), "id", a.getPackageName()))));
		((TextView) d.findViewById(R.id.tvfont3)).performClick();
		// The choice is applied when the dialog closes. idle() runs the queued dismissal work
		// before the checks.
		idle();
		assertFalse(d.isShowing());
		assertEquals(MainActivity.fonts[2], prefs().getString("font", null));
		String expected = "fonts/" + MainActivity.fonts[2] + ".ttf";
		assertEquals(expected, font((TextView) a.findViewById(R.id.butfont)));
		assertEquals(expected, font((TextView) a.findViewById(R.id.etname1)));
		assertEquals(expected, font((TextView) a.findViewById(R.id.etname2)));
	}

	@Test
	public void heartDialogSavesTappedHeart() {
		MainActivity a = start();
		Dialog d = open(a, R.id.butimage);
		Gallery gallery = d.findViewById(R.id.gallery1);
		// The gallery offers seven hearts.
		assertEquals(7, gallery.getAdapter().getCount());
		// Selecting position 4 and idling lets the switcher show that heart. Clicking its current
		// view then saves 4, closes the dialog and shows heart5.
		gallery.setSelection(4);
		idle();
		((ImageSwitcher) d.findViewById(R.id.switcher1)).getCurrentView().performClick();
		assertFalse(d.isShowing());
		assertEquals(4, prefs().getInt("image", 0));
		assertEquals(R.drawable.heart5, resId(((ImageView) a.findViewById(R.id.butimageimg)).getDrawable()));
	}

	@Test
	public void dateDialogSavesPastDateAndTurnsFutureIntoToday() {
		prefs().edit().putString("date", "3|8|2020").commit();
		MainActivity a = start();
		// Picker months count from zero, so stored month 3 opens as 2 with day 8.
		DatePicker picker = open(a, R.id.butDTP).findViewById(R.id.pickerdate);
		assertEquals(2020, picker.getYear());
		assertEquals(2, picker.getMonth());
		assertEquals(8, picker.getDayOfMonth());
		// updateDate fires the change listener at once: month index 1 is stored as 2, giving
		// "2|14|2019", and the button shows day 14 with month 02.
		picker.updateDate(2019, 1, 14);
		assertEquals("2|14|2019", prefs().getString("date", null));
		assertEquals("14.02.2019", ((TextView) a.findViewById(R.id.butdatetext)).getText().toString());
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 2);
		// A date two days ahead lies in the future, so both the stored and the shown date fall
		// back to today.
		picker.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
		assertEquals(today("M|d|yyyy"), prefs().getString("date", null));
		assertEquals(today("dd.MM.yyyy"), ((TextView) a.findViewById(R.id.butdatetext)).getText().toString());
	}

	@Test
	public void musicFolderDialogAcceptsOnlyFoldersWithMp3() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		File empty = new File(music, "empty");
		// Music holds an empty subfolder, an mp3 and a jpg, covering each kind of entry the list
		// must handle.
		assertTrue(empty.mkdirs());
		assertTrue(new File(music, "song.mp3").createNewFile());
		assertTrue(new File(music, "cover.jpg").createNewFile());
		prefs().edit().putString("ETpath", music.getPath()).commit();
		MainActivity a = start();
		((CheckBox) a.findViewById(R.id.CBselectPath)).setChecked(true);
		Button path = (Button) a.findViewById(R.id.butpath);
		assertTrue(path.isEnabled());
		Dialog d = open(a, R.id.butpath);
		ListView list = d.findViewById(R.id.LVpaths);
		Button ok = d.findViewById(R.id.myalertok);
		// There are three entries: ".." for the parent, the subfolder and song.mp3. cover.jpg is
		// left out because it is not an mp3.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("..", ((File) list.getAdapter().getItem(0)).getName());
		assertEquals(empty, list.getAdapter().getItem(1));
		assertEquals("song.mp3", ((File) list.getAdapter().getItem(2)).getName());
		// OK is enabled because the folder on show holds an mp3.
		assertTrue(ok.isEnabled());
		// Opening the empty folder leaves only "..", and OK turns off because no mp3 is shown.
		list.performItemClick(null, 1, 1);
		assertFalse(ok.isEnabled());
		assertEquals(1, list.getAdapter().getCount());
		// Item 0, "..", goes back up to Music and enables OK again.
		list.performItemClick(null, 0, 0);
		assertTrue(ok.isEnabled());
		ok.performClick();
		assertFalse(d.isShowing());
		// OK stores the folder being shown and writes its path on the button.
		assertEquals(music.getPath(), prefs().getString("ETpath", null));
		assertEquals(music.getPath(), path.getText().toString());
	}

	@Test
	public void musicFolderDialogTakesFoldersThatCannotBeListed() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		File song = new File(music, "song.mp3");
		assertTrue(music.mkdirs() && song.createNewFile());
		// The stored path points at a folder that does not exist.
		prefs().edit().putString("ETpath", new File(music, "gone").getPath()).commit();
		MainActivity a = start();
		((CheckBox) a.findViewById(R.id.CBselectPath)).setChecked(true);
		Dialog d = open(a, R.id.butpath);
		ListView list = d.findViewById(R.id.LVpaths);
		Button ok = d.findViewById(R.id.myalertok);
		// The dialog should toast main_accesdenied, list only "..", and keep OK disabled.
		assertEquals(a.getString(R.string.main_accesdenied), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(ok.isEnabled());
		list.performItemClick(null, 0, 0);
		// Going up reaches Music, which lists ".." and song.mp3.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(ok.isEnabled());
		// The folder is removed after being listed, so OK meets a path that no longer exists. The
		// expected result is the main_folder toast and button text.
		assertTrue(song.delete() && music.delete());
		ok.performClick();
		assertEquals(a.getString(R.string.main_folder), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.main_folder), ((Button) a.findViewById(R.id.butpath)).getText().toString());
	}

	@Test
	public void pickedPhotoIsCutToHeartAndSaved() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A blank 400 by 300 PNG in the cache folder serves as the photo the picker returns.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
		MainActivity a = start();
		((CheckBox) a.findViewById(R.id.CBselectImage)).setChecked(true);
		ImageButton button = (ImageButton) a.findViewById(R.id.butpathIMG);
		assertTrue(button.isEnabled());
		button.performClick();
		// The button starts ACTION_PICK for a result. receiveResult then hands back the photo's
		// file URI as though the user chose it.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The cut heart should be written to .HeartForAmorous/heart.jpg on external storage, with
		// its path in ETpathIMG and CBpathIMG turned on.
		File saved = new File(Environment.getExternalStorageDirectory(), ".HeartForAmorous/heart.jpg");
		assertTrue(saved.length() > 0);
		assertEquals(saved.getPath(), prefs().getString("ETpathIMG", null));
		assertTrue(prefs().getBoolean("CBpathIMG", false));
		// The button's preview of the cut heart is 120 px wide.
		assertEquals(120, button.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void autoRefreshBoxIsSaved() {
		MainActivity a = start();
		((CheckBox) a.findViewById(R.id.CBauto)).performClick();
		assertTrue(prefs().getBoolean("cbauto", false));
		((CheckBox) a.findViewById(R.id.CBauto)).performClick();
		assertFalse(prefs().getBoolean("cbauto", true));
	}

	@Test
	public void longPressShowsEachControlsHint() {
		MainActivity a = start();
		// Each pair is a control id and its hint string. Every control must accept the long press,
		// so performLongClick returns true, and toast its own hint.
		int[][] hints = { { R.id.ibminus1, R.string.main_butminus1 }, { R.id.etname1, R.string.main_ET1 },
				{ R.id.ibplus1, R.string.main_butplus1 }, { R.id.ibminus2, R.string.main_butminus2 },
				{ R.id.etname2, R.string.main_ET2 }, { R.id.ibplus2, R.string.main_butplus2 },
				{ R.id.butcolor, R.string.main_bucolor }, { R.id.butfont, R.string.main_bufont },
				{ R.id.butDTP, R.string.main_butDate }, { R.id.CBauto, R.string.main_cbauto },
				{ R.id.CBselectPath, R.string.main_cbMusic }, { R.id.butpath, R.string.main_butpathmusic },
				{ R.id.butimage, R.string.main_butIMG }, { R.id.CBselectImage, R.string.main_cbIMG },
				{ R.id.butpathIMG, R.string.main_butCustIMG } };
		for (int[] hint : hints) {
			assertTrue(a.findViewById(hint[0]).performLongClick());
			assertEquals(a.getString(hint[1]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void heartMenuItemStartsAndStopsOverlay() {
		prefs().edit().putBoolean("elka", false).commit();
		MainActivity a = start();
		((EditText) a.findViewById(R.id.etname1)).setText("");
		// Item 1 toggles the overlay. The first call starts showserdecko, sets elka and switches
		// the icon to ser; the second stops it, clears elka and restores sser.
		menu(a, 1);
		assertEquals(showserdecko.class.getName(),
				shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(prefs().getBoolean("elka", false));
		assertEquals("Он", prefs().getString("name1", null));
		assertEquals("Она", prefs().getString("name2", null));
		assertEquals("", ((EditText) a.findViewById(R.id.etname1)).getText().toString());
		assertEquals(R.drawable.ser, resId(a.MIelka.getIcon()));
		menu(a, 1);
		assertEquals(showserdecko.class.getName(),
				shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs().getBoolean("elka", true));
		assertEquals(R.drawable.sser, resId(a.MIelka.getIcon()));
	}

	@Test
	public void shareMenuItemSendsNamesAndTimeTogether() {
		prefs().edit().putString("name1", "Ivan").putString("name2", "Maria").putInt("size1", 20).putInt("size2", 20)
				.putString("date", "1|1|2000").commit();
		MainActivity a = start();
		((EditText) a.findViewById(R.id.etname1)).setText("Petr");
		menu(a, 3);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The years count is the current year minus the stored year, which is exact because the
		// stored date is the first day of its year.
		assertTrue(text, text.startsWith("Petr и Maria вместе " + (Integer.parseInt(today("yyyy")) - 2000) + " лет "));
		assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=rus.foramorous"));
	}

	@Test
	public void aboutMenuItemShowsTabsAndButtons() {
		MainActivity a = start();
		// Item 2 opens the about dialog, with the help tab on tab1 and the about tab on tab2.
		menu(a, 2);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		TabHost tabs = d.findViewById(android.R.id.tabhost);
		assertEquals(R.id.tab1, ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getSpecByTag(a.getString(R.string.main_help)))).getContentViewId());
		assertEquals(R.id.tab2, ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getSpecByTag(a.getString(R.string.main_menu_about)))).getContentViewId());
		tabs.setCurrentTab(1);
		assertEquals(a.getString(R.string.main_menu_about), tabs.getCurrentTabTag());
		// imageBut1 opens the app's store page, and imageBut2 starts a chooser wrapping a
		// message/rfc822 mail intent.
		touchUp(d.findViewById(R.id.imageBut1));
		assertEquals("market://details?id=rus.foramorous", shadowOf(a).getNextStartedActivity().getDataString());
		touchUp(d.findViewById(R.id.imageBut2));
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		// checkActivities(true) makes Robolectric throw for intents that nothing resolves, so the
		// next imageBut1 tap should show the erroc toast.
		shadowOf(a.getApplication()).checkActivities(true);
		touchUp(d.findViewById(R.id.imageBut1));
		assertEquals(a.getString(R.string.erroc), ShadowToast.getTextOfLatestToast());
		// imageBut3 closes the dialog.
		touchUp(d.findViewById(R.id.imageBut3));
		assertFalse(d.isShowing());
	}

	/**
	 * Sends a lone ACTION_UP at (1, 1). The about dialog's buttons are expected to act on the up
	 * event alone, with no down before it.
	 */
	static void touchUp(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void launchExtraStartsOverlay() {
		// The LAUNCH extra set to YES makes the activity start showserdecko at once, without the
		// heart menu item.
		MainActivity a = start(new Intent(Intent.ACTION_MAIN).putExtra("LAUNCH", "YES"));
		assertEquals(showserdecko.class.getName(),
				shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
