/*
 * Builds the text for how long has passed since a date kept in shared preferences, counted from
 * midnight of that date to the current moment. main reads two names and the stored
 * "month|day|year" string, falling back to today, turns both moments into Joda DateTime values and
 * passes them to printDifference. printDifference splits the gap into years, months, weeks, days,
 * hours, minutes and seconds, and makemassivtext attaches a plural unit word to each count, using
 * lasttwosymbols for its digits. All state is static, so ctx must be set through the constructor
 * before main runs, and the latest results stay in resStr and countime.
 */
package rus.foramorous;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.Seconds;

public class countday {
	/**
	 * Shared by every static method here; set only by the constructor and used for preferences and
	 * string resources.
	 */
	static Context ctx;
	static SharedPreferences mSettings;
	/**
	 * Name of the preferences file; the constants below are keys inside it.
	 */
	public final static String APP_PREFERENCES = "mysettings";
	public final static String APP_PREFERENCES_Color = "color";
	/**
	 * Holds the start date as "month|day|year" without leading zeros, e.g. "3|7|2020".
	 */
	public final static String APP_PREFERENCES_Date = "date";
	public final static String APP_PREFERENCES_FONT = "font";
	public final static String APP_PREFERENCES_Image = "image";
	public final static String APP_PREFERENCES_elka = "elka";
	public final static String APP_PREFERENCES_name1 ="name1";
	public final static String APP_PREFERENCES_name2 ="name2";
	public final static String APP_PREFERENCES_size1 = "size1";
	public final static String APP_PREFERENCES_size2 = "size2";
	
	private static String name1,name2;
	public static int mYear;
	public static int mMonth;
	public static int mDay;
	/**
	 * Seven counts from the latest printDifference call, in the order years, months, weeks, days,
	 * hours, minutes, seconds.
	 */
	static String[] countime;
	/**
	 * Last text built by main; returned again when reschange is not 1, 2 or 3.
	 */
	static String resStr="";
	
	static int datePart = 0;

	public countday(Context context){
		ctx=context;
			}

	
	/**
	 * i selects a field of today's date: 1 is the month, 2 the day and 3 the year. Any other i
	 * returns whatever the previous call stored in datePart.
	 */
	public static int getCurrentDate(int i) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd|MM|yyyy");
		String currentDate = sdf.format(new Date());
		// The pipe sits in a character class because a bare | in a regular expression means
		// alternation and would split between every character.
		String[] dateParts = currentDate.split("[|]");
		if(i==1){
				// Integer.valueOf drops the leading zero, so "07" becomes 7.
				datePart=Integer.valueOf(dateParts[1]);
			
		}
		else if(i==2){
			datePart=Integer.valueOf(dateParts[0]);
		}
		else if(i==3){
			datePart=Integer.valueOf(dateParts[2]);
		}
		
