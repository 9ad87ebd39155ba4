/*
 * Shows a picture chooser: a gallery of thumbnails from MainActivity.mImageIds with a large
 * preview above it. The gallery's selection listener cross-fades the chosen picture into the
 * ImageSwitcher and records its position in karid. The switcher's views come from makeView.
 * Tapping the preview stores karid as the "image" int in MainActivity.mSettings, closes the
 * dialog, and refreshes showserdecko and the main screen's image button. The saved index is read
 * back to preselect the same picture the next time the dialog opens.
 */
package rus.foramorous;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

public class dialogimage implements ViewSwitcher.ViewFactory{
    LinearLayout fondial;
    Context context;
    Dialog dialog;
    ImageSwitcher mSwitcher1;
    ImageView iv;
    /**
     * Position of the picture currently selected in the gallery, as an index into
     * MainActivity.mImageIds; it is the value that a tap on the preview saves.
     */
    int karid;

    public dialogimage(Context context) {
        this.context = context;
    }

    private void initialize() {
        mSwitcher1 = (ImageSwitcher) dialog.findViewById(R.id.switcher1);
        // setFactory makes the switcher call makeView to build the views it alternates between, so
        // it has to run before any image is set on the switcher.
        mSwitcher1.setFactory(this);
        mSwitcher1.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        mSwitcher1.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));

        fondial = (LinearLayout) dialog.findViewById(R.id.fondial);
        // The panel is limited to half the display height, for example 400 pixels on an
        // 800-pixel-tall screen, and its width follows its content.
        fondial.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, MainActivity.dispheight / 2));

        Gallery g = (Gallery) dialog.findViewById(R.id.gallery1);
        g.setAdapter(new ImageAdapter(context));
        // Thumbnails other than the selected one are drawn at half opacity.
        g.setUnselectedAlpha(0.5f);

        g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Each change of selection fades the preview to the chosen picture, using the fade
                // animations set above.
                mSwitcher1.setImageResource(MainActivity.mImageIds[position]);
                karid = position;
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // With no saved value the gallery starts at the first picture; the contains check gives
        // the same result as getInt's default of 0.
        if (MainActivity.mSettings.contains("image")){karid = MainActivity.mSettings.getInt("image",0);}else{karid=0;}
        // The stored value is a gallery position written by makeView's click handler, so it has to
        // be a valid index into mImageIds.
        g.setSelection(karid);
    }

    /**
     * Only valid after showdialog, which creates dialog.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dl){
        dialog.setOnDismissListener(dl);
    }

    public void showdialog(){
        dialog = new Dialog(context);
        dialog.setTitle(context.getString(R.string.dialimg_title));
        dialog.getWindow().getDecorView().setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(R.layout.dialimage);
        dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradbut1));

        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        // As in the font dialog, getAttributes returns the object held in lp, so setAttributes
        // below applies this animation along with dimAmount.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation3;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.show();
        initialize();
    }

    /**
     * The switcher calls this for each view it needs. Every call builds a fresh ImageView and
     * stores it in iv, so iv holds the view made most recently. Every view gets the same click
     * handler, so tapping whichever view is showing saves the current karid.
     */
    @Override
    public View makeView() {
        iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher.LayoutParams.MATCH_PARENT, ImageSwitcher.LayoutParams.MATCH_PARENT));
        iv.setDrawingCacheEnabled(true);
        iv.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = MainActivity.mSettings.edit();
                editor.putInt("image",karid);

                // apply, which writes in the background, is used only above GINGERBREAD; older
                // versions use the synchronous commit.
                if (MainActivity.currentapiVersion > Build.VERSION_CODES.GINGERBREAD){
                    editor.apply();
                }else{editor.commit();}

                dialog.dismiss();
                // A failing showserdecko refresh is ignored, so updateImagebut still runs.
                try {showserdecko.updateView();}catch (Exception e){}
                MainActivity.updateImagebut();
            }
        });
        return iv;
    }

    /**
     * Supplies the gallery with one thumbnail per entry of MainActivity.mImageIds; each item and
     * each item id is just its position.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return MainActivity.mImageIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new ImageView on each call. adjustViewBounds together with wrap-content
            // sizing lets each thumbnail keep its picture's aspect ratio.
            ImageView i = new ImageView(mContext);

            i.setImageResource(MainActivity.mImageIds[position]);
            i.setAdjustViewBounds(true);
            i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            i.setBackgroundColor(Color.TRANSPARENT);

            return i;
        }
    }
}
