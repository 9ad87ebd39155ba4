/*
 * Shows a dialog of sixteen font samples and saves the one the user taps as the preferred font.
 * The caller builds it with a context and then calls showdialog, which creates and shows the
 * window and then runs initialize to bind the views. Each sample view i is drawn in the typeface
 * loaded from fonts/<MainActivity.fonts[i]>.ttf. Tapping a sample writes MainActivity.fonts[i]
 * under the "font" key of MainActivity.mSettings, closes the dialog and asks showserdecko to
 * refresh.
 */
package rus.foramorous;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class dialogfont {
    LinearLayout lfont;
    TextView tvf1,tvf2,tvf3,tvf4,tvf5,tvf6, tvf7,tvf8,tvf9,tvf10, tvf11, tvf12, tvf13, tvf14, tvf15, tvf16;
    Context context;
    Dialog dialog;

    public dialogfont(Context context) {
        this.context = context;
    }

    private void initialize() {
        tvf1 = (TextView)dialog.findViewById(R.id.tvfont1);
        tvf2 = (TextView)dialog.findViewById(R.id.tvfont2);
        tvf3 = (TextView)dialog.findViewById(R.id.tvfont3);
        tvf4 = (TextView)dialog.findViewById(R.id.tvfont4);
        tvf5 = (TextView)dialog.findViewById(R.id.tvfont5);
        tvf6 = (TextView)dialog.findViewById(R.id.tvfont6);
        tvf7 = (TextView)dialog.findViewById(R.id.tvfont7);
        tvf8 = (TextView)dialog.findViewById(R.id.tvfont8);
        tvf9 = (TextView)dialog.findViewById(R.id.tvfont9);
        tvf10 = (TextView)dialog.findViewById(R.id.tvfont10);
        tvf11 = (TextView)dialog.findViewById(R.id.tvfont11);
        tvf12 = (TextView)dialog.findViewById(R.id.tvfont12);
        tvf13 = (TextView)dialog.findViewById(R.id.tvfont13);
        tvf14 = (TextView)dialog.findViewById(R.id.tvfont14);
        tvf15 = (TextView)dialog.findViewById(R.id.tvfont15);
        tvf16 = (TextView)dialog.findViewById(R.id.tvfont16);

        lfont = (LinearLayout)dialog.findViewById(R.id.lfont);
        // The sample list gets half of MainActivity.dispheight as its height, so a 1280-pixel-tall
        // display gives it 640 pixels, while its width fills the dialog.
        lfont.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MainActivity.dispheight/2));

        // The array order matches MainActivity.fonts, so the view at index i stands for fonts[i],
        // and fonts needs at least sixteen entries.
        TextView[] textviewlist = {tvf1,tvf2,tvf3,tvf4,tvf5,tvf6,tvf7,tvf8,tvf9,tvf10,tvf11,tvf12,tvf13,tvf14,tvf15,tvf16};
        for (int i=0; i<textviewlist.length; i++){
            // The anonymous listener captures this final copy of the loop index, so each view
            // keeps its own position: tapping the third view (i = 2) saves fonts[2].
            final int j = i;
            try {
                // If the asset is missing or can't be read, the exception is swallowed and the
                // view keeps its default typeface but stays clickable.
                textviewlist[i].setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/"+MainActivity.fonts[i]+".ttf"));
            } catch (Exception e) {}

            textviewlist[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    SharedPreferences.Editor editor = MainActivity.mSettings.edit();
                    editor.putString("font", MainActivity.fonts[j]);
                    // apply writes to disk in the background and only exists from GINGERBREAD on,
                    // so it is used only above that level, with the synchronous commit used
                    // otherwise.
                    if (MainActivity.currentapiVersion > Build.VERSION_CODES.GINGERBREAD){
                        editor.apply();
                    }else{editor.commit();}

                    dialog.dismiss();
                    // Any exception from the refresh is ignored, so the saved choice stands even
                    // if the refresh fails.
                    try {showserdecko.updateView();}catch (Exception e){}
                }
            });
        }
    }

    /**
     * Only valid after showdialog, which creates dialog. Before that, dialog is null.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dl){
        dialog.setOnDismissListener(dl);
    }

    public void showdialog(){
        dialog = new Dialog(context);
        dialog.setTitle(context.getString(R.string.dialfont_title));
        dialog.setContentView(R.layout.font);
        dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradbut1));

        dialog.setCancelable(true);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims what lies behind the dialog to half, together with the FLAG_DIM_BEHIND added below.
        lp.dimAmount = 0.5f;
        // getAttributes returns the same attributes object held in lp, so the animation style set
        // here is applied along with dimAmount by the setAttributes call that follows.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation3;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.show();
        // initialize looks up views inside the content set from R.layout.font, so it depends on
        // setContentView having run above.
        initialize();
    }
}
