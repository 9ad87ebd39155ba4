/*
 * Checks countday.printDifference and countday.main, which turn the span from a start moment to an
 * end moment into Russian text. Each case adds a Joda Period to a fixed start and compares the
 * string for one of three layouts. Layout 1 ends every unit with "|", layout 2 puts the stored
 * names and "вместе" first, and layout 3 ends each line with " \n".
 */
package rus.foramorous;

import static org.junit.Assert.*;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The elapsed time's text: units, their Russian plural forms and the three layouts. */
@RunWith(RobolectricTestRunner.class)
public class CountdayTest {

	static final DateTime START = new DateTime(2000, 1, 1, 0, 0);

	@Before
	public void context() {
		// countday is constructed with the application context before each test, so every static
		// call below runs after it.
		new countday(RuntimeEnvironment.getApplication());
	}

	static String since(Period period, int layout) {
		// The end moment is START plus the period, so the text should name exactly that period's
		// units.
		return countday.printDifference(START, START.plus(period), layout);
	}

	@Test
	public void yearsTakeTheFormOfTheirLastDigits() {
		// Each pair is a count and its expected word. 21 takes the singular like 1, while 11 to 14
		// take the form of 5 even though they end in 1 to 4.
		String[][] forms = { { "1", "год" }, { "2", "года" }, { "4", "года" }, { "5", "лет" }, { "11", "лет" },
				{ "12", "лет" }, { "14", "лет" }, { "20", "лет" }, { "21", "год" }, { "22", "года" } };
		for (String[] form : forms)
			assertEquals(" " + form[0] + " " + form[1] + "|", since(Period.years(Integer.parseInt(form[0])), 1));
	}

	@Test
	public void everyUnitHasItsThreeForms() {
		assertEquals(" 1 месяц|", since(Period.months(1), 1));
		assertEquals(" 3 месяца|", since(Period.months(3), 1));
		assertEquals(" 11 месяцев|", since(Period.months(11), 1));
		assertEquals(" 1 неделя|", since(Period.weeks(1), 1));
		assertEquals(" 2 недели|", since(Period.weeks(2), 1));
		assertEquals(" 1 день|", since(Period.days(1), 1));
		assertEquals(" 4 дня|", since(Period.days(4), 1));
		assertEquals(" 5 дней|", since(Period.days(5), 1));
		assertEquals(" 21 час|", since(Period.hours(21), 1));
		assertEquals(" 22 часа|", since(Period.hours(22), 1));
		assertEquals(" 13 часов|", since(Period.hours(13), 1));
		assertEquals(" 31 минута|", since(Period.minutes(31), 1));
		assertEquals(" 43 минуты|", since(Period.minutes(43), 1));
		assertEquals(" 12 минут|", since(Period.minutes(12), 1));
		assertEquals(" 51 секунда|", since(Period.seconds(51), 1));
		assertEquals(" 3 секунды|", since(Period.seconds(3), 1));
		assertEquals(" 17 секунд|", since(Period.seconds(17), 1));
	}

	@Test
	public void zeroUnitsAreLeftOut() {
		// Units that are zero drop out, and a zero period gives an empty string.
		assertEquals(" 1 год| 3 дня| 1 секунда|", since(Period.years(1).plusDays(3).plusSeconds(1), 1));
		assertEquals("", since(Period.ZERO, 1));
	}

	@Test
	public void underOneMonthWeeksAndDaysComeFromTheWholeSpan() {
		// Ten days and five hours come out as 1 week, 3 days and 5 hours, because 10 = 7 + 3.
		assertEquals(" 1 неделя| 3 дня| 5 часов|", since(Period.days(10).plusHours(5), 1));
		// The same split applies to the days left over after a whole month.
		assertEquals(" 1 месяц| 1 неделя| 3 дня|", since(Period.months(1).plusDays(10), 1));
	}

	@Test
	public void layoutsForShareTypingAndHeart() {
		MainActivityTest.prefs().edit().putString("name1", "Ivan").putString("name2", "Maria")
				.putString("date", "1|1|2000").commit();
		int years = ShowserdeckoTest.years();
		// Layout 3 separates units with " \n" instead of "|".
		assertEquals(" 2 года \n 5 минут \n", since(Period.years(2).plusMinutes(5), 3));
		// With stored data, main(n) should begin with the same years count that years() computes.
		assertTrue(countday.main(1).startsWith(" " + years + " лет|"));
		assertTrue(countday.main(2).startsWith("Ivan и Maria| вместе| " + years + " лет|"));
		assertTrue(countday.main(3).startsWith(" Ivan и Maria \n вместе \n" + years + " лет \n"));
	}
}
