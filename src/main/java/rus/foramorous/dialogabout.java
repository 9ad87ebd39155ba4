/*
 * Builds a full-screen About dialog holding a TabHost with help and about tabs, custom tab
 * indicators, and a slide animation between tabs. Three image buttons open the app's store page,
 * start an e-mail with device details in its body, or close the dialog. Their touch handlers act
 * only on ACTION_UP and return false. Cancelling the dialog clears MainActivity.isshowdialabout.
 */
package rus.foramorous;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class dialogabout
{
Dialog dialog;
Context context;
ImageButton aboutib1,aboutib2,aboutib3;
TabHost tabs;
ScrollView SVT1,SVT2;
 public dialogabout(Context c)
{
 context=c;
}

/**
 * Inflates custtablay and fills its label and icon, giving the view used as one tab's indicator.
 */
static private View createTabView(Context ctx,String text,int id)
{
    View tabv1 = LayoutInflater.from(ctx).inflate(R.layout.custtablay, null);
    TextView tv = (TextView) tabv1.findViewById(R.id.tabsText);
    ImageView iw=(ImageView) tabv1.findViewById(R.id.tabsimg);
	iw.setImageResource(id);
    tv.setText(text);
    return tabv1;
}

/**
 * The tag and the indicator label are both strid; setContent with actcont is called after the
 * factory, so the tab body is the view with that id inside the TabHost.
 */
private void addTab(int actcont,View content, String strid,int id) {
TabHost.TabSpec tabSpec=tabs.newTabSpec(strid).setIndicator(createTabView(context,strid,id)).setContent(new TabHost.TabContentFactory(){
			@Override
            public View createTabContent(String tag)
			{
				return content;
            }});
tabSpec.setContent(actcont);
tabs.addTab(tabSpec);
}

 public void aboutpril()
{
 dialog=new Dialog(context);
 dialog.setTitle(context.getString(R.string.dialab_about));
 dialog.setContentView(R.layout.about);
 dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradbut1));
 dialog.setCancelable(true);
 dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
 WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
 lp.dimAmount = 0.5f;
 dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation3; //анимация
 dialog.getWindow().setAttributes(lp);
 dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
 dialog.show();
 // наполняем
 aboutib1=(ImageButton)dialog.findViewById(R.id.imageBut1);
 aboutib2=(ImageButton)dialog.findViewById(R.id.imageBut2);
 aboutib3=(ImageButton)dialog.findViewById(R.id.imageBut3);
 tabs=(TabHost)dialog.findViewById(android.R.id.tabhost);
 SVT1=(ScrollView)dialog.findViewById(R.id.SVtab1);
 SVT2=(ScrollView)dialog.findViewById(R.id.SVtab2);
 // A TabHost found by id rather than through TabActivity needs setup before tabs can be added.
 tabs.setup();
 addTab(R.id.tab1,new TextView(context),context.getString(R.string.main_help),R.drawable.help);
 addTab(R.id.tab2,new TextView(context),context.getString(R.string.main_menu_about),R.drawable.info);
