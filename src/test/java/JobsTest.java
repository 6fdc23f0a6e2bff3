/*
 * Drives the running MIDlet through each menu job. Tests either set chart state directly through
 * chart, or build a form, fill its items by index and fire its commands. They then check
 * ChartData, the current screen, the record stores or the strings painted by chartText. Each test
 * starts from the fresh app and empty memory store that AppHarness sets up, so records and
 * settings never carry over between tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of shared/JOBS.md, through the app as the MIDlet joins it. */
public class JobsTest extends AppHarness {

  /**
   * Bypasses every form: copies six raw and six changed line characters and the date straight into
   * ChartData, then recomputes. Both strings need at least six characters.
   */
  private void chart(String raw, String changed, int year, int month, int day, int hour, int minute) {
    ChartData s = canvas.state;
    raw.getChars(0, 6, s.rawLines, 0);
    changed.getChars(0, 6, s.changedLines, 0);
    short[] t = {(short) year, (short) month, (short) day, (short) hour, (short) minute};
    System.arraycopy(t, 0, s.inputTime, 0, 5);
    canvas.divine();
  }

  /**
   * Raw and changed lines as one string, such as '411113 111112', so a cast can be compared in one
   * assertion.
   */
  private String lines() {
    return new String(canvas.state.rawLines) + " " + new String(canvas.state.changedLines);
  }

  /**
   * Sets consecutive TextFields starting at item index first; in TimeSettingsForm, index 2 is the
   * year field.
   */
  private void setFields(Form f, int first, String[] values) {
    for (int i = 0; i < values.length; i++) {
      ((TextField) f.get(first + i)).setString(values[i]);
    }
  }

  private String title() throws Exception {
    return current().getTitle();
  }

  @Test
  public void startCastsARandomChartWithOneMovingLine() throws Exception {
    assertTrue(get(canvas, "ready").equals(Boolean.TRUE));
    String raw = new String(canvas.state.rawLines);
    // Removing every '1' and '2' leaves only moving lines, so a length of 1 means exactly one
    // moving line.
    assertEquals(1, raw.replaceAll("[12]", "").length());
    assertTrue(chartText().contains("世"));
  }

  @Test
  public void detailedChartShowsDateSpiritsKinAndWorldLines() throws Exception {
    chart("111113", "111112", 1999, 6, 15, 9, 0);
    fire("梅花盘");
    fire("六爻盘");
    // Rows run from 雀 to 勾 with five strings each. Only the 勾 row, the one that differs between 乾
    // and 姤, shows 'o' and ':' where the others show '.'. No images are drawn in this view.
    assertEquals("庚午月 戊戌日(辰,巳空)\n乾为天 -乾 天风姤 -乾\n"
        + "雀\n.\n父戌世\n.\n父戌\n"
        + "龙\n.\n兄申\n.\n兄申\n"
        + "玄\n.\n官午\n.\n官午应\n"
        + "虎\n.\n父辰应\n.\n兄酉\n"
        + "蛇\n.\n妻寅\n.\n孙亥\n"
        + "勾\no\n孙子\n:\n父丑世\nimages:0", chartText());
  }

  @Test
  public void simpleChartDrawsMainNuclearAndChangedLines() throws Exception {
    chart("111113", "111112", 1999, 6, 15, 9, 0);
    fire("梅花盘");
    // The simple view makes 18 drawImage calls for its three hexagrams and prints one 'o' mark.
    assertEquals("庚午月 戊戌日(辰,巳空)\n主:天 \n互:天 \n变:姤 \no\nimages:18", chartText());
  }

