/**
 * Holds the state of one reading that the screens share through the controller. It keeps four
 * stem-branch values and the solar, lunar and input dates as five shorts each. It also keeps the
 * six thrown lines with their changed and nuclearLines forms, the per-line byte tables, three
 * hexagram records and display settings. The constructor allocates every array at its fixed size
 * and fills all three hexagram slots, so each slot starts non-null. fontSize starts at 1 and
 * scrollStep at 3.
 */
public class ChartData {
  short[] ganZhi; //年月日时干支
  short[] solarTime;//公历日期
  short[] lunarTime;//用于求算出的农历日期
  boolean leapMonth;//是否为闰月的标识
  char[] rawLines;//摇卦的结果 '1'少阳 '2'少阴 '3'老阳 '4'老阴
  char[] changedLines;//变卦
  char[] nuclearLines;
  byte[][] mainLineInfo;
  byte[][] changedLineInfo;
  HexagramRecord[] hexagrams;//主卦、互卦、变卦的记录
  public boolean lunarCalendar;//输入的是否为农历
  public short[] inputTime;//用于输入的日期
  public String name; //姓名
  public boolean hour23SameDay;
  public byte fontSize;
  public byte scrollStep;

  public ChartData() {
    this.hour23SameDay = false;
    this.ganZhi = new short[4];
    this.solarTime = new short[5];
    this.lunarTime = new short[5];
    this.inputTime = new short[5];
    this.rawLines = new char[6];
    this.changedLines = new char[6];
    this.nuclearLines = new char[6];
    this.mainLineInfo = new byte[3][6];
    this.changedLineInfo = new byte[2][6];
    this.fontSize = (byte) 1;
    this.hexagrams = new HexagramRecord[3];
    this.hexagrams[0] = new HexagramRecord();
    this.hexagrams[1] = new HexagramRecord();
    this.hexagrams[2] = new HexagramRecord();
    this.scrollStep = (byte) 3;
  }
}
