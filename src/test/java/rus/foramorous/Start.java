package rus.foramorous;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in its host, Robolectric, as Android's launcher does: MainActivity from the
 * launcher intent, with the extra LAUNCH=YES when the system property LAUNCH is YES, and then the
 * overlay service that it asked for. Prints what each shows. Run: mvn test -Dtest=Start [-DLAUNCH=YES]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// The host's part: Robolectric's MediaPlayer plays whatever data source for three seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if ("YES".equals(System.getProperty("LAUNCH"))) launcher.putExtra("LAUNCH", "YES");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
		System.out.println("== " + activity.getTitle() + ": menu " + activity.MIelka.getTitle() + ", share, about");
		print(activity.getWindow().getDecorView().findViewById(R.id.sv1), "");
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		if (service == null) return;
		showserdecko overlay = Robolectric.buildService(showserdecko.class, service).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		android.view.WindowManager.LayoutParams window = (android.view.WindowManager.LayoutParams) overlay.mainlay.getLayoutParams();
		System.out.println("== overlay window at " + window.x + "," + window.y + "; notification \""
				+ shadowOf(overlay).getLastForegroundNotification().tickerText + "\"");
		print(overlay.mainlay, "");
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		String state = view instanceof CheckBox ? " checked=" + ((CheckBox) view).isChecked()
				: view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getVisibility() == View.VISIBLE)
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + state);
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