  @Test
  public void setTimeFormChecksYearAndNameThenCasts() throws Exception {
    Form form = new TimeSettingsForm("设定时间", midlet, canvas);
    open(form, "现在时间");
    assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)),
        ((TextField) form.get(2)).getString());
    setFields(form, 2, new String[] {"1900", "6", "15", "9", "0"});
    open(form, "确定");
    assertEquals("年份越界", title());
    // The sixth value reaches item 7 and clears the name, so the next OK stops at the name check.
    setFields(form, 2, new String[] {"1999", "6", "15", "9", "0", ""});
    open(form, "确定");
    assertEquals("姓名错误", title());
    ((TextField) form.get(7)).setString("Ab1");
    open(form, "确定");
    assertSame(canvas, current());
    assertEquals("ab1", canvas.state.name);
    assertTrue(chartText().startsWith("庚午月 戊戌日"));
  }

  @Test
  public void lunarDateInputCastsFromItsSolarDate() throws Exception {
    Form form = new TimeSettingsForm("设定时间", midlet, canvas);
    ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
    setFields(form, 2, new String[] {"1999", "5", "1", "9", "0"});
    open(form, "确定");
    // Lunar 1999-5-1 converts to solar 1999-6-14 before the cast.
    assertEquals("1999-6-14", canvas.state.solarTime[0] + "-" + canvas.state.solarTime[1] + "-"
        + canvas.state.solarTime[2]);
    // 1999 has no leap fifth month.
    ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
    open(form, "确定");
    // With the leap box set, the conversion fails and the canvas paints only the error text.
    assertEquals("错误的农历日期\nimages:0", chartText());
  }

  @Test
  public void dateThatDoesNotExistIsRefused() throws Exception {
    chart("111111", "111111", 1999, 2, 29, 9, 0);
    // 1999 is not a leap year, and chart bypasses the forms, so the chart computation itself
    // refuses this date.
    assertEquals("不存在这个日期\nimages:0", chartText());
  }

  @Test
  public void manualFormCastsTheChosenLines() throws Exception {
    Form form = new ManualForm("铜钱起卦", canvas, midlet);
    ((ChoiceGroup) form.get(0)).setSelectedIndex(2, true); // 1爻 三个背
    ((ChoiceGroup) form.get(5)).setSelectedIndex(3, true); // 6爻 三个面
    open(form, "布卦");
    assertEquals("411113 111112", lines());
    assertSame(canvas, current());
  }

  @Test
  public void coinCanvasRecordsSixThrowsBeforeCasting() throws Exception {
    open(new ManualForm("铜钱起卦", canvas, midlet), "电脑模拟");
    assertTrue(current() instanceof CoinCanvas);
    // '0' lies outside '1'-'4', so this marker is overwritten only if a cast completes.
    canvas.state.rawLines[0] = '0';
    for (int i = 0; i < 2; i++) {
      fire("摇卦");
      fire("停止");
    }
    // 重来 discards the two recorded throws, so five more leave the cast one throw short and 布卦
    // keeps the CoinCanvas shown.
    fire("重来");
    for (int i = 0; i < 5; i++) {
      fire("摇卦");
      fire("停止");
    }
    fire("布卦");
    assertTrue(current() instanceof CoinCanvas);
    fire("摇卦");
    // The pause lets the shaking run before 停止 records the sixth throw.
    Thread.sleep(300);
    fire("停止");
    fire("布卦");
    assertSame(canvas, current());
    String[] l = lines().split(" ");
    for (int i = 0; i < 6; i++) {
      char raw = l[0].charAt(i);
      assertTrue(raw >= '1' && raw <= '4');
      // A moving '3' changes to '2' and a moving '4' to '1'; '1' and '2' stay the same.
      assertEquals(raw == '3' ? '2' : raw == '4' ? '1' : raw, l[1].charAt(i));
    }
    open(new CoinCanvas(canvas), "取消");
    assertSame(canvas, current());
  }

  @Test
  public void numberFormCastsFromDigits() throws Exception {
    Form form = new NumberInputForm("数字起卦", canvas);
    open(form, "布卦");
    assertEquals("221322 221222", lines());
    ((TextField) form.get(0)).setString("1");
    open(form, "布卦");
    // A single digit is refused, so the form stays current.
    assertSame(form, current());
  }

  @Test
  public void dateFormCastsTimeAndLifeHexagrams() throws Exception {
    Form form = new DateInputForm("时间起卦", canvas);
    setFields(form, 0, new String[] {"2000", "1", "1", "12", "0"});
    open(form, "时间卦");
    assertEquals("242122 212122", lines());
    open(form, "终身卦");
    assertEquals("211113 211112", lines());
    // 2020-05-23 is the first day of the leap fourth month.
    setFields(form, 0, new String[] {"2020", "5", "23", "12", "0"});
    open(form, "时间卦");
    assertEquals("212114 212111", lines());
    setFields(form, 0, new String[] {"1909", "5", "23", "12", "0"});
    open(form, "时间卦");
    assertSame(form, current());
  }

  @Test
  public void randomCastHasOneMovingLine() throws Exception {
    chart("111111", "111111", 1999, 6, 15, 9, 0);
    fire("随机起卦");
    assertEquals(1, new String(canvas.state.rawLines).replaceAll("[12]", "").length());
  }

  @Test
  public void otherFormCastsTrigramsAndMovingLines() throws Exception {
    Form form = new MovingLinesForm("其他起卦", canvas);
    ((ChoiceGroup) form.get(0)).setSelectedIndex(5, true);
    ((ChoiceGroup) form.get(1)).setSelectedIndex(2, true);
    ((ChoiceGroup) form.get(2)).setSelectedIndex(0, true);
    ((ChoiceGroup) form.get(2)).setSelectedIndex(2, true);
    open(form, "布卦");
    assertEquals("212323 212222", lines());
    assertTrue(chartText().contains("水火既济-坎 水地比 -坤"));
  }

  @Test
  public void extraInfoShowsDatesAndStemsAcrossTheSpringBoundary() throws Exception {
    chart("111113", "111112", 1999, 2, 4, 16, 30);
    fire("附加信息");
    assertEquals("公历:1999-2-4 16:30,星期四.\n农历:十二月十九日申时\n"
        + "干支:己卯年 丙寅月 丁亥日 戊申时 \n\n"
        + "主卦:乾宫第1卦.\n变卦:乾宫第2卦.\n互卦:乾为天 ", ((StringItem) ((Form) current()).get(0)).getText());
    fire("返回");
    // 立春 1999 fell at 14:57.
    chart("111113", "111112", 1999, 2, 4, 14, 30);
    fire("附加信息");
    // Before the term, the same day keeps 戊寅年 乙丑月, while at 16:30 it shows 己卯年 丙寅月; the day pillar
    // 丁亥 is the same in both.
    assertTrue(((StringItem) ((Form) current()).get(0)).getText().contains("干支:戊寅年 乙丑月 丁亥日 丁未时"));
  }

  @Test
  public void saveKeepsTheChartUpToOneHundred() throws Exception {
    chart("111113", "111112", 1999, 6, 15, 9, 0);
    fire("保存卦例");
    RecordStore rs = RecordStore.openRecordStore("xaliuyao*d", true);
    assertEquals("yi|2096527936|268566528|", new String(rs.getRecord(1)));
    while (rs.getNumRecords() < 100) {
      rs.addRecord(new byte[1], 0, 1);
    }
    // MicroEmulator hands out one RecordStore per name, so saveRecord's close closes rs too.
    rs.closeRecordStore();
    fire("保存卦例");
    rs = RecordStore.openRecordStore("xaliuyao*d", true);
    // The second save is refused, leaving exactly 100 records and painting the limit message.
    assertEquals(100, rs.getNumRecords());
    assertEquals("最多只能保存100个卦例,请删除一些卦例\nimages:0", chartText());
    rs.closeRecordStore();
  }

  @Test
  public void historyOpensAndDeletesSavedCharts() throws Exception {
    chart("111113", "111112", 1999, 6, 15, 9, 0);
    fire("保存卦例");
    chart("212323", "212222", 1999, 6, 15, 9, 0);
    fire("保存卦例");
    fire("历史卦例");
    ChoiceGroup list = (ChoiceGroup) ((Form) current()).get(0);
    assertEquals(2, list.size());
    // Labels are the name, the date and the unpadded time; the first saved chart is listed first.
    assertEquals("yi 1999-6-15 9:0", list.getString(0));
    fire("打开");
    assertSame(canvas, current());
    assertEquals("111113 111112", lines());
    fire("历史卦例");
    // Delete acts on the selected entry, which is the first chart, so only the second remains.
    fire("删除");
    list = (ChoiceGroup) ((Form) current()).get(0);
    assertEquals(1, list.size());
    fire("打开");
    assertEquals("212323 212222", lines());
  }

  @Test
  public void settingsChangeFontStepAndHour23() throws Exception {
    fire("设置");
    Form form = (Form) current();
    ((TextField) form.get(2)).setString("");
    fire("确定");
    assertTrue(current() instanceof Alert);
    ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
    ((ChoiceGroup) form.get(1)).setSelectedIndex(2, true);
    ((TextField) form.get(2)).setString("7");
    open(form, "确定");
    assertSame(canvas, current());
    // 1999-12-31 23:30 sits on the day boundary, so the hour-23 rule decides the day pillar.
    chart("111113", "111112", 1999, 12, 31, 23, 30);
    assertTrue(canvas.state.hour23SameDay);
    assertEquals(3, canvas.state.fontSize);
    assertEquals(7, canvas.state.scrollStep);
    // Hour 23 stays on its own day: 丁巳, not the next day's 戊午.
    assertTrue(chartText().startsWith("丙子月 丁巳日"));
    fire("设置");
    ((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(0, true);
    fire("确定");
    assertTrue(chartText().startsWith("丙子月 戊午日"));
    // ... and its lunar date is that of 2000-01-01, 十一月廿五.
    assertEquals(25, canvas.state.lunarTime[2]);
  }

  @Test
  public void aboutShowsTheAboutText() throws Exception {
    fire("关于");
    assertTrue(((Alert) current()).getString().startsWith("青木易学软件"));
  }

  @Test
  public void registerShowsTheSerialAndRefusesEveryCode() throws Exception {
    fire("注册");
    Form form = (Form) current();
    String serial = ((StringItem) form.get(0)).getText();
    // The serial is twelve digits and is stored as record 1 of the settings store.
    assertTrue(serial.matches("[0-9]{12}"));
    // MicroEmulator's NUMERIC field takes only values within int range.
    ((TextField) form.get(1)).setString("000012345678");
    fire("注册");
    assertSame(canvas, current());
    assertFalse(canvas.registration.registered);
    assertFalse(canvas.registration.isRegistered() || canvas.registration.isValid());
    RecordStore rs = RecordStore.openRecordStore("xaliuyao", true);
    assertEquals(serial, new String(rs.getRecord(1)));
    // The wrong code leaves registration off and record 2 empty.
    assertEquals(0, rs.getRecordSize(2));
    rs.closeRecordStore();
  }

  @Test
  public void gatedCommandsNeedRegistration() throws Exception {
    String[] gated = {"设置时间", "铜钱起卦", "数字起卦", "时间起卦", "其他起卦"};
    for (int i = 0; i < gated.length; i++) {
      midlet.display.setCurrent(canvas);
      fire(gated[i]);
      // Each gated command, tried while unregistered, shows an Alert titled 未注册没有此功能; the canvas
      // is made current again before each try.
      assertEquals(gated[i], "未注册没有此功能", title());
    }
    chart("111113", "111112", 2005, 6, 15, 9, 0);
    // Without registration, the computed solar year stays 1999 even though 2005 was requested.
    assertEquals(1999, canvas.state.solarTime[0]);
  }

  @Test
  public void helpShowsTextAndGoesBack() throws Exception {
    fire("帮助");
    assertTrue(((StringItem) ((Form) current()).get(0)).getText().contains("起卦"));
    fire("返回");
    assertSame(canvas, current());
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    fire("结束");
    // Polls for up to 100 times 50 ms until MIDletBridge no longer returns this MIDlet.
    for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
      Thread.sleep(50);
    }
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void arrowKeysScrollByTheStep() throws Exception {
    canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
    canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
    // One press moves by 3, the fresh app's step, in the negative direction for DOWN and RIGHT.
    assertEquals(-3, get(canvas, "offsetY"));
    assertEquals(-3, get(canvas, "offsetX"));
    canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
    canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
    // Two UP presses from -3 end at 0, not +3, so the offset never goes above 0.
    assertEquals(0, get(canvas, "offsetY"));
  }
}
