/*
 * Shows a colour-picker dialog from the holocolorpicker library, linking a saturation/value bar
 * and an opacity bar to the picker wheel. Pressing its button passes the dialog and the picked
 * colour to the OnColorListener given at construction, then closes the dialog. The colour stored
 * under "color" in shared preferences, or white if none is stored, is shown as the picker's old
 * centre colour.
 */
package rus.foramorous;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class dialogHCP
{
 public static final String APP_PREFERENCES = "mysettings";
 public static final String APP_PREFERENCES_Color = "color";
 static SharedPreferences mSettings;
 Button butOK;
 OnColorListener listener;
 public interface OnColorListener
 {
 void onOk(Dialog dialog, int color);
 }
 Context context;
 static Dialog dialog;
 public static int ColorHCP;
 public dialogHCP(Context ctx,OnColorListener list)
 {
    context=ctx;
    listener=list;
 }
 
 /**
  * mSettings and dialog are static and are replaced on each call, so the static dismissdialog acts
  * on the most recent dialog.
  */
 public void show()
 {
 mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
 dialog= new Dialog(context);
 dialog.setTitle(context.getString(R.string.dialcolor_title));
 dialog.setContentView(R.layout.holocolorpickerdialog);
 dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradbut1));
 dialog.setCancelable(true);
 dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
 WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
 lp.dimAmount = 0.5f;
 dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation3;
 dialog.getWindow().setAttributes(lp);
 dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

 dialog.show();
 
 ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
 SVBar svBar = (SVBar) dialog.findViewById(R.id.svbar);
 butOK = (Button)dialog.findViewById(R.id.DialCOLOR);
 butOK.setOnClickListener(new View.OnClickListener(){
   @Override
   public void onClick(View v) {
    // getColor returns the colour as ARGB, so the opacity bar's alpha is part of the value.
    listener.onOk(dialog,picker.getColor());
	dialog.dismiss();} });
 OpacityBar opacityBar = (OpacityBar) dialog.findViewById(R.id.opacitybar);
 // The "old" centre shows the saved colour, or white when none is stored. The Color.WHITE default
 // is never reached because contains is checked first.
 if(mSettings.contains(APP_PREFERENCES_Color))picker.setOldCenterColor(mSettings.getInt(APP_PREFERENCES_Color,Color.WHITE));
 else picker.setOldCenterColor(context.getResources().getColor(android.R.color.white));
 // Once the bars are linked, moving them changes the picker's current colour.
 picker.addSVBar(svBar);
 picker.addOpacityBar(opacityBar);
 

 
 }
 
 
 /**
  * Calling this before any show throws, because dialog is still null.
  */
 public static void dismissdialog(){dialog.dismiss();}
}
