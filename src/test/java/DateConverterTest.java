/*
 * Checks a leap-month round trip: 2023-3-22 is lunar leap 2-1, converting back with leap set
 * returns it, and converting without leap gives 2023-2-20.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DateConverterTest {
  @Test
  public void leapMonthConvertsBothWays() {
    DateConverter dc = new DateConverter();
    short[] lunar = new short[5];
    short[] solar = {2023, 3, 22, 10, 5};
    assertTrue(dc.solarToLunar(solar, lunar));
    assertArrayEquals(new short[] {2023, 2, 1, 10, 5}, lunar);
    short[] back = new short[5];
    assertTrue(dc.lunarToSolar(lunar, back, true));
    assertArrayEquals(solar, back);
    assertTrue(dc.lunarToSolar(lunar, back, false));
    assertArrayEquals(new short[] {2023, 2, 20, 10, 5}, back);
  }
}
