/*
 * Runs the main settings screen. It loads stored preferences into its widgets, and most widget
 * changes write straight back to the "mysettings" SharedPreferences and then call
 * showserdecko.updateView, ignoring any exception from that call. Static fields such as mSettings,
 * ctx, fontstyle, colorfromdialog and SD_PATH are shared so that static helpers and other classes
 * can reach them. onCreate must assign mSettings and the looked-up views before updateImagebut,
 * updateDateBut or readwritepref run. The options menu starts or stops the showserdecko service
 * and keeps that state in the "elka" preference. A picked photo is cut to a heart mask, saved to a
 * hidden folder and shown on the image button.
 */
package rus.foramorous;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends SherlockActivity {

	/**
	 * Folder chosen for music. It is restored in onCreate from ETpath, falling back to the parent
	 * of the external storage directory, and can also be set through currentpath.
	 */
	public static String SD_PATH="";
	/**
	 * External storage root, read when the instance is created; it is the base of the hidden
	 * .HeartForAmorous folder used for the saved heart image.
	 */
	String path=Environment.getExternalStorageDirectory().toString();
	public static String SD_PATH_IMG="";
	public static String[]fonts;
	/**
	 * When issharedialt or isshowdialabout is true at onCreate, the share chooser or the about
	 * dialog opens, and the helper clears the flag again. isshowelka mirrors the elka preference.
	 * activityisrun is true from onCreate or onResume until onPause or onDestroy.
	 */
	public static boolean issharedialt,isshowelka,isshowdialabout,activityisrun;
	MenuItem MIelka;
	/**
	 * Built-in heart images indexed by pos, so a stored image index has to stay within 0..6.
	 */
	public static Integer[] mImageIds = {R.drawable.heart1, R.drawable.heart2,
	R.drawable.heart3, R.drawable.heart4,R.drawable.heart5, R.drawable.heart6,
	R.drawable.heart7};
	public static ImageView butimgimg;
	/**
	 * Request code passed to the picker; onActivityResult handles only this value.
	 */
	private static final int SELECT_PHOTO = 100;
	/**
	 * colorfromdialog holds the ARGB text colour; dispheight and Dispwidth hold the display size
	 * in pixels, filled in onCreate.
	 */
	public static int colorfromdialog,dispheight;
	/**
	 * Index into mImageIds, loaded by updateImagebut. onCreate reads it for the fallback image
	 * before updateImagebut runs, so there it holds 0 or the value left by an earlier activity
	 * instance.
	 */
	static int pos;
	public static int Dispwidth;

	
	/**
	 * Keys inside the mysettings preference file; each is read and written only through mSettings.
	 */
	public static final String APP_PREFERENCES_size1 = "size1";
	public static final String APP_PREFERENCES_size2 = "size2";
	public static final String APP_PREFERENCES_name1 = "name1";
	public static final String APP_PREFERENCES_name2 = "name2";
	public static final String APP_PREFERENCES_ETpath = "ETpath";
	public static final String APP_PREFERENCES_ETpathIMG = "ETpathIMG";
	public static final String APP_PREFERENCES_Color = "color";
	public static final String APP_PREFERENCES_Date = "date";
	public static final String APP_PREFERENCES_FONT = "font";
	public static final String APP_PREFERENCES_auto = "cbauto";
	public static final String APP_PREFERENCES_elka = "elka";
	public static final String APP_PREFERENCES_CBpath = "CBpath";
	public static final String APP_PREFERENCES_CBpathIMG = "CBpathIMG";
	public static final String APP_PREFERENCES_Image = "image";
	
	public static final String APP_PREFERENCES = "mysettings";

	public static SharedPreferences mSettings;

	LinearLayout butcolor, butDTP, butimage;
	TextView textcolor;
	/**
	 * Most recently created activity; the static share and about helpers and the long-click hints
	 * use it.
	 */
	public static Context ctx;

	public static String fontstyle;

	ImageButton plus1,minus1,plus2,minus2;
	CheckBox CBpath, CBauto, CBpathIMG;

	public static int currentapiVersion;

	EditText et1,et2;
	/**
	 * Text sizes of the two names in sp; the plus and minus buttons keep them within 10..80.
	 */
	int textsize1,textsize2;
	Button butpath, butfont;
	public static String name_1,name_2;
	TextView tv1, tv2;
	ImageButton IB_IMG;
	public static TextView tdate;

	/**
	 * Mirror CBpath and CBpathIMG, and are updated by their listeners before the preference is
	 * written.
	 */
	static boolean ispath;
	static boolean ispathIMG;


	/**
	 * Returns the current month for id 1, the day for id 2 and the year for id 3. Any other id
	 * returns whatever the shared static datePart last held.
	 */
	public static int getCurrentDate(int id){
		// The pattern puts the day at index 0, the month at index 1 and the year at index 2.
		// Integer.valueOf drops leading zeros, so "05" becomes 5.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd|MM|yyyy");
		String[] dateParts;
		String all = simpleDateFormat.format(new Date());
		// The bar sits in a character class because a bare "|" is regex alternation of empty
		// patterns and would split the text between every character.
		dateParts=all.split("[|]");
		if (id==1) datePart=Integer.valueOf(dateParts[1]);
		else if (id==2) datePart=Integer.valueOf(dateParts[0]);
		else if (id==3) datePart=Integer.valueOf(dateParts[2]);

		return datePart;
	}
	/**
	 * Static result shared by every call of getCurrentDate; it starts at 0.
	 */
	static int datePart=0;
	public static void aboutdialog(Context ctx){

		dialogabout dabout;
		// After the about content is shown, the flag is cleared so a later onCreate doesn't reopen
		// it.
		dabout=new dialogabout(ctx);
		dabout.aboutpril();
		isshowdialabout=false;
	}
	public static void sharetext(Context ctx){
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// A countday is built with the context before its static main is called; the object itself
		// is not kept.
		new countday(ctx);
		// The result is split on bars and the pieces are joined with nothing between them, so
		// "a|b|c" becomes "abc" in the shared text.
		String[] parts=countday.main(1).split("[|]");
		String elapsed="";
		for (int i=0;i<parts.length;i++) elapsed+=parts[i];
		
		
		// Stored names are used, with the string resources as fallback when a key is missing.
		String shareBody=mSettings.getString(APP_PREFERENCES_name1,ctx.getString(R.string.main_name1))+" "+ctx.getString(R.string.showtv_and)+" "+mSettings.getString(APP_PREFERENCES_name2,ctx.getString(R.string.main_name2))+" "+ctx.getString(R.string.showtv_tog)+elapsed;
		String text="\n"+ctx.getString(R.string.main_share)+"\n https://play.google.com/store/apps/details?id="+ctx.getPackageName();
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ctx.getString(R.string.main_sovet)+" \""+ctx.getString(R.string.app_name)+"\"");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody+text);
		// The chooser makes the user pick the target app each time instead of going to a default.
		Intent chooser = Intent.createChooser(sharingIntent, ctx.getString(R.string.main_share_use));
		ctx.startActivity(chooser);
		issharedialt=false;
	}

	public void FromCard(){

		// The picked image comes back through onActivityResult with SELECT_PHOTO.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}


	void saveimage(Bitmap bmp){
		// mkdirs creates the hidden folder and any missing parents; its result is not checked.
		File sd = new File(path+"/.HeartForAmorous/");
		if (!sd.exists()) {
			sd.mkdirs();
		}
		File dest = new File(sd,"heart.jpg");
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(dest);
			// The bytes are PNG and the quality of 100 has no effect for that lossless format.
			// BitmapFactory.decodeFile in onCreate detects the format from the content, so the
			// .jpg extension doesn't stop it from loading.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (Exception e)
		{
			// A failed write is only printed; the path preference below is still stored.
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the stream whether or not compress threw.
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		Editor editor = mSettings.edit();
		// The full file path is stored under ETpathIMG; onCreate loads it into SD_PATH_IMG.
		editor.putString(APP_PREFERENCES_ETpathIMG,path + "/.HeartForAmorous/heart.jpg");
		// apply writes asynchronously and is used above API level 9; commit writes synchronously
		// on older versions. The same pattern recurs for every preference write in this class.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight, without allocating
		// pixels.
		o.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(in, null, o);
		try { in.close(); } catch (IOException e) { e.printStackTrace(); }

		final int REQUIRED_SIZE = 140;

		// Halving stops once either halved side would drop below 140, so the scale is a power of
		// two. For example 1000x800 gives 500x400 with scale 2, then 250x200 with scale 4, and
		// stops there because 125 is under 140. An image under 280 on either side keeps scale 1.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		in = getContentResolver().openInputStream(selectedImage);
		Bitmap bmp = BitmapFactory.decodeStream(in, null, o2);
		try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		// The result is null when the content can't be decoded.
		return bmp;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case SELECT_PHOTO:
			// A cancelled pick leaves the current image and preference untouched.
			if (resultCode == RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();

				try {
					Bitmap original = decodeUri(selectedImage);
					Bitmap mask = BitmapFactory.decodeResource(getResources(),R.drawable.heartmask);
					// The photo is stretched to exactly the mask's size, so a different aspect
					// ratio is distorted rather than cropped.
					original=Bitmap.createScaledBitmap(original, mask.getWidth(), mask.getHeight(), true);
					Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),Bitmap.Config.ARGB_8888);
					Canvas mCanvas = new Canvas(result);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					// With DST_IN, the photo drawn first acts as the destination and keeps its
					// pixels only where the mask drawn second is opaque, which cuts the photo to
					// the mask's shape. Drawing in the opposite order would keep the mask instead.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					mCanvas.drawBitmap(original, 0, 0, null);
					mCanvas.drawBitmap(mask, 0, 0, paint);
					paint.setXfermode(null);

					// The result is saved to disk before it is shown, so the stored ETpathIMG
					// points at the new file.
					saveimage(result);
					IB_IMG.setImageBitmap(result);
					try {
						showserdecko.updateView();
					} catch (Exception e) {

					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.i("error", "resultCode: sdsds");
				}
			}
			break;

		}
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// ctx is set first because the static helpers and listeners set up below read it.
		ctx=this;


		currentapiVersion = android.os.Build.VERSION.SDK_INT;


		fonts = getResources().getStringArray(R.array.font); //FONT
		Bundle extras = getIntent().getExtras();




		ActionBar actionBar = getSherlock().getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradbut1));




		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metricsB = new DisplayMetrics();
		display.getMetrics(metricsB);

		// Stored statically for use outside this activity; the values are physical pixels.
		Dispwidth = metricsB.widthPixels;
		dispheight = metricsB.heightPixels;


		// Everything below, including readwritepref, needs mSettings, so this assignment has to
		// stay ahead of them.
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

		readwritepref(1);
		activityisrun=true;
		// Only a LAUNCH extra equal to YES starts the service.
		if (extras!=null){
			if ((extras.getString("LAUNCH")).equals("YES")){
				startService(new Intent(this, showserdecko.class));
			}
		}
		if (isshowdialabout){
			aboutdialog(this);
		}
		if (issharedialt){
			sharetext(ctx);
		}
		// The text is built in month|day|year order; it is only printed.
		String dmy=String.valueOf(getCurrentDate(1))+"|"+String.valueOf(getCurrentDate(2))+"|"+String.valueOf(getCurrentDate(3));
		String dateParts[];
		dateParts=dmy.split("[|]");
		System.out.println(dateParts[0]+"|"+dateParts[1]+"|"+dateParts[2]);
		tv1 = (TextView) findViewById(R.id.tvname1);
		butpath =(Button) findViewById(R.id.butpath);
		butpath.setOnLongClickListener(IBonlongclick);
		tv2 = (TextView) findViewById(R.id.tvname2);
		minus1=(ImageButton) findViewById(R.id.ibminus1);
		minus1.setOnLongClickListener(IBonlongclick);
		CBpath=(CheckBox) findViewById(R.id.CBselectPath);
		CBpath.setOnLongClickListener(IBonlongclick);
		CBauto=(CheckBox) findViewById(R.id.CBauto);
		CBauto.setOnLongClickListener(IBonlongclick);
		CBpathIMG=(CheckBox) findViewById(R.id.CBselectImage);
		CBpathIMG.setOnLongClickListener(IBonlongclick);
		// This checkbox only persists its state; nothing else in this class reads cbauto.
		CBauto.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Editor editor = mSettings.edit();
				editor.putBoolean(APP_PREFERENCES_auto, isChecked);
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					editor.apply();
				} else {
					editor.commit();
				}
			}
		});

		// The listener is attached before setChecked restores the stored value, so restoring a
		// changed value fires it. It then rewrites the same preference and calls updateView, and
		// IB_IMG is already looked up by that point.
		CBpathIMG.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ispathIMG=isChecked;
				Editor editor = mSettings.edit();
				editor.putBoolean(APP_PREFERENCES_CBpathIMG, isChecked);
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					editor.apply();
				} else {
					editor.commit();
				}
				try {
					showserdecko.updateView();
				} catch (Exception e) {

				}
				if (isChecked){
					IB_IMG.setEnabled(true);
				}else {
					IB_IMG.setEnabled(false);
				}
			}
		});

		// The same pattern as the image checkbox, gating the folder button instead.
		CBpath.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ispath=isChecked;
				Editor editor = mSettings.edit();
				editor.putBoolean(APP_PREFERENCES_CBpath, isChecked);
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					editor.apply();
				} else {
					editor.commit();
				}
				try {
					showserdecko.updateView();
				} catch (Exception e) {

				}
				if (isChecked){
					butpath.setEnabled(true);
				}else {
					butpath.setEnabled(false);
				}
			}
		});
		minus2=(ImageButton) findViewById(R.id.ibminus2);
		minus2.setOnLongClickListener(IBonlongclick);
		plus1=(ImageButton) findViewById(R.id.ibplus1);
		plus1.setOnLongClickListener(IBonlongclick);
		plus2= (ImageButton) findViewById(R.id.ibplus2);
		plus2.setOnLongClickListener(IBonlongclick);
		// One listener serves all four size buttons and tells them apart by view id.
		minus1.setOnClickListener(ibclicklistener);
		minus2.setOnClickListener(ibclicklistener);
		plus1.setOnClickListener(ibclicklistener);
		plus2.setOnClickListener(ibclicklistener);
		et1=(EditText) findViewById(R.id.etname1);
		et1.setOnLongClickListener(IBonlongclick);
		IB_IMG = (ImageButton) findViewById(R.id.butpathIMG);
		et2=(EditText) findViewById(R.id.etname2);
		et2.setOnLongClickListener(IBonlongclick);
		IB_IMG.setOnLongClickListener(IBonlongclick);



		if(mSettings.contains(APP_PREFERENCES_ETpath)){
			// Without a stored value, the default is the parent of the external storage directory.
			SD_PATH = mSettings.getString(APP_PREFERENCES_ETpath,Environment.getExternalStorageDirectory().getParent());
		} else {
			SD_PATH = Environment.getExternalStorageDirectory().getParent();
		}
		if(mSettings.contains(APP_PREFERENCES_ETpathIMG)){
			SD_PATH_IMG = mSettings.getString(APP_PREFERENCES_ETpathIMG,Environment.getExternalStorageDirectory().getPath());
		} else {
			SD_PATH_IMG=Environment.getExternalStorageDirectory().getPath();
		}

		// A saved custom heart image takes priority over the built-in drawable.
		File fileIMG = new File(path+"/.HeartForAmorous/heart.jpg");
		if (fileIMG.exists()){
			Bitmap bmp = BitmapFactory.decodeFile(fileIMG.getAbsolutePath());
			IB_IMG.setImageBitmap(bmp);
		}else {
			IB_IMG.setImageResource(mImageIds[pos]);
		}


		ScrollView sv1 = (ScrollView) findViewById(R.id.sv1);

		butcolor = (LinearLayout) findViewById(R.id.butcolor);
		butcolor.setOnLongClickListener(IBonlongclick);
		textcolor= (TextView) findViewById(R.id.butcolortext);
		butfont = (Button) findViewById(R.id.butfont);
		butfont.setOnLongClickListener(IBonlongclick);




		butpath.setText(SD_PATH);




		// dialogDirectory is shown first, and its OK handler is attached afterwards.
		butpath.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialogDirectory DDir=new dialogDirectory(MainActivity.this);
				DDir.setFileIcon(getResources().getDrawable(R.drawable.file));
				DDir.setFolderIcon(getResources().getDrawable(R.drawable.folder));
				DDir.setAccessDeniedMessage(getString(R.string.main_accesdenied));
				DDir.showdialog();


				DDir.setbtokOnClicklist(new OnClickListener() {

					public void onClick(View v) {
						// After onposbut, SD_PATH decides which folder is checked for .mp3 files.
						dialogDirectory.onposbut();

						File f = new File(SD_PATH);
						// An unreadable folder, or one that is gone, counts as holding no .mp3 file.
						File[] mp3s = f.listFiles(new Mp3Filter());
						int int_len = mp3s == null ? 0 : mp3s.length;
						// When at least one .mp3 exists, the loop does the same thing for each
						// file: it re-reads ETpath into SD_PATH, sets the button text and
						// refreshes the service.
						if (int_len > 0) {
							File[] files = f.listFiles(new Mp3Filter());

							for (File file : files){
								if(mSettings.contains(APP_PREFERENCES_ETpath)){
									SD_PATH = mSettings.getString(APP_PREFERENCES_ETpath,Environment.getExternalStorageDirectory().getParent());
								} else {
									SD_PATH = Environment.getExternalStorageDirectory().getParent();
								}
								butpath.setText(SD_PATH);
								try {
									showserdecko.updateView();
								} catch (Exception e) {


								}
							}
						}
						else {
							// With no .mp3 files, the button shows the warning text instead of a
							// path.
							Toast.makeText(MainActivity.this, getString(R.string.main_folder), Toast.LENGTH_SHORT).show();
							butpath.setText(getString(R.string.main_folder));
						}
						// The dialog is dismissed in both branches.
						dialogDirectory.dismissdialog();
					}
				});
			}

		});




		butimage = (LinearLayout) findViewById(R.id.butimage);
		butimage.setOnLongClickListener(IBonlongclick);
		IB_IMG.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				FromCard();
			}
		});
		butDTP = (LinearLayout) findViewById(R.id.butDTP);
		butDTP.setOnLongClickListener(IBonlongclick);

		// Both checkbox flags default to false when the key is missing, and that also leaves their
		// buttons disabled.
		if(mSettings.contains(APP_PREFERENCES_CBpathIMG)){
			ispathIMG = mSettings.getBoolean(APP_PREFERENCES_CBpathIMG,false);
		} else {
			ispathIMG=false;
		}
		CBpathIMG.setChecked(ispathIMG);
		if (ispathIMG){
			IB_IMG.setEnabled(true);
		}else {
			IB_IMG.setEnabled(false);
		}

		if(mSettings.contains(APP_PREFERENCES_auto)){
			CBauto.setChecked(mSettings.getBoolean(APP_PREFERENCES_auto,false));
		} else {
			CBauto.setChecked(false);
		}

		if(mSettings.contains(APP_PREFERENCES_CBpath)){
			ispath = mSettings.getBoolean(APP_PREFERENCES_CBpath,false);
		} else {
			ispath=false;
		}
		CBpath.setChecked(ispath);
		if (ispath){
			butpath.setEnabled(true);
		}else {
			butpath.setEnabled(false);
		}


		// White is the default text colour.
		if (mSettings.contains(APP_PREFERENCES_Color))
			colorfromdialog = mSettings.getInt(APP_PREFERENCES_Color, Color.WHITE);
		else colorfromdialog=Color.WHITE;
		// The font name has to match an asset at fonts/<name>.ttf, because each
		// Typeface.createFromAsset below builds the path from it.
		if (mSettings.contains(APP_PREFERENCES_FONT))
			fontstyle = mSettings.getString(APP_PREFERENCES_FONT, "BadScript-Regular");
		else fontstyle="BadScript-Regular";

		butimgimg = (ImageView) findViewById(R.id.butimageimg);
		// Needs butimgimg and mSettings to be set already.
		updateImagebut();

		textcolor.setBackgroundColor(colorfromdialog);

		butcolor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On OK, the swatch, the stored colour and the static colorfromdialog are all
				// updated before the service refresh, which reads the new colour.
				dialogHCP dhcp = new dialogHCP(MainActivity.this, new dialogHCP.OnColorListener() {
					public void onOk(Dialog dialog, int color) {
						textcolor.setBackgroundColor(color);
						Editor editor = mSettings.edit();
						editor.putInt(APP_PREFERENCES_Color, color);
						if (currentapiVersion > Build.VERSION_CODES.GINGERBREAD) {
							editor.apply();
						} else {
							editor.commit();
						}
						colorfromdialog=color;
						try {
							showserdecko.updateView();
						} catch (Exception e) {

						}
					}

				});
				dhcp.show();
			}
		});



		butfont.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialogfont df=new dialogfont(MainActivity.this);
				df.showdialog();
				// On dismissal, the font is re-read from the preference and applied to the font
				// button and both name fields; a missing key falls back to BadScript-Regular.
				df.setOnDismissListener(new OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						if (mSettings.contains(APP_PREFERENCES_FONT))
							fontstyle = mSettings.getString(APP_PREFERENCES_FONT, "BadScript-Regular");
						else fontstyle="BadScript-Regular";
						butfont.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/" +fontstyle+ ".ttf"));
						et1.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/" + fontstyle + ".ttf"));
						et2.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/" + fontstyle + ".ttf"));
					}

				});
			}

		});

		butimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialogimage dimg=new dialogimage(MainActivity.this);
				dimg.showdialog();
				dimg.setOnDismissListener(new OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {


					}

				});
			}

		});
		butDTP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogDTP dDTP;
				dDTP=new dialogDTP(MainActivity.this);
				dDTP.showdialog();

			}
		});



		// Touching the scroll view hides the keyboard. The catch also covers the case where
		// nothing has focus, and returning false lets the scroll view handle the touch.
		sv1.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				try { 

					InputMethodManager inputManager = (InputMethodManager) 
							getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {

				}
				return false;
			}

		});

		tdate =(TextView) findViewById(R.id.butdatetext);
		// tdate must be assigned before updateDateBut, which writes into it.
		updateDateBut();


		// Name and size are restored only when both keys exist; otherwise the size is 20 and the
		// default name is shown, and name_1 is left as it was.
		if (mSettings.contains(APP_PREFERENCES_size1)&&mSettings.contains(APP_PREFERENCES_name1)){
			name_1=mSettings.getString(APP_PREFERENCES_name1, getString(R.string.main_name1));
			et1.setText(name_1);
			textsize1 = mSettings.getInt(APP_PREFERENCES_size1, 20);
		} else{
			textsize1=20;
			et1.setText(getString(R.string.main_name1));
		}

		if (mSettings.contains(APP_PREFERENCES_size2)&&mSettings.contains(APP_PREFERENCES_name2)){
			name_2=mSettings.getString(APP_PREFERENCES_name2, getString(R.string.main_name2));
			et2.setText(name_2);
			textsize2 = mSettings.getInt(APP_PREFERENCES_size2, 20);
		}else{
			textsize2=20;
			et2.setText(getString(R.string.main_name2));
		}



		et1.setTextSize(textsize1);
		et2.setTextSize(textsize2);

		et1.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/" +fontstyle+ ".ttf"));
		et2.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/" +fontstyle+ ".ttf"));
		butfont.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/" +fontstyle+ ".ttf"));


		// The watchers are attached after the setText calls above, so restoring the names doesn't
		// trigger a write back.
		et1.addTextChangedListener(textlisten);
		et2.addTextChangedListener(textlisten);

	}

	public static void updateImagebut(){
		// A missing key selects the first image; a stored index outside 0..6 can't be shown.
		if (mSettings.contains(APP_PREFERENCES_Image))
			pos = mSettings.getInt(APP_PREFERENCES_Image, 0);
		else pos=0;
		butimgimg.setImageResource(mImageIds[pos]);
	}

	public static void updateDateBut(){

		String dmy;
		// Stored dates use month|day|year, so index 0 is the month and index 1 the day, matching
		// the default built from getCurrentDate(1), (2) and (3).
		if (mSettings.contains(APP_PREFERENCES_Date))
			dmy = mSettings.getString(APP_PREFERENCES_Date, String.valueOf(getCurrentDate(1))+"|"+String.valueOf(getCurrentDate(2))+"|"+String.valueOf(getCurrentDate(3)));
		else  dmy = String.valueOf(getCurrentDate(1))+"|"+String.valueOf(getCurrentDate(2))+"|"+String.valueOf(getCurrentDate(3));
		String dateParts[];
		dateParts=dmy.split("[|]");

		int myYear = Integer.valueOf(dateParts[2]);
		int myMonth = Integer.valueOf(dateParts[0]);
		int myDay = Integer.valueOf(dateParts[1]);

		String sday = String.valueOf(myDay);
		String smon = String.valueOf(myMonth);
		String syear = String.valueOf(myYear);

		// Single digits are padded, so a stored "3|7|Y" is shown as "07.03.Y".
		if (sday.length()<2) sday="0"+sday;
		if (smon.length()<2) smon="0"+smon;
		tdate.setText(sday + "." + smon + "."+ syear);

	}


	OnClickListener ibclicklistener= new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibminus1:
				// Sizes stay within 10..80. A press at a limit changes nothing, but both sizes are
				// still written below.
				if (textsize1>10){
					textsize1--;
					et1.setTextSize(textsize1);
				}

				break;
			case R.id.ibplus1:
				if (textsize1<80){
					textsize1++;
					et1.setTextSize(textsize1);
				}
				break;
			case R.id.ibminus2:
				if (textsize2>10){
					textsize2--;
					et2.setTextSize(textsize2);
				}
				break;
			case R.id.ibplus2:
				if (textsize2<80){
					textsize2++;
					et2.setTextSize(textsize2);
				}
				break;
			default:
				break;
			}
			// Both sizes are stored on every press, whichever button was used.
			Editor editor = mSettings.edit();
			editor.putInt(APP_PREFERENCES_size1, textsize1);
			editor.putInt(APP_PREFERENCES_size2, textsize2);
			if (currentapiVersion>Build.VERSION_CODES.GINGERBREAD){
				editor.apply();
			}else {
				editor.commit();
			}
			try {
				showserdecko.updateView();
			} catch (Exception e) {

			}
		}
	};



	OnLongClickListener IBonlongclick=new OnLongClickListener() {
		public boolean onLongClick(View v) {
			String msg="";
			// Maps the pressed view to its hint text. An unknown id leaves the message empty, and
			// an empty toast is still shown.
			switch (v.getId()) {
			case R.id.ibminus1:
				msg=ctx.getString(R.string.main_butminus1);
				break;
			case R.id.etname1:	
				msg=ctx.getString(R.string.main_ET1);
				break;
			case R.id.ibplus1:	
				msg=ctx.getString(R.string.main_butplus1);
				break;
			case R.id.ibminus2:	
				msg=ctx.getString(R.string.main_butminus2);
				break;
			case R.id.etname2:	
				msg=ctx.getString(R.string.main_ET2);
				break;
			case R.id.ibplus2:
				msg=ctx.getString(R.string.main_butplus2);
				break;
			case R.id.butcolor:
				msg=ctx.getString(R.string.main_bucolor);
				break;
			case R.id.butfont:
				msg=ctx.getString(R.string.main_bufont);
				break;
			case R.id.butDTP:
				msg=ctx.getString(R.string.main_butDate);
				break;
			case R.id.CBauto:
				msg=ctx.getString(R.string.main_cbauto);
				break;
			case R.id.CBselectPath:
				msg=ctx.getString(R.string.main_cbMusic);
				break;
			case R.id.butpath:
				msg=ctx.getString(R.string.main_butpathmusic);
				break;
			case R.id.butimage:
				msg=ctx.getString(R.string.main_butIMG);
				break;
			case R.id.CBselectImage:
				msg=ctx.getString(R.string.main_cbIMG);
				break;
			case R.id.butpathIMG:	
				msg=ctx.getString(R.string.main_butCustIMG);
				break;
			default:
				break;
			}
			displayToastAboveButton(v,msg);
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};
	TextWatcher textlisten = new TextWatcher() {
		// Fires on every keystroke. It stores both names, including empty ones, whereas the heart
		// menu item below substitutes the defaults for empty names.
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			Editor editor = mSettings.edit();
			editor.putString(APP_PREFERENCES_name1, et1.getText().toString());
			editor.putString(APP_PREFERENCES_name2, et2.getText().toString());
			if (currentapiVersion>Build.VERSION_CODES.GINGERBREAD){
				editor.apply();
			}else {
				editor.commit();
			}

			try {
				showserdecko.updateView();
			} catch (Exception e) {

			}

		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void afterTextChanged(Editable s) {
		}
	};


	public static void currentpath(String path){
		SD_PATH=path;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The elka flag is reloaded so the icon matches the stored state: sser when off and ser
		// when on. MIelka is set in onCreateOptionsMenu, which runs before this.
		readwritepref(1);
		if (!isshowelka)MIelka.setIcon(R.drawable.sser);
		else MIelka.setIcon(R.drawable.ser);
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	// Этот метод необходимо переопределить - вызывается при создании Меню
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// ставим группу, пункт, порядок, первоначальное название
		MIelka=menu.add(1, 1, 0, getString(R.string.main_menu_heart));
		MIelka.setIcon(R.drawable.sser);
		MIelka.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The group ids 1, 2 and 3 are what onOptionsItemSelected switches on, not the item ids.
		com.actionbarsherlock.view.MenuItem mi=menu.add(3, 3, 0, getString(R.string.main_menu_share));
		mi.setIcon(R.drawable.share);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		com.actionbarsherlock.view.MenuItem mi2=menu.add(2, 2, 0, getString(R.string.main_menu_about));
		mi2.setIcon(R.drawable.info);
		mi2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;

	}


	public void readwritepref(int idpref){
		// 1 loads the flag, 2 saves it and 3 rebuilds the menu. With no stored key, case 1 leaves
		// isshowelka unchanged.
		switch (idpref){
		case 1:
			if (mSettings.contains(APP_PREFERENCES_elka))
				isshowelka =mSettings.getBoolean(APP_PREFERENCES_elka, false);
			break;
		case 2:
			Editor editor = mSettings.edit();
			editor.putBoolean(APP_PREFERENCES_elka, isshowelka);
			if (currentapiVersion>Build.VERSION_CODES.GINGERBREAD){
				editor.apply();
			}else {
				editor.commit();
			}
			break;
		case 3:
			try {
				// Rebuilding the menu makes onPrepareOptionsMenu swap the heart icon; any
				// exception is ignored.
				invalidateOptionsMenu();
			} catch (Exception e) {

			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getGroupId()) { 
		case 1:
			// The stored flag is reloaded first, so the toggle starts from the persisted state. It
			// is saved and the menu rebuilt in both branches.
			readwritepref(1);
			if (!isshowelka){
				startService(new Intent(this, showserdecko.class));
				isshowelka=true;
				readwritepref(2);
				readwritepref(3);
			}
			else {
				stopService(new Intent(this, showserdecko.class));
				isshowelka=false;
				readwritepref(2);
				readwritepref(3);
			}
			Editor editor = mSettings.edit();
			editor.putInt(APP_PREFERENCES_size1, textsize1);
			editor.putInt(APP_PREFERENCES_size2, textsize2);
			String st1=et1.getText().toString();
			String st2=et2.getText().toString();
			// Empty names are replaced by the default resource strings before they are saved.
			if (st1.length()<=0)st1=getString(R.string.main_name1);
			if(st2.length()<=0)st2=getString(R.string.main_name2);
			editor.putString(APP_PREFERENCES_name1, st1);
			editor.putString(APP_PREFERENCES_name2, st2);
			if (currentapiVersion>Build.VERSION_CODES.GINGERBREAD){
				editor.apply();
			}else {
				editor.commit();
			}
			try { 
				InputMethodManager inputManager = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS); 
			} catch (Exception e) {

			}
			break;
		case 2:
			aboutdialog(this);
			break;
		case 3:
			// This is the last case, so leaving out break falls through to nothing.
			sharetext(ctx);					


		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityisrun=false;
		// Pausing persists the current isshowelka.
		readwritepref(2);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityisrun=false;
	}
	@Override
	protected void onResume() {
		Bundle extras = getIntent().getExtras();
		activityisrun=true;
		if (extras!=null){
			// The same LAUNCH check as in onCreate, so the service start repeats on each resume
			// while the launching intent carries the extra.
			if ((extras.getString("LAUNCH")).equals("YES")){
				startService(new Intent(this, showserdecko.class));
			}
		}
		super.onResume();
		readwritepref(1);
	}

	public static class Mp3Filter implements FilenameFilter{
		public boolean accept(File dir, String name) {
			// The suffix match is case-sensitive, so ".MP3" names are not accepted.
			return (name.endsWith(".mp3"));
		}
	}

	/**
	 * Gravity.CENTER makes the offsets relative to the screen centre. When the button isn't
	 * visible, both offsets stay 0 and the toast appears at the centre.
	 */
	private void displayToastAboveButton(View button, String message) {  
		int xOffset = 0;
		int yOffset = 0;
		Rect gvr = new Rect();  
		View parent = (View) button.getParent();  
		int parentHeight = parent.getHeight();  
		boolean isVisible = button.getGlobalVisibleRect(gvr);  
		if (isVisible) {  

			View root = button.getRootView();
			int halfWidth = root.getRight()/2;
			int halfHeight = root.getBottom()/2;
			int centrXbut=(gvr.right-gvr.left)/2+gvr.left;
			int centrYbut=(gvr.bottom-gvr.top)/2+gvr.top;
			// Both branches come to centrYbut - halfHeight - parentHeight, which lifts the toast
			// by the parent's height. With halfHeight 960, a button centre at y 1500 and a parent
			// height of 100, the offset is 440.
			if (centrYbut<=halfHeight){
				yOffset=-(halfHeight-centrYbut)-parentHeight;
			}else{
				yOffset=(centrYbut-halfHeight)-parentHeight;
			}
			// Both branches come to centrXbut - halfWidth. With halfWidth 540 and a centre at x
			// 200, the offset is -340.
			if (centrXbut<halfWidth){
				xOffset=-(halfWidth-centrXbut);
			}
			if (centrXbut>=halfWidth){
				xOffset=centrXbut-halfWidth;
			}
		} 

		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, xOffset, yOffset);  
		toast.show();
	}
}
