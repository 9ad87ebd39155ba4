/*
 * Shows a dialog with a date picker and saves each picked date as the counter's start date.
 * showdialog reads the stored "month|day|year" value, or today if none is stored, and opens the
 * picker on it. Every change in the picker runs myCallBack, which stores the new date, using today
 * in place of a future one, and then asks MainActivity to refresh its date button.
 */
package rus.foramorous;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class dialogDTP {


	/**
	 * Created anew by each showdialog call.
	 */
	Dialog dialog;
	/**
	 * dialog stays null until showdialog runs, so setOnDismissListener must be called after
	 * it.
	 */
	public dialogDTP(Context curentContext) {
		 context = curentContext;
	}


	DatePicker pickerDate;
	Context context;
	
	/**
	 * Its date fields keep the last parsed values between calls.
	 */
	DatePicker.OnDateChangedListener myCallBack = new DatePicker.OnDateChangedListener() {
		 Date date, date2;
		 int y,m,d;
		 
		    @Override
		    public void onDateChanged(DatePicker view, int year,
		            int monthOfYear, int dayOfMonth) {
		    	SharedPreferences.Editor editor = MainActivity.mSettings.edit();
		    	SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yyyy HH:mm:ss");
		    	// DatePicker months start at 0, so one is added to build an M/dd/yyyy string at
		    	// midnight.
		    	String datedb = String.valueOf(monthOfYear+1)+"/"+String.valueOf(dayOfMonth)+"/"+String.valueOf(year)+" 00:00:00";
	    		String datecurrent = formatter.format(new Date());
	    		
	    		try {
		    			date = formatter.parse(datedb);
		    			date2 = formatter.parse(datecurrent);
		    			System.out.println(datedb);
			    		System.out.println(datecurrent);
			    		System.out.println(date);
			    		System.out.println(date2);
					} catch (ParseException e) {
						e.printStackTrace();
					}
	    		
	    		
	    		System.out.println(year+"|"+monthOfYear+"|"+dayOfMonth);
		    		// A date in the future is replaced by today
		    		if(date.after(date2)){
		    			// The results of 1, 2 and 3 are stored as month, day and year, the order
		    			// countday reads them in.
		    			m = MainActivity.getCurrentDate(1);
			    		d = MainActivity.getCurrentDate(2);
			    		y = MainActivity.getCurrentDate(3);
			    		System.out.println("qqq"+dayOfMonth+"."+monthOfYear+"."+year);
		    		}
		    		else{
		    			// Picking today is kept, since today's midnight is not after the current
		    			// time.
		    			m = monthOfYear+1;
		    			d = dayOfMonth;
		    			y = year;
		    		
		    		}
		    		
	    		System.out.println(("qqq11")+d+"."+m+"."+y);
	    		// Stored as "month|day|year" without padding, e.g. "3|7|2020"; countday.main and
	    		// showdialog both read this order.
	    		editor.putString(countday.APP_PREFERENCES_Date, String.valueOf(m)+"|"+String.valueOf(d)+"|"+String.valueOf(y));
	    		// apply writes in the background and exists from API level 9 on; older versions
	    		// use the blocking commit.
	    		if(MainActivity.currentapiVersion>Build.VERSION_CODES.GINGERBREAD){
	    			editor.apply();
	    		}
	    		else{
	    			editor.commit();
	    		}
	    		MainActivity.updateDateBut();
	    		
		    }
		};
		
	private void initialize() {
		
	}
	public void setOnDismissListener(DialogInterface.OnDismissListener dl) {
		dialog.setOnDismissListener(dl);
		
	}
	 public void showdialog() {
		 int myYear;
			int myMonth;
			int myDay;
		 String[] dateParts;
			if(MainActivity.mSettings.contains(countday.APP_PREFERENCES_Date)){
				 dateParts = MainActivity.mSettings.getString(countday.APP_PREFERENCES_Date, String.valueOf(MainActivity.getCurrentDate(1))+"|"+String.valueOf(MainActivity.getCurrentDate(2))+"|"+String.valueOf(MainActivity.getCurrentDate(3))).split("[|]");
			}
			else{
				String currentDate = String.valueOf(MainActivity.getCurrentDate(1))+"|"+String.valueOf(MainActivity.getCurrentDate(2))+"|"+String.valueOf(MainActivity.getCurrentDate(3));
				 dateParts = currentDate.split("[|]");
			
			}
			
			// Stored order is month, day, year, so index 2 is the year and index 0 the month.
			myYear = Integer.valueOf(dateParts[2]);
			myMonth = Integer.valueOf(dateParts[0]);
			myDay = Integer.valueOf(dateParts[1]);
			System.out.println("fromdialog"+myYear+"|"+myMonth+"|"+myDay);
		 dialog = new Dialog(context);
		 dialog.setTitle(context.getString(R.string.dialdtp_title));
			dialog.setContentView(R.layout.dialogdatepicker);
			 dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradbut1));
		        dialog.setCancelable(true);
			pickerDate = (DatePicker) dialog.findViewById(R.id.pickerdate);
			// Month goes back to zero-based for the picker, and myCallBack is attached here so
			// each change is saved at once.
			pickerDate.init(myYear, myMonth-1, myDay, myCallBack);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();	 
			// Dims what lies behind the dialog at half strength; this and the animation set on the
			// window's attribute object take effect through setAttributes below.
			lp.dimAmount=0.5f;
			dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation3;
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
			dialog.show();
		    
		    initialize();
		 
	 }
}