		return datePart;
	   }


	/**
	 * reschange picks the layout: 1 gives only the pipe-separated counts, 2 puts the names and the
	 * together label before them as pipe-separated fields, and 3 puts everything on separate
	 * lines. A parse failure returns null.
	 */
	public static String main(int reschange) {
		new countday(ctx);
		
		mSettings = ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		name1 = mSettings.getString(APP_PREFERENCES_name1, ctx.getString(R.string.main_name1));
		name2 = mSettings.getString(APP_PREFERENCES_name2, ctx.getString(R.string.main_name2));
		
		
		SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yyyy HH:mm:ss");
		String[] dateParts;
		// With no stored date the start is today, so the counts are the time elapsed since today's
		// midnight.
		if (mSettings.contains(APP_PREFERENCES_Date)) {
			dateParts = mSettings.getString(APP_PREFERENCES_Date, String.valueOf(getCurrentDate(1))+"|"+String.valueOf(getCurrentDate(2))+"|"+String.valueOf(getCurrentDate(3))).split("[|]");
		}
		else{
			String currentDate = String.valueOf(getCurrentDate(1))+"|"+String.valueOf(getCurrentDate(2))+"|"+String.valueOf(getCurrentDate(3));
			dateParts = currentDate.split("[|]");
		
		}
		// Stored parts are month, day and year, matching the M/dd/yyyy pattern; e.g. "3|7|2020"
		// becomes "3/7/2020 00:00:00", so counting starts at that date's midnight.
		String datedb = dateParts[0]+"/"+dateParts[1]+"/"+dateParts[2]+" 00:00:00";
		// The current time goes through the same formatter, so both values are cut to whole
		// seconds in the same time zone.
		String datecurrent = formatter.format(new Date());
		Date datedb1;
		Date d2;
		try {
			datedb1 = formatter.parse(datedb);
			d2 = formatter.parse(datecurrent);
			
			
			DateTime dt1 = new DateTime(datedb1);
			DateTime dt2 = new DateTime(d2);
			
			if(reschange==1){
				resStr = printDifference(dt1, dt2,1);
			}
			else if(reschange==2){
				resStr = name1+" "+ctx.getString(R.string.showtv_and)+" "+name2+ "| "+ctx.getString(R.string.showtv_tog)+"|"+printDifference(dt1, dt2,2);
				
				
			}
			else if(reschange==3){
				
				// trim removes the leading space and the trailing newline that printDifference
				// puts around its lines when n is 3.
				resStr = " "+name1+" "+ctx.getString(R.string.showtv_and)+" "+name2+" \n "+ctx.getString(R.string.showtv_tog)+" \n"+printDifference(dt1, dt2,3).trim();
			}
			return resStr;
			
	
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	

		return null;

	}
	
	/**
	 * Returns one entry per nonzero count, each a space, the number and its unit word, followed by
	 * "|" or, when n is 3, by " \n"; a gap of zero seconds gives an empty string.
	 */
	public static String printDifference(DateTime startDate, DateTime endDate, int n) {

		// Standard period type, which fills years, months, weeks, days, hours, minutes and
		// seconds.
		Period period = new Period(startDate, endDate);
		System.out.print(period.getYears() + " years, ");
		System.out.print(period.getMonths() + " months, ");
		System.out.print(period.getWeeks() + " weeks, ");
		System.out.print(period.getDays() + " days, ");
		System.out.print(period.getHours() + " hours, ");
		System.out.print(period.getMinutes() + " minutes, ");
		System.out.print(period.getSeconds() + " seconds, ");
		
		String countSend="";
	// Under a month, weeks and days come from the total day count and the smaller units from their
	// totals wrapped by modulo; e.g. 17 days, 5 hours and 3 minutes gives 2 weeks, 3 days, 5
	// hours, 3 minutes. Years and months are zero in this branch.
	if(period.getMonths()==0 & period.getYears()==0){
		int day = Days.daysBetween(startDate, endDate).getDays();
		int weeks = day/7;
		day = day % 7;
		
		int hours = Hours.hoursBetween(startDate, endDate).getHours();
		hours = hours % 24;
		
		int minutes = Minutes.minutesBetween(startDate, endDate).getMinutes();
		minutes = minutes % 60;
		
		int seconds = Seconds.secondsBetween(startDate, endDate).getSeconds();
		seconds = seconds % 60;
		
	
			countSend = String.valueOf(period.getYears())+"|"+String.valueOf(period.getMonths())+"|"+String.valueOf(weeks)+"|"+String.valueOf(day)+"|"+String.valueOf(hours)+"|"+String.valueOf(minutes)+"|"+String.valueOf(seconds);
		
			
	
	}
	else {
		 countSend = String.valueOf(period.getYears())+"|"+String.valueOf(period.getMonths())+"|"+String.valueOf(period.getWeeks())+"|"+String.valueOf(period.getDays())+"|"+String.valueOf(period.getHours())+"|"+String.valueOf(period.getMinutes())+"|"+String.valueOf(period.getSeconds());
	}

		// The order set here, years through seconds, is the index order makemassivtext relies on.
		countime = countSend.split("[|]");
	
		
		String Sreturn = "";
		for(int clk=0;clk<countime.length;clk++){
			
			
			// Zero counts are skipped; e.g. "0|0|2|3|5|0|12" with n other than 3 yields entries
			// for 2 weeks, 3 days, 5 hours and 12 seconds, each ending in "|".
			if(Integer.valueOf(countime[clk])!=0){
				if(n==3){
					// makemassivtext builds the full unit array each time; only the entry at clk
					// is used.
					Sreturn = Sreturn+" "+countime[clk]+makemassivtext(countime)[clk]+" \n";
				}
				else {
					Sreturn = Sreturn+" "+countime[clk]+makemassivtext(countime)[clk]+"|";
				}
				
				
			}
		
			}
		
		return Sreturn;
	}
	// Picks the plural form of each unit name from the last one and two digits of its count
	private static String[] makemassivtext(String[] countmassiv) {
		// Each count gives its last two digits and its last digit, e.g. "21" gives 21 and 1, and
		// "7" gives 7 and 7.
		int ytwos = Integer.valueOf(lasttwosymbols(countmassiv[0],2));
		int yones = Integer.valueOf(lasttwosymbols(countmassiv[0],1));
		int mtwos = Integer.valueOf(lasttwosymbols(countmassiv[1],2));
		int mones = Integer.valueOf(lasttwosymbols(countmassiv[1],1));
		int wtwos = Integer.valueOf(lasttwosymbols(countmassiv[2],2));
		int wones = Integer.valueOf(lasttwosymbols(countmassiv[2],1));
		int dtwos = Integer.valueOf(lasttwosymbols(countmassiv[3],2));
		int dones = Integer.valueOf(lasttwosymbols(countmassiv[3],1));
		int htwos = Integer.valueOf(lasttwosymbols(countmassiv[4],2));
		int hones = Integer.valueOf(lasttwosymbols(countmassiv[4],1));
		int mintwos = Integer.valueOf(lasttwosymbols(countmassiv[5],2));
		int minones = Integer.valueOf(lasttwosymbols(countmassiv[5],1));
		int stwos = Integer.valueOf(lasttwosymbols(countmassiv[6],2));
		int sones = Integer.valueOf(lasttwosymbols(countmassiv[6],1));
		
		String syear="", smonth="", sweek="", sday="", shour="", smin="", ssec="";
	
			// The 11 to 14 test is in the first branch, so teens take the first form even though
			// their last digit is 1 to 4: 12 gives form 1, 22 form 2, 21 form 3 and 25 form 1. The
			// same rule repeats for every unit below.
			if(yones==0||yones==5||yones==6||yones==7||yones==8||yones==9||(ytwos==11)||(ytwos==12)||(ytwos==13)||(ytwos==14)){
				syear = " "+ctx.getString(R.string.count_year1);
			}
			else if(yones==2||yones==3||yones==4){
				syear = " "+ctx.getString(R.string.count_year2);
			}
			else if(yones==1){
				syear = " "+ctx.getString(R.string.count_year3);
			}
		
			if(mones==0||mones==5||mones==6||mones==7||mones==8||mones==9||(mtwos==11)||(mtwos==12)||(mtwos==13)||(mtwos==14)){
				smonth = " "+ctx.getString(R.string.count_month1);
			}
			else if(mones==2||mones==3||mones==4){
				smonth = " "+ctx.getString(R.string.count_month2);
			}
			else if(mones==1){
				smonth = " "+ctx.getString(R.string.count_month3);
			}
		
			if(wones==0||wones==5||wones==6||wones==7||wones==8||wones==9||(wtwos==11)||(wtwos==12)||(wtwos==13)||(wtwos==14)){
				sweek=" "+ctx.getString(R.string.count_week1);
			}
			else if(wones==2||wones==3||wones==4){
				sweek = " "+ctx.getString(R.string.count_week2);
			}
			else if(wones==1){
				sweek = " "+ctx.getString(R.string.count_week3);
			}
		
			if(dones==0||dones==5||dones==6||dones==7||dones==8||dones==9||(dtwos==11)||(dtwos==12)||(dtwos==13)||(dtwos==14)){
				sday = " "+ctx.getString(R.string.count_day1);
			}
			else if(dones==2||dones==3||dones==4){
				sday = " "+ctx.getString(R.string.count_day2);
			}
			else if(dones==1){
				sday = " "+ctx.getString(R.string.count_day3);
			}
		
			if(hones==0||hones==5||hones==6||hones==7||hones==8||hones==9||(htwos==11)||(htwos==12)||(htwos==13)||(htwos==14)){
				shour = " "+ctx.getString(R.string.count_hour1);
			}
			else if(hones==2||hones==3||hones==4){
				shour = " "+ctx.getString(R.string.count_hour2);
			}
			else if(hones==1){
				shour = " "+ctx.getString(R.string.count_hour3);
			}
		
			if(minones==0||minones==5||minones==6||minones==7||minones==8||minones==9||(mintwos==11)||(mintwos==12)||(mintwos==13)||(mintwos==14)){
				smin = " "+ctx.getString(R.string.count_minute1);
			}
			else if(minones==2||minones==3||minones==4){
				smin = " "+ctx.getString(R.string.count_minute2);
			}
			else if(minones==1){
				smin = " "+ctx.getString(R.string.count_minute3);
			}
		
			if(sones==0||sones==5||sones==6||sones==7||sones==8||sones==9||(stwos==11)||(stwos==12)||(stwos==13)||(stwos==14)){
				ssec = " "+ctx.getString(R.string.count_second1);
			}
			else if(sones==2||sones==3||sones==4){
				ssec = " "+ctx.getString(R.string.count_second2);
			}
			else if(sones==1){
				ssec = " "+ctx.getString(R.string.count_second3);
			}
		
			
			// Same order as the counts, so index clk names the unit for countime[clk].
			String[] coltext = {syear, smonth, sweek, sday, shour, smin, ssec};
		return coltext;
		
	}
	/**
	 * A single character is padded with "0" first, so "7" becomes "07"; "125" gives "25" for n
	 * equal to 2 and "5" for n equal to 1, and any other n gives an empty string. str must not be
	 * empty.
	 */
	public static String lasttwosymbols(String str, int n) {
		String reswords = "";
		if(str.length()==1){
			str = "0"+str;
		}
		char temp2 = str.toCharArray()[str.length()-2];
		char temp1 = str.toCharArray()[str.length()-1];
		if(n==2){
		reswords=String.valueOf(temp2)+String.valueOf(temp1);}
		else if(n==1){
		reswords=String.valueOf(temp1);};
		return reswords;
		 
		 
	}

}
