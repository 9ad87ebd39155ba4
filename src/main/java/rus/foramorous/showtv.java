/*
 * Types a multi-line text into a TextView one character at a time, pausing tim milliseconds
 * between characters. startTV gets the text from countday.main(2), splits it on '|' into rows
 * stored in archar, and starts a zaderzka task. Each task sleeps in the background and then, on
 * the UI thread, appends one character and starts the next task. slovo tracks the row being typed
 * (1 to 9) and i tracks the character. At the end of a row, startTV is called for the next row
 * with i reset. After the ninth row, stopgimn clears the rows and, when the saved "cbauto" flag is
 * set, calls showserdecko.updTextOnHeart.
 */
package rus.foramorous;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class showtv{
    /**
     * Static, and reassigned by every constructor call from the "mysettings" preferences file.
     */
    public static SharedPreferences mSettings;
    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_auto = "cbauto";
    /**
     * Read from the "cbauto" key by each constructor call and false when the key is absent; it
     * decides whether stopgimn calls showserdecko.updTextOnHeart.
     */
    static boolean isCBauto;
    Context ctx;
    TextView tt;
    /**
     * Delay per character in milliseconds. At 50, a 20-character row takes 21 ticks, just over a
     * second, because one extra tick moves on to the next row.
     */
    public static int tim=50;
    /**
     * Static stop flag checked after each appended character: when true, no new task is started.
     * initGimn sets it back to false on every row change.
     */
    public static boolean iscanc;

    char[] nam1 = null, nam2 = null,
            sym1 = null, sym2 = null, sym3 = null, sym4 = null, sym5 = null, sym6 = null, sym7 = null;
    /**
     * The array holds copies of the nine null references, so later assignments to archar[k]
     * replace its own slots and never change nam1 through sym7. Slot k holds row k + 1.
     */
    char [][] archar = {nam1, nam2, sym1, sym2, sym3, sym4, sym5, sym6, sym7};
    zaderzka zader;
    /**
     * Seven minus the number of rows, so three rows give 4.
     */
    int razn;
    /**
     * Index of the character to show next. doInBackground increments it before the pause, so a
     * caller passing -1 starts at character 0.
     */
    int i;
    String[] mdat1, mdat2, mdat3, mdat4, mdat5, mdat6, mdat7;
    /**
     * Number of the row being typed, 1 to 9; onPostExecute maps it to archar[slovo - 1].
     */
    int slovo;

    public showtv(Context context, TextView tv) {
        ctx = context;
        tt = tv;
        tt.setText("");

        mSettings = ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        if(mSettings.contains(APP_PREFERENCES_auto)){isCBauto = mSettings.getBoolean(APP_PREFERENCES_auto, false);}else{isCBauto=false;}
    }

    public void stopgimn(){
        try{
            // Any exception is swallowed, including the NullPointerException raised when no task
            // was ever started.
            zader.cancel(true);
        }catch (Exception e){}

        // Clears all nine rows, so a later initGimn with fewer rows leaves the remaining slots
        // null, and those rows are skipped.
        for (int k=0; k<archar.length; k++) {archar[k]=null;}

        if (isCBauto){showserdecko.updTextOnHeart();}
    }

    public void initGimn(){

        iscanc = false;
        new countday(ctx);
        // The text is split at each '|', so "a|b|c" yields three rows.
        String[] parts = countday.main(2).split("[|]");

        razn = 7-parts.length;

        // Only the first parts.length slots are overwritten; later slots keep their earlier
        // content, which is null after construction or after stopgimn.
        for (int k=0; k<parts.length; k++) {archar[k]=parts[k].toCharArray();}
    }

    /**
     * Each call fetches and splits the text again and clears iscanc, and this includes every
     * internal move to the next row.
     */
    public void startTV(int slov, int ii){
        i=ii;
        slovo = slov;
        initGimn();
        // Each tick needs a new zaderzka because an AsyncTask instance can be executed only once.
        zader = new zaderzka();
        zader.execute();
    }

    // Prints the text one character per tick, each line of archar on a new line.
    class zaderzka extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            i++;
            // A cancelled task skips the pause, and AsyncTask then calls onCancelled instead of
            // onPostExecute, so no character is appended and the chain ends.
            if (isCancelled()){System.out.print("stop zast");}
            else{
                try {
                    // Sleeps on the background thread so the UI thread stays free; an
                    // interruption, such as from cancel(true), only prints the stack trace and
                    // ends the pause early.
                    TimeUnit.MILLISECONDS.sleep(tim);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Cases 1 to 9 follow one pattern for row slovo: append archar[slovo - 1][i] and start
            // the next tick, or, when the row is null or finished, call startTV(slovo + 1, -1).
            // Only case 9 ends with stopgimn instead, and any other slovo matches no case, so the
            // chain stops.
            switch (slovo){

                case 1:

                    // Example: for the row "ab", the ticks with i = 0 and i = 1 append 'a' and
                    // 'b', and the tick with i = 2 hands over to row 2.
                    if (archar[0] != null) {
                        if (i < archar[0].length) {
                            tt.setText(tt.getText().toString() + archar[0][i]);
                            try {
                                zader.cancel(true);
                            }catch (Exception e){}
                            // When iscanc is set, no next task starts, and typing halts after this
                            // character with i and slovo left where they were.
                            if (!iscanc){
                            zader = new zaderzka();
                            zader.execute();}
                        }else{startTV(2,-1);}
                    }else{startTV(2,-1);}
                    break;

                case 2:

                    if (archar[1] != null) {
                        // For rows 2 to 9, the first tick (i == 0) adds a line break before the
                        // row's first character, while row 1 gets none. A row that exists but is
                        // empty still gets its line break, because this check runs before the
                        // length check.
                        if (i==0){tt.setText(tt.getText().toString()+"\n");}
                        if (i < archar[1].length) {
                            tt.setText(tt.getText().toString() + archar[1][i]);
                            try {
                                zader.cancel(true);
                            }catch (Exception e){}
                            if (!iscanc){
                                zader = new zaderzka();
                                zader.execute();}
                        }else{startTV(3,-1);}
                    }else{startTV(3,-1);}
                    break;
                case 3:

                    if (archar[2] != null) {
                        if (i==0){tt.setText(tt.getText().toString()+"\n");}
                        if (i < archar[2].length) {
                            tt.setText(tt.getText().toString() + archar[2][i]);
                            try {
                                zader.cancel(true);
                            }catch (Exception e){}
                            if (!iscanc){
                                zader = new zaderzka();
                                zader.execute();}
                        }else{startTV(4,-1);}
                    }else{startTV(4,-1);}
                    break;
                case 4:

                    if (archar[3] != null) {
                        if (i==0){tt.setText(tt.getText().toString()+"\n");}
                        if (i < archar[3].length) {
                            tt.setText(tt.getText().toString() + archar[3][i]);
                            try {
                                zader.cancel(true);
                            }catch (Exception e){}
                            if (!iscanc){
                                zader = new zaderzka();
                                zader.execute();}
                        }else{startTV(5,-1);}
                    }else{startTV(5,-1);}
                    break;
                case 5:

                    if (archar[4] != null) {
                        if (i==0){tt.setText(tt.getText().toString()+"\n");}
                        if (i < archar[4].length) {
                            tt.setText(tt.getText().toString() + archar[4][i]);
                            try {
                                zader.cancel(true);
                            }catch (Exception e){}
                            if (!iscanc){
                                zader = new zaderzka();
                                zader.execute();}
                        }else{startTV(6,-1);}
                    }else{startTV(6,-1);}
                    break;
                case 6:

                    if (archar[5] != null) {
                        if (i==0){tt.setText(tt.getText().toString()+"\n");}
                        if (i < archar[5].length) {
                            tt.setText(tt.getText().toString() + archar[5][i]);
                            try {
                                zader.cancel(true);
                            }catch (Exception e){}
                            if (!iscanc){
                                zader = new zaderzka();
                                zader.execute();}
                        }else{startTV(7,-1);}
                    }else{startTV(7,-1);}
                    break;
                case 7:

                    if (archar[6] != null) {
                        if (i==0){tt.setText(tt.getText().toString()+"\n");}
                        if (i < archar[6].length) {
                            tt.setText(tt.getText().toString() + archar[6][i]);
                            try {
                                zader.cancel(true);
                            }catch (Exception e){}
                            if (!iscanc){
                                zader = new zaderzka();
                                zader.execute();}
                        }else{startTV(8,-1);}
                    }else{startTV(8,-1);}
                    break;
                case 8:

                    if (archar[7] != null) {
                        if (i==0){tt.setText(tt.getText().toString()+"\n");}
                        if (i < archar[7].length) {
                            tt.setText(tt.getText().toString() + archar[7][i]);
                            try {
                                zader.cancel(true);
                            }catch (Exception e){}
                            if (!iscanc){
                                zader = new zaderzka();
                                zader.execute();}
                        }else{startTV(9,-1);}
                    }else{startTV(9,-1);}
                    break;
                case 9:

                    if (archar[8] != null) {
                        if (i==0){tt.setText(tt.getText().toString()+"\n");}
                        if (i < archar[8].length) {
                            tt.setText(tt.getText().toString() + archar[8][i]);
                            try {
                                zader.cancel(true);
                            }catch (Exception e){}
                            if (!iscanc){
                                zader = new zaderzka();
                                zader.execute();}
                        }else{stopgimn();}
                    }else{stopgimn();}
                    break;

            }

        }
    }
}