// анимация
		tabs.setCurrentTab(0);
		tabs.setOnTabChangedListener(new AnimatedTabHostListener(context, tabs ,SVT1,SVT2));
		// Only a cancel, such as the back key or a touch outside, runs this; closing through the
		// third button calls dismiss, which does not trigger onCancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
		@Override
		public void onCancel(DialogInterface arg0){MainActivity.isshowdialabout=false;}
		});
 TextView view = (TextView) dialog.findViewById(R.id.textViewdialog1);
 aboutib1.setOnTouchListener(new View.OnTouchListener()
 {
 @Override
 public boolean onTouch(View arg0, MotionEvent event)
 {
  if(event.getAction()==MotionEvent.ACTION_UP)
  {
   try
   {
   // The market: link opens the store listing for this package; if no app can handle it,
   // startActivity throws and a toast is shown instead.
   context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
   }
   catch (Exception e)
   {
     Toast.makeText(context,R.string.erroc,Toast.LENGTH_SHORT).show();
   }
   }
 // Returning false leaves the touch unconsumed, so the button still shows its pressed state.
 return false;
}
});
aboutib2.setOnTouchListener(new View.OnTouchListener()
{
@Override
public boolean onTouch(View arg0, MotionEvent event)
{
 if(event.getAction()==MotionEvent.ACTION_UP)
 {
 try
 {
        String
		 email="feedback@mail.example",
		 version = "Version: " + android.os.Build.VERSION.RELEASE,
		 API = "API: " + android.os.Build.VERSION.SDK,
		 device = "Device: " + android.os.Build.DEVICE,
		 model = "Model: " + android.os.Build.MODEL,
		 product = "Product: " + android.os.Build.PRODUCT,
		subject = context.getString(R.string.app_name);
	    // The message/rfc822 type limits the chooser to mail apps; the body lists the OS release,
	    // API level, device, model and product on separate lines.
	    final Intent emailActivity = new Intent(Intent.ACTION_SEND);
        emailActivity.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailActivity.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailActivity.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        emailActivity.putExtra(Intent.EXTRA_TEXT, version + "\n" + API + "\n" + device + "\n" + model + "\n" + product);
        emailActivity.setType("message/rfc822");
        context.startActivity(Intent.createChooser(emailActivity, context.getString(R.string.pismouse)));
		}
		catch (Exception e)
		{
			Toast.makeText(context,R.string.errocpis,Toast.LENGTH_SHORT).show();
        }
  }
 return false;
 }
});
aboutib3.setOnTouchListener(new View.OnTouchListener()
{
@Override
public boolean onTouch(View arg0, MotionEvent event)
{
if(event.getAction()==MotionEvent.ACTION_UP)
{
// This close goes through dismiss, not cancel.
dialog.dismiss();
}
return false;
}
});

}


/**
 * Slides tab contents on each tab change: the outgoing view leaves and the incoming one enters
 * from the side that matches the direction of travel.
 */
public class AnimatedTabHostListener implements TabHost.OnTabChangeListener 
{
	private static final int ANIMATION_TIME = 240;
	private TabHost tabHost;
	private View previousView;
	private View currentView;
	private int currentTab;
	ScrollView firstTabScroll,secondTabScroll,thirdTabScroll;
	public AnimatedTabHostListener(Context context, TabHost th ,ScrollView SCV1 ,ScrollView SCV2)
	{
	 this.tabHost = th;
	 this.firstTabScroll = SCV1;
	 this.secondTabScroll = SCV2;
	 // The tab visible when the listener is built becomes the outgoing view on the first change;
	 // currentTab starts at 0, matching the tab chosen before the listener was attached.
	 this.previousView = tabHost.getCurrentView();
	 }
	@Override
	public void onTabChanged(String arg0)
	{
	currentView = tabHost.getCurrentView();
	// Moving to a higher tab index slides the old view out to the left and the new one in from the
	// right; a lower or equal index uses the mirrored pair.
	if (tabHost.getCurrentTab() > currentTab)
	{
	previousView.setAnimation(outToLeftAnimation());
	currentView.setAnimation(inFromRightAnimation());
	}
	else {
		previousView.setAnimation(outToRightAnimation());
		currentView.setAnimation(inFromLeftAnimation());
	}
	previousView = currentView;
	currentTab = tabHost.getCurrentTab();
	}
	private Animation inFromRightAnimation()
	{
	// X moves from one parent width to the right (1.0) to its resting place (0.0); Y stays at 0,
	// so the slide is purely horizontal.
	Animation inFromRight = new TranslateAnimation(
	Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	);
	return setProperties(inFromRight);
	}
	private Animation outToRightAnimation()
	{
	Animation outToRight = new TranslateAnimation(
	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	);
	return setProperties(outToRight);
	}
	private Animation inFromLeftAnimation()
	{
	Animation inFromLeft = new TranslateAnimation(
	Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	);
	return setProperties(inFromLeft);
	}
	private Animation outToLeftAnimation()
	{
	Animation outtoLeft = new TranslateAnimation(
	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	);
	return setProperties(outtoLeft);
	}
	/**
	 * Every slide lasts 240 ms and speeds up as it goes.
	 */
	private Animation setProperties(Animation animation)
	{
	animation.setDuration(ANIMATION_TIME);
	animation.setInterpolator(new AccelerateInterpolator());
	return animation;
	}
	}
}
