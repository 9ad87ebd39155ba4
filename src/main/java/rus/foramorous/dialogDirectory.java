/*
 * Shows a folder-browser dialog that lists the subfolders and .mp3 files of one folder, starting
 * from the path saved in shared preferences or, if none is saved, from the parent of external
 * storage. showdialog builds and shows the Dialog, then initialize finds its views, fills the
 * lists and sets a click listener that goes up through the first row, opens folders, or toggles a
 * selected file. The static fields currentPath, isKoren, selectedIndex and dialog carry state
 * between these listeners, and onposbut saves currentPath back and hands it to MainActivity. OK is
 * enabled only while the current folder holds files accepted by showserdecko.Mp3Filter.
 */
package rus.foramorous;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class dialogDirectory
{
	public interface positivbutlistener {void onOk(String fullpath2);};
	positivbutlistener listenerOK;
 public static Context context;
 public static Dialog dialog;
 /**
  * True when currentPath has no parent folder; the list then has no up row, so row positions map
  * straight onto folder entries.
  */
 public static boolean isKoren=false;
 private static String currentPath;
 /**
  * files2 holds the full sorted listing of currentPath; files is the list the adapter shows: an up
  * row when not at the root, then only the folders and .mp3 files from files2.
  */
 private List<File> files = new ArrayList<File>();
 private List<File> files2 = new ArrayList<File>();
 /**
  * -1 means no file row is selected; a rebuild of the list resets it.
  */
 private static int selectedIndex = -1;
 public static final String APP_PREFERENCES = "mysettings";
 public static final String APP_PREFERENCES_ETpath="ETpath";
 public static SharedPreferences mSettings;
 public static boolean iscontainmp3=false;
 /**
  * Row placed at position 0 to mean "go up"; the click handler never opens it and treats that
  * position by index alone.
  */
 File emptyfile=new File(android.os.Environment.getExternalStorageDirectory().getPath(), "..");
 static ListView LV;
  Button butCancel,butOk;
  TextView tvtitle;
	private Drawable fileIcon;
	private Drawable folderIcon;
	private String accessDeniedMessage;
	private FilenameFilter filenameFilter;
	
	/**
	 * Only the Context is taken here; the views and the dialog itself exist only after showdialog.
	 */
	public dialogDirectory(Context ctx)
	{
	    context=ctx;
	    mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		if(mSettings.contains(APP_PREFERENCES_ETpath))
		currentPath=mSettings.getString(APP_PREFERENCES_ETpath,android.os.Environment.getExternalStorageDirectory().getParent());
		else
		currentPath=android.os.Environment.getExternalStorageDirectory().getParent();
	}
	/**
	 * Static and working on the shared mSettings, so a dialogDirectory must have been constructed
	 * first; apply writes in the background and is used above Gingerbread, with commit on older
	 * platforms.
	 */
	public static void onposbut()
	{
	    SharedPreferences.Editor editor=mSettings.edit();
	    editor.putString(APP_PREFERENCES_ETpath,currentPath);
	    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD)editor.apply();
	    else editor.commit();
	    MainActivity.currentpath(currentPath);
	}
	/**
	 * butOk is assigned only in initialize, so call this after showdialog.
	 */
	void setbtokOnClicklist(View.OnClickListener oncl)
	{
	 butOk.setOnClickListener(oncl);
	}

	public void setFolderIcon(Drawable drawable)
	{
		folderIcon = drawable;
	}
	public void setFileIcon(Drawable drawable) 
	{
		fileIcon = drawable;
	}
	public void setAccessDeniedMessage(String accessDeniedMessage)
	{
		this.accessDeniedMessage = accessDeniedMessage;
	}
	/**
	 * Fits the current path into the title. maxWidth is 99% of the screen width; while "..." plus
	 * the path is too wide, the text up to the next slash found from index 2 is dropped, so
	 * "/storage/emulated/0/Music" becomes "/emulated/0/Music" and then "/0/Music". With no slash
	 * found there, the first two characters are dropped instead.
	 */
	private void changeTitle()
	{
		String TXT=currentPath;
		dialog.setTitle(TXT);
		int screenWidth=getScreenSize(context).x;
		int maxWidth=(int)(screenWidth*0.99);
		int titleWidth=getTextWidth(TXT,tvtitle.getPaint());
		if(titleWidth>maxWidth)
		{
		while(getTextWidth("..."+TXT,tvtitle.getPaint())>maxWidth)
		{
		int d=TXT.indexOf("/",2);
		if(d>0)TXT=TXT.substring(d);
		else TXT=TXT.substring(2);
		}
		dialog.setTitle("..."+TXT);
		}
		else dialog.setTitle(TXT);
	}

	/**
	 * Display.getSize does not exist on the oldest platforms, where the call throws
	 * NoSuchMethodError and the older getWidth and getHeight are used instead.
	 */
	private static Point getScreenSize(Context context)
	{
        Point screeSize = new Point();
        try
		{
            getDefaultDisplay(context).getSize(screeSize);
        }
		catch (NoSuchMethodError ignore)
		{
            screeSize.x = getDefaultDisplay(context).getWidth();
            screeSize.y = getDefaultDisplay(context).getHeight();
        }
        return screeSize;
    }

    private static Display getDefaultDisplay(Context context)
	{
        return  ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

	/**
	 * Returns the right edge of the measured text plus a fixed 80 pixels of margin; bounds left 2
	 * and width 300 give 382.
	 */
	public int getTextWidth(String str, Paint paint)
	{
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        return bounds.left+bounds.width()+80;
    }

	
    /**
     * Folders come first, then entries sorted by full path in case-sensitive string order.
     * listFiles gives null for an unreadable folder, and Arrays.asList then throws
     * NullPointerException, which RebuildFiles and initialize catch.
     */
    private List<File> getFiles(String directoryPath)
	{
        File f= new File(directoryPath);
        // filenameFilter is never set here, and listFiles with a null filter returns every entry.
        List<File> fl=Arrays.asList(f.listFiles(filenameFilter));
        Collections.sort(fl,new Comparator<File>(){
            @Override
            public int compare(File f1, File f2)
			{
                return (f1.isDirectory() && f2.isFile())?
               			-1 :(f1.isFile() && f2.isDirectory())?
               			1:f1.getPath().compareTo(f2.getPath());
            }
        });
		return fl;
    }

    /**
     * Reloads the list for currentPath. The folder is read before the lists are cleared, so a
     * failed read leaves the previous rows in place, shows a toast and returns false.
     */
    private boolean RebuildFiles(ArrayAdapter<File> adapter)
	{
	 try
	 {
	  List<File> nuFiles  = getFiles(currentPath);
	  files2.clear();
	  files.clear();
	  // The up row must come first: the click handler reads position 0 as "go up" whenever isKoren
	  // is false.
	  if(!isKoren)files.add(emptyfile);
	  selectedIndex = -1;
	  files2.addAll(nuFiles);
	  for(java.io.File file:files2)
	  {
	   // The suffix check is case-sensitive, so "song.mp3" is listed but "SONG.MP3" is not.
	   if(file.isDirectory()||file.getName().endsWith(".mp3"))files.add(file);
	  }
	  adapter.notifyDataSetChanged();
	  changeTitle();
	  return true;
	 }
	 catch (NullPointerException e)
	 {
	  // A generic system string is shown unless an access-denied message was set and is not empty.
	  String message = context.getResources().getString(android.R.string.unknownName);
      if (!accessDeniedMessage.equals("")) message = accessDeniedMessage;
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      return false;
     }
	}

	/**
	 * Static, so it closes whichever dialog showdialog created last.
	 */
	public static void dismissdialog()
	{
	 dialog.dismiss();
	}

	/**
	 * Needs the dialog already shown with its content view set, since every view here is looked up
	 * through dialog.
	 */
	private void initialize()
	{
	 LV=(ListView)dialog.findViewById(R.id.LVpaths);
	 butCancel=(Button)dialog.findViewById(R.id.myalertcancel);
	 butCancel.setOnClickListener(new View.OnClickListener(){
     @Override
     public void onClick(View arg0)
	 {
      dismissdialog();
     }});
	 butOk=(Button)dialog.findViewById(R.id.myalertok);
	 tvtitle=(TextView)dialog.findViewById(android.R.id.title);
	 File fel=new File(currentPath);
	 File parent=fel.getParentFile();
	 // The root is detected by getParentFile returning null, for example for "/".
	 if(parent!=null)isKoren=false;
				   else isKoren=true;
            java.io.File f = new File(currentPath); // КОРЕНЬ - parent=null//
            // Uses the Mp3Filter from showserdecko rather than the ".mp3" suffix check, and when
            // listFiles returns null the OK button is disabled.
            java.io.File[] mp3Files = f.listFiles(new showserdecko.Mp3Filter());
            if(mp3Files!=null && mp3Files.length > 0) iscontainmp3=true;
            else iscontainmp3=false;
            if(iscontainmp3)butOk.setEnabled(true);
            else butOk.setEnabled(false);
			files2.clear();
			files.clear();
			// An unreadable or removed folder shows only the up row, after the toast.
			try{files2.addAll(getFiles(currentPath));}
			catch (NullPointerException e){Toast.makeText(context, accessDeniedMessage, Toast.LENGTH_SHORT).show();}
			if(!isKoren)files.add(emptyfile);
			for(java.io.File file:files2)
			{
				if(file.isDirectory()||file.getName().endsWith(".mp3"))files.add(file);
			}
			// The adapter is handed files itself, so later clear, add and notifyDataSetChanged
			// calls in RebuildFiles change these rows in place.
			LV.setAdapter(new FileAdapter(context,files));
			
			LV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// An exception anywhere in this handler is swallowed, leaving the list, path
					// and OK button as they stood at that moment.
					try{
						if(!isKoren)
						{
							// With an up row present, position 0 means go to the parent folder.
							if(position==0)
							{
								File fel=new File(currentPath);
                                File parentDir=fel.getParentFile(); 
								if(parentDir!=null)
								{
                                   currentPath=parentDir.getPath();
								   File fel2=new File(currentPath);
								   File parentDir2=fel2.getParentFile();
								   // isKoren is worked out again for the new path: going up from
								   // "/storage" to "/" finds no parent, so the next rebuild shows
								   // no up row.
								   if(parentDir2!=null)isKoren=false;
								   else isKoren=true;
								   RebuildFiles((FileAdapter)parent.getAdapter());
								  } // НАЗАД
								else
								{
								 // currentPath has no parent, so only the root flag is set before
								 // the rebuild.
								 isKoren=true;
								}
							   RebuildFiles((FileAdapter)parent.getAdapter());
							}
							else // 2,3,4,5,...
							{
							 // Any folder opened from a listed row has a parent, so the up row is
							 // needed.
							 isKoren=false;
							 ArrayAdapter<File> adapter = (FileAdapter)parent.getAdapter();
							 File file =adapter.getItem(position);
							  if(file.isDirectory()) // мы можем продолжить путь
							  {
							   // A folder that can't be listed leaves currentPath at the one shown.
							   currentPath=file.getPath();
							   if(!RebuildFiles(adapter))currentPath=file.getParent();
							  }
							  else
							  { // выбор файла
							  // Tapping a file selects its row, and tapping the same row again
							  // clears the selection.
							  if (position != selectedIndex) {
								selectedIndex = position;
							} else {
								selectedIndex = -1;
							}
							  adapter.notifyDataSetChanged();
							  }
							}
						}
						else // КОРЕНЬ
						{
						 // At the root there is no up row, so position 0 is a real entry.
						 isKoren=false;
						 ArrayAdapter<File> adapter = (FileAdapter)parent.getAdapter();
						 File file =adapter.getItem(position);
						  if(file.isDirectory())
						  {
						   // isKoren was cleared above, so RebuildFiles adds the up row for the
						   // new folder. If it can't be listed, the root and its rows stay.
						   currentPath=file.getPath();
						   if(!RebuildFiles(adapter)){currentPath=file.getParent();isKoren=true;}
						  }
						  else
						  { // выбор файла
						  if (position != selectedIndex) {
								selectedIndex = position;
							} else {
								selectedIndex = -1;
							}
                          adapter.notifyDataSetChanged();
						  }
						}
                        
						 // After every tap the OK button is updated for the folder now shown, by
						 // the same Mp3Filter test initialize uses.
						 File f = new File(currentPath);
						 File[] files = f.listFiles(new showserdecko.Mp3Filter());
						 if(files.length > 0) iscontainmp3=true;
						 else iscontainmp3=false;
						 butOk.setEnabled(iscontainmp3);
					  }
					  catch (Exception e) {}
				   }});
	
	}
	 /**
	  * Each row comes from R.layout.listitem, whose view super.getView must return as a TextView;
	  * the row shows the file name with the folder or file icon.
	  */
	 private class FileAdapter extends ArrayAdapter<File>
	 {
		public FileAdapter(Context context, List<File> files)
		{
			super(context, R.layout.listitem, files);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView view = (TextView)super.getView(position, convertView, parent);
			File file = getItem(position);
			if (view != null)
			{
				view.setText(file.getName());
				if (file.isDirectory())
					setDrawable(view, folderIcon); //папка
				else setDrawable(view, fileIcon); // файл
			}
				return view;
			}

		private void setDrawable(TextView textView, Drawable drawable)
		{
			if (textView != null)
			{
			 if (drawable != null)
			 {
				// setCompoundDrawables draws nothing unless the drawable has bounds, so a fixed 60
				// by 60 pixel box is set; the null branch removes an icon left on a recycled row.
				drawable.setBounds(0, 0, 60, 60);
				textView.setCompoundDrawables(drawable, null, null, null);
			 }
			 else
				textView.setCompoundDrawables(null, null, null, null);
			 }
		}
    }
	/**
	 * dialog exists only after showdialog, so call this afterwards.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener dl)
	{
	 dialog.setOnDismissListener(dl);
	}
	/**
	 * Order matters: the dialog is shown before initialize looks up its views, and changeTitle
	 * needs the tvtitle that initialize sets. The window is content-wide, full-height and dims
	 * what is behind it by half.
	 */
	public void showdialog() 
	{
	 dialog=new Dialog(context);
	 dialog.setTitle(context.getString(R.string.dialdir_title));
	 dialog.setContentView(R.layout.dialdirectory);
	 dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradbut1));
	 dialog.setCancelable(true); //false - нельзя отменить
	 dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.MATCH_PARENT);
	 WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
     lp.dimAmount = 0.5f;
	 dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation3; //анимация
	 // Pushes the dim amount and animation style set above to the window.
	 dialog.getWindow().setAttributes(lp);
	 dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	 dialog.show();
	 initialize();
	 changeTitle();
	}
	}
