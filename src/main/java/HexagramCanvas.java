/*
 * Casts a six-line hexagram, works out sexagenary indices for the entered date, derives per-line
 * branch, kin, spirit and palace data for the original, nuclear and changed hexagrams, and draws
 * them into an off-screen buffer that the arrow keys scroll. The path runs from randomize()
 * through divine(), which calls loadSettings(), prepareDate(), computeGanzhi() and fillLineInfo()
 * in that order, each reading what the earlier step left in the shared ChartData. paint() redraws
 * the buffer through drawDetailedChart() or drawSimpleChart(), chosen by viewMode. The ready flag
 * and message decide whether a chart or an error text is drawn. Menu commands open forms, switch
 * views, or pack the current chart into a record store.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Registers itself in the constructor as the listener for its own menu commands, so every command
 * arrives at commandAction.
 */
public class HexagramCanvas extends Canvas implements CommandListener {
	
	/**
	 * Indexed by palace index 0-7 in divine() to set palaceElement; that value is then subtracted
	 * from a halved elementIndex entry to give a kin index.
	 */
	public static final byte elementOffsets[] 
			= {(byte)4, (byte)4, (byte)2, (byte)1, (byte)1, (byte)0, (byte)3, (byte)3};
	
	/**
	 * Indexed by branch index 0-11; divine() and drawDetailedChart() halve the entry before
	 * comparing it with a palace element.
	 */
	public static final byte elementIndex[] 
			= {(byte)0, (byte)1, (byte)6, (byte)3, (byte)2, (byte)7, (byte)4, (byte)5, 
				(byte)6, (byte)9, (byte)8, (byte)7};
	public static final byte stemOrder[]
			= {(byte)0, (byte)3, (byte)2, (byte)5, (byte)4, (byte)7, (byte)6, (byte)9, (byte)8, (byte)1};
	/**
	 * Indexed by trigram index, the row of trigramCodes that matched; gives the branch divine()
	 * starts from before the inner or outer shift is applied.
	 */
	public static final byte trigramBranches[] = {1, 6, 4, 1, 2, 3, 5, 8};

	/**
	 * Index 0 is 癸, so a sexagenary value taken modulo 10 selects its stem directly; for example,
	 * value 1 gives 甲.
	 */
	public static final String heavenlyStems[] = {"癸", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬"};	// 天干

	/**
	 * Taken modulo 12 with the same sexagenary value, so value 1 pairs 甲 with 子; mainLineInfo[0]
	 * and changedLineInfo[0] hold indices into this array.
	 */
	public static final String earthlyBranches[] = {"亥", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌"};	// 地支
	// 六十四卦卦名, 每卦占4个字符
	public static final String hexagramNames = new String(
	"乾为天 天风姤 天山遁 天地否 " +
	"风地观 山地剥 火地晋 火天大有" +
	"兑为泽 泽水困 泽地萃 泽山咸 " +
	"水山蹇 地山谦 雷山小过雷泽归" +
	"妹离为火 火山旅 火风鼎 火水未济" +
	"山水蒙 风水涣 天水讼 天火同人" +
	"震为雷 雷地豫 雷水解 雷风恒 " +
	"地风升 水风井 泽风大过泽雷随 " +
	"巽为风 风天小畜风火家人风雷益 " + 
	"天雷无妄火雷噬嗑山雷颐 " +
	"山风蛊 坎为水 水泽节 水雷屯 " + 
	"水火既济泽火革 雷火丰 地火明夷" +
	"地水师 艮为山 山火贲 山天大畜" +
	"山泽损 火泽睽 天泽履 风泽中孚" +
	"风山渐 坤为地 地雷复 地泽临 " +
	"地天泰 雷天大壮泽天夬 水天需 " +
	"水地比 ");
	
	// 六兽
	public static final String sixSpirits[] = {"玄", "龙", "雀", "勾", "蛇", "虎"};
	// 六亲
	public static final String kinNames[] = {"兄", "孙", "妻", "官", "父"};
	
	/**
	 * Indexed by line code minus one: codes 1 and 2 are static lines, while 3 and 4 are moving
	 * lines, whose normalized forms are 1 and 2.
	 */
	public static final char lineMarkers[] = {'.', ':', 'o', 'x'};
	
	/**
	 * Follows the row order of trigramCodes, so a palace index or trigram index can be used here
	 * directly.
	 */
	public static final String trigramNames[] = {"乾", "兑", "离", "震", "巽", "坎", "艮", "坤"};
	
	/**
	 * Shared chart data: inputs such as inputTime, rawLines and changedLines go in, and divine()
	 * writes the derived arrays that both drawing methods read.
	 */
	public ChartData state;	

	/**
	 * Its paused flag blocks commands and keys until divine() clears it.
	 */
	public LiuYaoLet midlet;
	public Registration registration;
	
	private Command setTimeCommand;
	private Command exitCommand;
	private Command extraInfoCommand;
	private Command coinCommand;
	private Command numberCommand;
	private Command otherCommand;
	private Command timeCommand;
	private Command aboutCommand;
	private Command registerCommand;
	private Command helpCommand;
	private Command boardCommand;
	private Command plumBlossomCommand;
	private Command settingsCommand;
	private Command saveCommand;
	private Command historyCommand;
	
	/**
	 * Row i holds three code chars built from the bits of 7 - i, low bit first, with '1' for a set
	 * bit and '2' for a clear one; row 0 is "111", row 7 is "222", and row 1 (x = 6) is "211".
	 */
	private char trigramCodes[][] = new char[8][3];

	/**
	 * 1 selects drawDetailedChart() and 2 selects drawSimpleChart(); the constructor starts at 1.
	 */
	private int viewMode;
	/**
	 * Up to two entries of {line number 1-6, branch index}, with -1 meaning empty; divine() resets
	 * and fills them, and drawDetailedChart() shows them beside the spirit column.
	 */
	int changeSlots[][] = new int[2][2];
	
	private Image yinImage = null;
	private Image yangImage = null;
	
	private Command randomCommand;
	
	/**
	 * Text drawn at the top left, in place of the chart, whenever ready is false.
	 */
	private String message = new String("");
	/**
	 * Set true only at the end of a complete divine(); saveRecord() failures clear it again, which
	 * hides the chart until the next divine().
	 */
	private boolean ready = false;
	/**
	 * Sized at 1.3 times the screen so the chart can extend past the visible area; paint() draws
	 * it at offsetX/offsetY.
	 */
	private Image buffer = null;
	private Graphics bufferGraphics = null;
	private int offsetX, offsetY;
	
	public HexagramCanvas(LiuYaoLet midlet) {
		super();
		int i, j, x;
		int currentTime[] = new int[5];
		
		state = new ChartData();
		
		this.midlet = midlet;
		
		try {
			registration  = new Registration("xaliuyao");
		} catch (Exception e) {}
	
		
		// A failed load leaves the image null; drawSimpleChart() then stops after clearing the
		// buffer, so the simple view stays blank.
		try {
			yinImage = Image.createImage("/yin.png"); 
		} catch (IOException iox) {}
		try {
			yangImage = Image.createImage("/yang.png"); 
		} catch (IOException iox) {}
		
		exitCommand = new Command("结束", Command.EXIT, 2);
		boardCommand = new Command("六爻盘", Command.SCREEN, 1);
		plumBlossomCommand = new Command("梅花盘", Command.SCREEN, 1);
		setTimeCommand = new Command("设置时间", Command.SCREEN, 1);
		coinCommand = new Command("铜钱起卦", Command.SCREEN, 1);
		numberCommand = new Command("数字起卦", Command.SCREEN, 1);
		timeCommand = new Command("时间起卦", Command.SCREEN, 1);
		randomCommand = new Command("随机起卦", Command.SCREEN, 1);
		otherCommand = new Command("其他起卦", Command.SCREEN, 1);
		extraInfoCommand = new Command("附加信息", Command.SCREEN, 1);
		saveCommand = new Command("保存卦例", Command.SCREEN, 1);
		historyCommand = new Command("历史卦例", Command.SCREEN, 1);
		settingsCommand = new Command("设置", Command.SCREEN, 1);
		aboutCommand = new Command("关于", Command.SCREEN, 1);
		registerCommand = new Command("注册", Command.SCREEN, 1);
		helpCommand = new Command("帮助", Command.SCREEN, 1);
		
		addCommand(boardCommand);
		addCommand(plumBlossomCommand);
		addCommand(setTimeCommand);
		addCommand(coinCommand);
		addCommand(numberCommand);
		addCommand(timeCommand);
		addCommand(randomCommand);
		addCommand(otherCommand);
		addCommand(extraInfoCommand);
		addCommand(saveCommand);
		addCommand(historyCommand);
		addCommand(settingsCommand);
		addCommand(aboutCommand);
		addCommand(registerCommand);
		addCommand(helpCommand);
		addCommand(exitCommand);

		// Builds trigramCodes once; fillLineInfo() and divine() find a trigram by searching these
		// rows.
		for (i = 0; i < 8; i++) {
			x = 7 - i;
			for (j = 0; j < 3; j++) {
				int n = 0;
				if (x % 2 == 1) {
					n = 1;
				} else {
					n = 2;
				}
				trigramCodes[i][j] = (char)(n + '0');
				
				x = x / 2;
			}
		}
		
		// Seeds inputTime with the current year, month, day, hour and minute.
		DateConverter.fillCurrentDate(currentTime);
		for (i = 0; i < 5; i++) 
			state.inputTime[i] = (short)currentTime[i];
		
		// A year outside 1910-2030, whether too early or too late, is replaced by 2030, because
		// prepareDate() rejects any year outside that range.
		if(state.inputTime[0] < 1910 || state.inputTime[0] > 2030) {
			state.inputTime[0] = 2030;
		}
		
		state.lunarCalendar = false;
		state.leapMonth = false;		
		state.name = "yi";
			
		this.viewMode = 1;
		// The buffer must exist before randomize() below, since that call ends in repaint().
		buffer = Image.createImage(getWidth() * 13 / 10, getHeight() * 13 / 10);
		bufferGraphics = buffer.getGraphics();		
		
		state.fontSize = 1;
		
		// Produces the first chart at start-up by casting random lines and running divine().
		randomize();
		setCommandListener(this);
	}
	
	/**
	 * Reads the display settings from the "xaliuyao" record store, creating the store if it does
	 * not exist; divine() calls it before every cast.
	 */
	public void loadSettings() throws RecordStoreException {
		RecordStore rs = null;
		byte buf[] = new byte[2];

		// When registration is missing or invalid, the year is forced to 1999 before anything else
		// runs, and prepareDate() repeats this check.
		if(!registration.isRegistered() || !registration.isValid()) {
			state.inputTime[0] = 1999;
		}
		
		try {
			rs = RecordStore.openRecordStore("xaliuyao", true);
 		} catch (RecordStoreException gse) {}

		if(rs != null) {
			// Records 3, 4 and 5 each hold one byte: the hour23SameDay flag, the font-size choice
			// and the scroll step. If a record is missing, the exception reaches divine(), which
			// ignores it and keeps the current values.
			try {
				buf = rs.getRecord(3); 
				state.hour23SameDay = !(buf[0] == 0);		
				
				buf = rs.getRecord(4);
				state.fontSize = buf[0];
				
				buf = rs.getRecord(5);
				state.scrollStep = buf[0];
			} finally {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException gse) {}
			}
		} else {
			state.hour23SameDay = false;
			state.fontSize = 1;
			state.scrollStep = 5;
		}		
	}

	/**
	 * Appends the current chart as one text record, name|packedDate|bits|, to a separate
	 * "xaliuyao*d" store; commandAction calls it only when ready is true.
	 */
	private void saveRecord() throws RecordStoreException {
		StringBuffer sb = new StringBuffer("");
		RecordStore rs = null;
		int i, value, bits;
		
		try {
			rs = RecordStore.openRecordStore("xaliuyao*d", true);
 		} catch (RecordStoreException gse) {}

		if(rs != null) {
			// The minute takes bits 0-5, the hour 6-10, the day 11-15, the month 16-19, and the
			// year from bit 20 up; for example, minute 30 at hour 14 gives 30 | 896 = 926 in the
			// low 11 bits.
			int packedDate = state.inputTime[4] | (state.inputTime[3] << 6) | (state.inputTime[2] << 11)
				| (state.inputTime[1] << 16) | (state.inputTime[0] << 20);
			
			sb.append(state.name).append("|");
			sb.append(packedDate);
			sb.append("|");
			// Bit 0 holds the lunar flag and bit 1 the leap flag; each line code minus '1' (0-3)
			// then takes two bits, from bit 6 for rawLines and from bit 18 for changedLines, so
			// the top bits used are 28-29.
			bits = (state.lunarCalendar ? 1 : 0) | ((state.leapMonth ? 1 : 0) << 1);				
			for(i = 0, value = 6; i < 6; i++, value += 2) {
				bits |= (int)(state.rawLines[i] - '1') << value;
			}
			for(i = 0; i < 6; i++, value += 2) {
				bits |= (int)(state.changedLines[i] - '1') << value;
			}
			sb.append(bits).append("|");

			byte data[] = sb.toString().getBytes();
			// 判断空间是否满了
			if(rs.getSizeAvailable() <= data.length) {
				ready = false;
				message = "存储空间已满,请删除一些卦例.";
				repaint();
				rs.closeRecordStore();
				return;
			}			

			// 最多只能保存100个卦例
			if(rs.getNumRecords() >= 100) {
				ready = false;
				message = "最多只能保存100个卦例,请删除一些卦例";
				repaint();
				rs.closeRecordStore();
				return;
			}
			
			rs.addRecord(data, 0, data.length);

			try {
				rs.closeRecordStore();
			} catch (RecordStoreException gse) {}
			
		} else {
			ready = false;
			message = "数据库出错，请重试一次。";
			repaint();
			return;
		}
	}
	
	/**
	 * Fills solarTime and lunarTime from inputTime and returns false, with message set, on any
	 * invalid or out-of-range date; divine() stops and repaints when it returns false.
	 */
	private boolean prepareDate() {
		int x = 0;
		message = "";
		DateConverter dateConverter = new DateConverter();
		short[] t = new short[5];
		
		if(!registration.isRegistered() || !registration.isValid()) {
			state.inputTime[0] = 1999;
		}
		
		// In lunar mode, inputTime is a lunar date that is converted to solar first, and both the
		// converted year and the hour-23-adjusted year must stay within 1910-2030.
		if(state.lunarCalendar) {
			if(!dateConverter.lunarToSolar(state.inputTime, state.solarTime, 
					state.leapMonth)) {
				message = "错误的农历日期";
				return false;
			}

			
			if((state.solarTime[0] > 2030) || (state.solarTime[0] < 1910)) {
				message = "时间越界，农历年份在1910-2030之间";
				return false;
			}
			
			boolean leap = state.leapMonth;
	
			for (x = 0; x < 5; x++) {
				t[x] = state.solarTime[x];
			}
				 
			// Without hour23SameDay, hour 23 counts as the next day for the lunar conversion only;
			// solarTime itself is left unchanged.
			if ((state.solarTime[3] == 23) && !state.hour23SameDay) {
				 dateConverter.nextDay(t);
			 }
			
			if ((t[0] > 2030) || (t[0] < 1910)) {
				message = "公、农历正常转换年份在1910-2030之间";
				return false;
			}
			
			// The leap flag returned by the reverse conversion replaces the user's leapMonth, so
			// the stored flag matches the computed lunarTime.
			leap = dateConverter.solarToLunar(t, state.lunarTime);
			state.leapMonth = leap;
			
		} else {
			// In solar mode, inputTime is validated and then copied into solarTime unchanged.
			if(!dateConverter.isValidDate(state.inputTime)) {
				message = "不存在这个日期";
				return false;
			}
			// use supplied date
			for (x = 0; x < 5; x++) {
				state.solarTime[x] = state.inputTime[x];
			}	
			
			for (x = 0; x < 5; x++) {
				t[x] = state.solarTime[x];
			}
				 
			// Same hour-23 rule as in the lunar branch, applied only to the copy t used for the
			// lunar conversion.
			if ((state.solarTime[3] == 23) && !state.hour23SameDay) {
				 dateConverter.nextDay(t);
			 }
			if ((t[0] > 2030) || (t[0] < 1910)) {
				message = "公、农历正常转换年份在1910-2030之间";
			return false;
		}	
			
			state.leapMonth = dateConverter.solarToLunar(t, state.lunarTime);
		}
		 
		return true;
	}

	/**
	 * Fills ganZhi[0..3] with year, month, day and hour indices from solarTime; prepareDate() must
	 * have run first, since solarTime is the only input.
	 */
	private void computeGanzhi() { 
		 
		 int j = 0, m, d, y, g, z;
		 
		 DateConverter dateConverter = new DateConverter();
		 short[] t = new short[5];
		 for (j = 0; j < 5; j++) {
			 t[j] = state.solarTime[j];
		 }
		 int originalTime = dateConverter.toMinutes(state.solarTime);

		 // Compares the time with the moment computeSolarTerm writes for month 2 of the same year;
		 // an earlier time counts toward the previous year.
		 dateConverter.computeSolarTerm(state.solarTime[0], (short)2, true, t);
		 int termMinutes = dateConverter.toMinutes(t);

		 int currentYear = state.solarTime[0];
		 int currentMonth = state.solarTime[1];
		 if (originalTime < termMinutes) {
			 currentYear--;
		 }
		 
		 // The same comparison against the current month's term decides whether the month counts
		 // as the previous one.
		 dateConverter.computeSolarTerm(state.solarTime[0], (short)currentMonth, true, t);
		 termMinutes = dateConverter.toMinutes(t);
		 
		 if (originalTime < termMinutes) {
			 currentMonth--;
		 }
		 // Month values run from 2 to 13: January before its term falls to 0 and becomes 12, and
		 // January after its term becomes 13.
		 if (currentMonth <= 1) {
			 currentMonth += 12;
		 }
		 // The year counts as the previous one before the moment computeSolarTerm gives for month
		 // 2. Example: a time after that moment in 1924 gives (1924 - 1863) % 60 = 1.
		 state.ganZhi[0] = (short)((currentYear - 1863) % 60);
		 // Month stem = 1 + 2 × (year stem digit) + month − 2, modulo 10, and month branch =
		 // (month + 1) modulo 12; for year index 1 and month 2 this gives stem 3 (丙) and branch 3
		 // (寅), which toSexagenary combines.
		 z = 1 + (state.ganZhi[0] % 10) * 2;
		 z = (z + currentMonth - 2);
		 z %= 10;
		 y = (currentMonth + 1) % 12;
		 state.ganZhi[1] = dateConverter.toSexagenary((short)z, (short)y);
		 // The day index advances by one for every 1440 minutes of toMinutes, offset by 27 and
		 // wrapped at 60.
		 d = originalTime / 1440;
		 g = (27 + d) % 60;
		 state.ganZhi[2] = (short)g;
		 
		 // Without the hour23SameDay setting, hour 23 already counts as the next day, matching the
		 // nextDay() step in prepareDate().
		 if ((state.solarTime[3] == 23) && !state.hour23SameDay) {
			 g++;
			 g %= 60;
			 state.ganZhi[2] = (short)g;
		 }
		 
		 // The hour stem starts from the day's stem digit, with 0 taken as 5; odd hours round up
		 // to the next even hour, so 23 becomes 0, and m/2 counts the two-hour periods.
		 z = state.ganZhi[2] % 10;
		 m = state.solarTime[3];
		 if (z == 0) {
			 z = 5;
		 }
		 if ((m % 2) == 1) {
			 m++;
			 m %= 24;
		 }
		 // Example: day stem 1 at hour 13 gives m = 14, stem (1 + 0 + 7) % 10 = 8 (辛) and branch 8
		 // (未).
		 g = (1 + (z - 1) * 2 + (m / 2)) % 10;
		 y = ((m / 2) + 1) % 12;
		 g = (int)dateConverter.toSexagenary((short)g, (short)y);
		 // With hour23SameDay set, hour 23 keeps the day unchanged, and the hour index is moved 12
		 // places instead.
		 if (state.hour23SameDay && (state.solarTime[3] == 23)) {
			 g = (g + 12) % 60;
		 }
		 state.ganZhi[3] = (short)g; 	
	}
		 
	/**
	 * Copies the first c chars of s into d; both arrays must hold at least c chars.
	 */
	public static void copyChars(char[] d, char[] s, int c) {
		 for (int i = 0; i < c; i++) {
			 d[i] = s[i];
		 }
	}

	/**
	 * Writes the three chars of t into positions 3-5 of l, leaving positions 0-2 untouched.
	 */
	public static void setSecondTrigram(char[] l, char[] t) {
		 int x = 0;
		 
		 for (x = 3; x < 6; x++) {
			 l[x] = t[x - 3];
		 }

	}

	 /**
	  * True when the first c chars match; with c = 0 it returns true.
	  */
	 private boolean matchChars(char[] s, char[] d, int c) {
		 int i = 0;
		 
		 for (i = 0; i < c; i++) {
			 if (!((s[i] - d[i]) == 0)) {
				 return false;
			 }
		 }
		 return true;
	}
	 
	 /**
	  * Finds the palace of a six-line hexagram by building each candidate palace's sequence of
	  * forms and counting the steps until one equals l; it fills palace, palacePosition, shiLine
	  * and yingLine, and leaves l normalized.
	  */
	 private void fillLineInfo(char[] l, HexagramRecord line) {
		 char t1[] = new char[6];
		 char t2[] = new char[3];
		 int x;
		 
		 // Moving codes 3 and 4 become 1 and 2, so only the yin/yang pattern is matched; the
		 // normalized lines are written back into the caller's array.
		 for (x = 0; x < 6; x++) {
			 if (l[x] < '3') {
				 t1[x] = l[x];
			 } else {
				 t1[x] = (char)(l[x] - 2);
			 }
		 }
		 
		 copyChars(l, t1, 6);
	
		 for (x = 0; x < 3; x++) {
			 t2[x] = l[x];
		 }
		 
		 x = 0;		 
		 // x starts at the trigram of positions 0-2; the search below then tries palaces x, x+2,
		 // x+4 and x+6, wrapping at 8.
		 while ((x < 8) && !matchChars(trigramCodes[x], t2, 3)) {
			 x++;
		 }
		 
		 // count how many line changes lead from the pure hexagram
		 // of the current palace to the given one
		 while (true) {
			 copyChars(t1, t2, 3);
			 setSecondTrigram(t1, t2);
			 
			 int n = 1;
			 int u = 6;
			 
			 // Steps 2-6 flip positions 5, 4, 3, 2 and 1 in turn; step 7 flips position 2 back;
			 // step 8 restores positions 3-5 from t2. The loop ends at the first match or when n
			 // reaches 8, and palacePosition is the step number, from 1 to 8.
			 while (!matchChars(l, t1, 6)) {
				 if ((n > 0) && (n < 6)) {
					 u--;
				 }
				 if (n >= 6) {
					 u++;
				 }
				 if (n < 7) {
					 if (t1[u] == '1') {
						 t1[u] = '2';
					 } else {
						 t1[u] = '1';
					 }
				 } else {
					 t1[3] = 0;
					 setSecondTrigram(t1, t2);
				 }
				 n++;
				
				 if (n == 8) {
					 break;
				 }				 
			 }
			 
			 if (matchChars(l, t1, 6)) {
				 // shiLine is 6 - u, with 0 taken as 6, minus one, so it runs 0-5; yingLine is
				 // the line three places away. Example: a match on the pure form leaves u = 6, so
				 // shiLine = 5 and yingLine = 2.
				 line.palacePosition = (byte)n;
				 // Another example: a match after one flip leaves n = 2 and u = 5, so shiLine = 0
				 // and yingLine = 3.
				 line.shiLine = (byte)(6 - u);
				 if (line.shiLine == 0) {
					 line.shiLine = 6;
				 }
				 line.shiLine--;
				 line.yingLine = (byte)((line.shiLine + 3) % 6);
				 line.palace = (byte)x;
				 break;
			 }
			 
			 x = (x + 2) % 8;
			 // copy next lower inner trigram to t2
			 copyChars(t2, trigramCodes[x], 3);
		 }
	}
	 
	 /**
	  * Rebuilds every derived field of state from rawLines, changedLines and inputTime, and sets
	  * ready only if all steps finish; callers repaint afterwards.
	  */
	 public void divine() {
		 int x,j,k,m,y;
		 int q = 0;
		 int g = 1;
		 int slot = -1;
		 char t1[] = new char[6];
		 char t2[] = new char[6];
		 
		 ready = false;
		 offsetX = offsetY = 0;
		 // Load the previously saved settings
		 try {
			 loadSettings();
		 } catch (Exception e) {}
		 
		 if (!prepareDate()) {
			 repaint();
			 return;
		 }
		 
		 computeGanzhi();
		 
		midlet.paused = false;
		 
		// Maps the day stem digit to the first spirit: 5 gives 3, 6 gives 4; any other odd digit
		// is raised by one, modulo 10, then halved, with 4 becoming 5. For example, 7 gives 8/2 =
		// 4, which becomes 5, and 9 gives 0.
		y = state.ganZhi[2] % 10;
		 switch (y) {
		 case 5:
			y = 3;
			break;
		case 6:
		   y = 4;
		   break;
		 default:
			if ((y % 2) == 1) {
				 y++;
				 y %= 10;
			 }
			y /= 2;
		   if (y == 4) {
			   y = 5;
		   }
		   break;
		}

		for (x = 0; x < 2; x++) {
			changeSlots[x][0] = -1;
			changeSlots[x][1] = -1;
		}
		
		// build the trigram/elemental order summary, first for original hexagram,
		// then for the hexagram after changes
		int spirit = (y + 6 - 1) % 6;
	    
		// rawLines is copied first because fillLineInfo() rewrites its argument with normalized
		// codes.
		copyChars(t1, state.rawLines, 6);
		fillLineInfo(t1, state.hexagrams[0]);
		state.hexagrams[0].palaceElement = elementOffsets[state.hexagrams[0].palace];
		
		copyChars(t1, state.changedLines, 6);
		fillLineInfo(t1, state.hexagrams[2]);
		state.hexagrams[2].palaceElement = elementOffsets[state.hexagrams[2].palace];
		
		for (x = 0; x < 6; x++) {
			// six spirits
			state.mainLineInfo[2][5 - x] = (byte)spirit;
			spirit--;
			if (spirit < 0) {
				spirit = 5;
			}
			
			// A new trigram starts at positions 0 and 3. Its starting branch is
			// trigramBranches[y], shifted by 10 for positions 0-2 and by 4 for positions 3-5, in a
			// direction g that is −1 for trigrams 0, 3, 5 and 6 and +1 otherwise.
			if ((x == 0) || (x == 3)) {
				for (j = 0; j < 3; j++) {					
					t1[j] = state.rawLines[x + j];
					if (t1[j] > '2') {
						t1[j] = (char)(t1[j] - 2);
					}
				}
				y = 0;								
				
				while ((y < 8) && !matchChars(trigramCodes[y], t1, 3)) {					
					y++;
				}	
				state.hexagrams[0].trigrams[x / 3] = (byte)y;	
				q = trigramBranches[y];
				
				if ((y == 3) || (y == 0) || (y == 5) || (y == 6)) {
					g = -1;
				} else {
					g = 1;
				}
				
				if (x == 0) {
					y = 10;
				} else {
					 y = 4;
				}
				// Java's % keeps the sign, so negative results are wrapped by adding 12. Example:
				// trigram 0 at position 0 gives (1 + 10) % 12 = 11, and the lines then get 11, 9,
				// 7.
				q = (q - (g * y)) % 12;
				if (q < 0) {
					q += 12;
				}
			}
			// branch and six relationship
			state.mainLineInfo[0][5 - x] = (byte)q;
			q = (q + (g * 2)) % 12;
			if (q < 0) {
				q += 12;
			}

			// The kin index is the halved elementIndex of the branch minus the palace element,
			// wrapped into 0-4 by adding 5. Example: branch 11 in palace 0 gives 7/2 − 4 = −1,
			// which becomes 4.
			y = (int)(elementIndex[state.mainLineInfo[0][5 - x]] / 2 - state.hexagrams[0].palaceElement);
			if (y < 0) {
				y += 5;
			}
			state.mainLineInfo[1][5 - x] = (byte)y;
		}

		for (x = 0; x < 6; x++) {			
			if ((x == 0) || (x == 3)) {
				for (j = 0; j < 3; j++) {					
					t1[j] = state.changedLines[x + j];
					if (t1[j] > '2') {
						t1[j] = (char)(t1[j] - 2);
					}
				}
				y = 0;								
				
				while ((y < 8) && !matchChars(trigramCodes[y], t1, 3)) {					
					y++;
				}	
				state.hexagrams[2].trigrams[x / 3] = (byte)y;	
				q = trigramBranches[y];
				
				if ((y == 3) || (y == 0) || (y == 5) || (y == 6)) {
					g = -1;
				} else {
					g = 1;
				}
				
				if (x == 0) {
					y = 10;
				} else {
					 y = 4;
				}
				q = (q - (g * y)) % 12;
				if (q < 0) {
					q += 12;
				}
			}
			// branch and six relationship
			state.changedLineInfo[0][5 - x] = (byte)q;
			q = (q + (g * 2)) % 12;
			if (q < 0) {
				q += 12;
			}

			// Kin of the changed hexagram are measured against the original hexagram's palace,
			// hexagrams[0], not against hexagrams[2].
			y = (int)(elementIndex[state.changedLineInfo[0][5 - x]] / 2 - state.hexagrams[0].palaceElement);
			if (y < 0) {
				y += 5;
			}
			state.changedLineInfo[1][5 - x] = (byte)y;
		}

		// find relationships missing from the hexagram in the palace's pure hexagram
		slot = -1;

		for(m = 0; m < 6; m++) {
			 for (j = 0; j < 6; j++) {					
				 y = (int)(elementIndex[state.mainLineInfo[0][j]] / 2 - state.hexagrams[0].palaceElement);
				 if (y < 0) {
					 y += 5;
				 }

				 if(y == m) {
					 break;
				 }
			 }
			 
			 if (y != m) {
				 j = state.hexagrams[0].palace;
				 if ((j == 0) || (j == 3) || (j == 5) || (j == 6)) {
				 	 g = 1;
				 } else {
					 g = -1;
				 }

				 k = trigramBranches[j];
				 
				 for (x = 0; x < 6; x++) {
					 j = (int)(elementIndex[k] / 2 - state.hexagrams[0].palaceElement);
					 if (j < 0) {
						 j += 5;
					 }
					 if (j == m) {
						 changeSlots[++slot][0] = 6 - x;
						 changeSlots[slot][1] = k;
					 }
					 k = (k + (g * 2)) % 12;
					 if (k < 0) {
						 k += 12;
					 }
				 }
			 }
		 }

		 // nuclear hexagram from lines 2-4 and 3-5
		 x = 1;
		 // t1 takes rawLines[1..3] and then rawLines[2..4]; these normalized codes are also kept
		 // in nuclearLines for the simple chart.
		 for (k = 0; k < 6; k++) {
			 t1[k] = state.rawLines[x];
			 if (t1[k] > '2') {
				 t1[k] = (char)(t1[k] - 2);
			 }
			 state.nuclearLines[k] = t1[k];
			 x++;
			 if (k == 2) {
				 x = 2;
			 }
		 }
		 // The nuclear hexagram gets palace data and trigram indices but no per-line branch or kin
		 // arrays.
		 fillLineInfo(t1, state.hexagrams[1]);
		 state.hexagrams[1].palaceElement = elementOffsets[state.hexagrams[1].palace];

		 for (x = 0; x < 6; x++) {			
			 if ((x == 0) || (x == 3)) {
				 for (j = 0; j < 3; j++) {					
					t2[j] = t1[x + j];
					if (t2[j] > '2') {
						t2[j] = (char)(t2[j] - 2);
					}
				 }
				 y = 0;								
				 while ((y < 8) && !matchChars(trigramCodes[y], t2, 3)) {					
					 y++;
				 }	
				 state.hexagrams[1].trigrams[x / 3] = (byte)y;	
			 }
		 }

		 ready = true;
	}
	
	/**
	 * Draws the full chart: a header with month, day and the day's void branches, the two hexagram
	 * names with their palaces, then one row per line with spirit, optional hidden entry, markers,
	 * kin and branch, and shi/ying marks for both hexagrams.
	 */
	private void drawDetailedChart() {
		String s = new String("");
		String s2 = new String("");
		
		int i, j, k, m=0, x, y, g, slot;
	
		int defaultFontMetrics, currentY, charWidth, spiritWidth;
		Font font;
		
		font = Font.getDefaultFont();
		
		// fontSize 1-3 selects small, medium or large system fonts; any other value keeps the
		// default font.
		if (state.fontSize == 1) {
			 font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		 } else if (state.fontSize == 2) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		 } else if (state.fontSize == 3) {
			 font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		 }
		bufferGraphics.setFont(font);

		bufferGraphics.setColor(0xffffff);
		bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());

		// make sure we're ready to draw
		if (!ready) {
			bufferGraphics.setColor(0);
			bufferGraphics.drawString(message, 1, 1, Graphics.TOP | Graphics.LEFT);
			return;
		 }
		
		charWidth = font.charWidth('a');
		defaultFontMetrics = font.getHeight();		
		x = 0;
		y = 0;	

		StringBuffer sb = new StringBuffer();
		
		// month, day and the day's void branches
		sb.append(heavenlyStems[state.ganZhi[1] % 10]).append(earthlyBranches[state.ganZhi[1] % 12]).append("月 ");
		sb.append(heavenlyStems[state.ganZhi[2] % 10]).append(earthlyBranches[state.ganZhi[2] % 12]).append("日(");
		
		// The day's ten-day group, (day − 1) mod 60 divided by 10, picks the first void branch as
		// 11 − 2 × group. Example: day 1 gives branches 11 and 0 (戌, 亥), and day 0 wraps to 59,
		// group 5, giving 1 and 2 (子, 丑).
		j = state.ganZhi[2] - 1;
		
		if(j < 0) {
			j += 60;
		}
		j /= 10;
		j = 11 - j * 2;
		
		for (k = 0; k < 2; k++) {
			sb.append(earthlyBranches[j % 12]);
			if(k == 0) {
				sb.append(",");
			} else {
				sb.append("空");
			}
			j++;
		}
		sb.append(")");

		s = sb.toString();
		sb = null;
		
		currentY = y;	 
		bufferGraphics.setColor(0xff0000);
		bufferGraphics.drawString(s, x, currentY, Graphics.TOP | Graphics.LEFT);
		currentY += defaultFontMetrics;

		// Each name occupies four chars at (palace × 8 + palacePosition − 1) × 4; for example,
		// palace 1 at position 3 starts at char 40.
		j = (state.hexagrams[0].palace * 8 + state.hexagrams[0].palacePosition - 1) * 4;
		k = (state.hexagrams[2].palace * 8 + state.hexagrams[2].palacePosition - 1) * 4;
		sb = new StringBuffer();
		sb.append(hexagramNames.substring(j, j + 4)).append("-").append(trigramNames[state.hexagrams[0].palace]);
		sb.append(" ").append(hexagramNames.substring(k, k + 4)).append("-").append(trigramNames[state.hexagrams[2].palace]);
		s2 = sb.toString();

		bufferGraphics.setColor(0, 0, 255);
		bufferGraphics.drawString(s2, x, currentY, Graphics.TOP | Graphics.LEFT);
		 
		 m = 0;
		 bufferGraphics.setColor(0);
		 // m is 1 when any hidden entry exists; it widens the spirit column from 4 to 6 char
		 // widths so kin and branch fit beside the spirit.
		 if ((changeSlots[0][0] == -1) && (changeSlots[1][0] == -1)) {
			 m = 0;
		 } else {
			 m = 1;
		 }

		 // Row i, counted from the top, reads index 6 − i of the line-info arrays and rawLines[i −
		 // 1], which is the line handled as x = 0 in divine().
		 for (i = 1; i <= 6; i++) {
			 sb = new StringBuffer();
			 currentY += defaultFontMetrics;
			 g = state.mainLineInfo[2][6 - i];

			 s = sixSpirits[g];
			
			 if ((changeSlots[0][0] == i) || (changeSlots[1][0] == i)) {
				 slot = 1;
				 if (i == changeSlots[0][0]) {
					 slot = 0;
				 }
	    		 g = (int)(elementIndex[changeSlots[slot][1]] / 2 - state.hexagrams[0].palaceElement);
				 if (g < 0) {
					 g += 5;
				 }					 
				 s += kinNames[g];
				 s += earthlyBranches[changeSlots[slot][1]];
			 } else {
				 // Rows without a hidden entry are padded with four spaces, but only when another
				 // row has one.
				 if ((changeSlots[0][0] > -1) || (changeSlots[1][0] > -1)) {
					 s += "    ";
				 } else {
					 s += "";
				 }
			 }
	    	 bufferGraphics.drawString(s, x, currentY, Graphics.TOP | Graphics.LEFT);
			 
	    	 // moving line marker of the original hexagram
	    	 g = state.rawLines[i - 1] - '0';
	    	 s = String.valueOf(lineMarkers[g - 1]);
	    	 if (m == 1) {
	    		 spiritWidth = x + charWidth * 6;
	    	 } else {
	    		 spiritWidth = x + charWidth * 4;
	    	 }
	    	 bufferGraphics.drawString(s, spiritWidth, currentY, Graphics.TOP | Graphics.LEFT);
	    	 spiritWidth += charWidth * 1;

	    	 j = state.mainLineInfo[1][6 - i];
	    	 sb.append(kinNames[j]);
	    	 sb.append(earthlyBranches[state.mainLineInfo[0][6 - i]]);
	    	 
	    	 s = sb.toString();
	    	 sb = null;
			 s2 = "";
	    	 // shiLine 0-5 maps to row 6 − shiLine, so shiLine 5 marks row 1; when a row has both
	    	 // marks, shi takes precedence.
	    	 if (i == 6 - state.hexagrams[0].shiLine) {
				 s2 = "世";
			 } else if (i == 6 - state.hexagrams[0].yingLine) {
				 s2 = "应";
			 }
	    	 
	    	 if (s2.length() > 0) {
	    		 s += s2;
	    	 } else {
	    		 s += "";
			 }
	    	 bufferGraphics.drawString(s, spiritWidth, currentY, Graphics.TOP | Graphics.LEFT);
	    	 // The changed hexagram's column starts seven char widths past the original's kin
	    	 // text.
	    	 spiritWidth += charWidth * 7;
	    	 // line marker of the changed hexagram
	    	 g = state.changedLines[i - 1] - '0';
	    	 s = String.valueOf(lineMarkers[g - 1]);
	    	 bufferGraphics.drawString(s, spiritWidth, currentY, Graphics.TOP | Graphics.LEFT);
			 spiritWidth += charWidth * 1;
			
			 sb = new StringBuffer();
	    	 j = state.changedLineInfo[1][6 - i];
	    	 sb.append(kinNames[j]);
	    	 sb.append(earthlyBranches[state.changedLineInfo[0][6 - i]]);
	    	 s = sb.toString();
	    	 sb = null;
			 s2 = "";
			 
			 if (i == 6 - state.hexagrams[2].shiLine) {
				 s2 = "世";
			 } else if (i == 6 - state.hexagrams[2].yingLine) {
				 s2 = "应";
			 }
	    	 
	    	 if (s2.length() > 0) {
	    		 s += s2;
	    	 } else {
	    		 s += "";
	    	 }
	    	 bufferGraphics.drawString(s, spiritWidth, currentY, Graphics.TOP | Graphics.LEFT);
		 }
		    	
	 }
	
	/**
	 * Draws the simple chart: the same date header, the last two chars of each name slot for the
	 * original, nuclear and changed hexagrams, then six rows of yin/yang images in three columns.
	 */
	private void drawSimpleChart() {
		String s = new String("");
		
		int i, j, k, x, y;
	
		int defaultFontMetrics, currentY, charWidth, spiritWidth;
		Font font;
		
		font = Font.getDefaultFont();
		
		if (state.fontSize == 1) {
			 font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		 } else if (state.fontSize == 2) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		 } else if (state.fontSize == 3) {
			 font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		 }
		bufferGraphics.setFont(font);

		bufferGraphics.setColor(0xffffff);
		bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());

		// make sure we're ready to draw
		if (!ready) {
			bufferGraphics.setColor(0);
			bufferGraphics.drawString(message, 1, 1, Graphics.TOP | Graphics.LEFT);
			return;
		 }
		
		charWidth = font.charWidth('a');
		defaultFontMetrics = font.getHeight();		
		x = 0;
		y = 0;	
		
		// check image
		if (yinImage == null || yangImage == null) {
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		
		// month, day and the day's void branches
		sb.append(heavenlyStems[state.ganZhi[1] % 10]).append(earthlyBranches[state.ganZhi[1] % 12]).append("月 ");
		sb.append(heavenlyStems[state.ganZhi[2] % 10]).append(earthlyBranches[state.ganZhi[2] % 12]).append("日(");
		
		j = state.ganZhi[2] - 1;
		
		if(j < 0) {
			j += 60;
		}
		j /= 10;
		j = 11 - j * 2;
		
		for (k = 0; k < 2; k++) {
			sb.append(earthlyBranches[j % 12]);
			if(k == 0) {
				sb.append(",");
			} else {
				sb.append("空");
			}
			j++;
		}
		sb.append(")");

		s = sb.toString();
		sb = null;
		
		currentY = y;	 
		bufferGraphics.setColor(0xff0000);
		bufferGraphics.drawString(s, x, currentY, Graphics.TOP | Graphics.LEFT);
		// The + 2 offset with a two-char substring takes chars 2-3 of each four-char name slot.
		j = (state.hexagrams[0].palace * 8 + state.hexagrams[0].palacePosition - 1) * 4 + 2;
		k = (state.hexagrams[1].palace * 8 + state.hexagrams[1].palacePosition - 1) * 4 + 2;
		int n = (state.hexagrams[2].palace * 8 + state.hexagrams[2].palacePosition - 1) * 4 + 2;
		currentY += defaultFontMetrics;
		
		bufferGraphics.setColor(0, 0, 255);
		sb = new StringBuffer();
		sb.append("主:").append(hexagramNames.substring(j, j + 2));

		s = String.valueOf(sb);
		sb = null;		
		bufferGraphics.drawString(s, x, currentY, Graphics.TOP | Graphics.LEFT);
		 
		spiritWidth = x + (30 + charWidth + 8);
		 
		sb = new StringBuffer();
		sb.append("互:").append(hexagramNames.substring(k, k+ 2));
		s = String.valueOf(sb);
		sb = null;		
		bufferGraphics.drawString(s, spiritWidth, currentY, Graphics.TOP | Graphics.LEFT);
		
		spiritWidth += 45;
		
		sb = new StringBuffer();
		sb.append("变:").append(hexagramNames.substring(n, n + 2));
		s = String.valueOf(sb);
		sb = null;		
		bufferGraphics.drawString(s, spiritWidth, currentY, Graphics.TOP | Graphics.LEFT);
		 
		 bufferGraphics.setColor(0);
		 
		 for (i = 0; i < 6; i++) {
		     currentY += defaultFontMetrics;
			 spiritWidth = x;
			 j = 0;
			 while (j < 3) {
				 k = 0;
				 switch (j) {
				 case 0:
					 k = state.rawLines[i] - '0';
					 break;
				 case 1:
					 k = state.nuclearLines[i] - '0';
					 break;
				 case 2:
					 k = state.changedLines[i] - '0';
					 break;
				 }
				 
				 // Odd codes (1, 3) draw the yang image and even codes draw the yin image; only
				 // the first column adds a moving-line marker, placed right after the image.
				 if (j == 0) {
					 if ((k % 2) == 1) {
						 bufferGraphics.drawImage(yangImage, spiritWidth, currentY, Graphics.TOP | Graphics.LEFT);
    				} else {
						 bufferGraphics.drawImage(yinImage, spiritWidth, currentY, Graphics.TOP | Graphics.LEFT);
					 }
					 if (k == 3) {
						 s = String.valueOf(lineMarkers[2]);
						 bufferGraphics.drawString(s, spiritWidth + 31, currentY - 2, Graphics.TOP | Graphics.LEFT);
					 } else if (k == 4) {
						 s = String.valueOf(lineMarkers[3]);
						 bufferGraphics.drawString(s, spiritWidth + 31, currentY - 2, Graphics.TOP | Graphics.LEFT);
					 }
			    	 spiritWidth += 30 + charWidth + 8;						 

					 j++;
				 } else {
					 if ((k % 2) == 1) {
						 bufferGraphics.drawImage(yangImage, spiritWidth, currentY, Graphics.TOP | Graphics.LEFT);
    				} else {
						 bufferGraphics.drawImage(yinImage, spiritWidth, currentY, Graphics.TOP | Graphics.LEFT);
					 }
			    	 spiritWidth += 45;						 
 
					  j++;
				  }
			  }
		}
		    	
	 }
	
	/**
	 * The chart is redrawn into the buffer on every paint, so changes to state or viewMode show up
	 * on the next repaint().
	 */
	protected void paint(Graphics g) {
		if(this.viewMode == 1) 
			 drawDetailedChart(); 
		 else if(this.viewMode == 2)
			 drawSimpleChart();
		 
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// The buffer is drawn at the scroll offset over a white background, so any area it no
		// longer covers shows white.
		g.drawImage(buffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
	}

	public void commandAction(Command c, Displayable d) {
		Alert msgbox = null;
		
		// While paused is set, which divine() clears once a date passes prepareDate(), every
		// command is ignored.
		if(midlet.paused) {
			return;
		}
		
		// Time setting, coin and number casting require isRegistered(), while the other and
		// time-based casting commands check isValid() instead.
		if (c == setTimeCommand) {				
			if(!registration.isRegistered()) {
				 msgbox = new Alert("未注册没有此功能");
				 midlet.display.setCurrent(msgbox);
				 return;
			}
			TimeSettingsForm  settingsForm = new TimeSettingsForm("设定时间", midlet, this);
			Display.getDisplay(midlet).setCurrent(settingsForm);
		
		} else if (c == exitCommand) {
			this.midlet.exit();
		} else if (c == randomCommand) {
			randomize();
		} else if (c == extraInfoCommand) {
			ResultForm extraInfoForm = new ResultForm("附加信息", this);
			midlet.display.setCurrent(extraInfoForm);
		} else if (c == coinCommand) {
			if(!registration.isRegistered()) {
				 msgbox = new Alert("未注册没有此功能");
				 midlet.display.setCurrent(msgbox);
				 return;
			}
			ManualForm manualForm = new ManualForm("铜钱起卦", this, this.midlet);
			midlet.display.setCurrent(manualForm);
		} else if(c==numberCommand) {
			if(!registration.isRegistered()) {
				 msgbox = new Alert("未注册没有此功能");
				 midlet.display.setCurrent(msgbox);
				 return;
			}
			NumberInputForm newdialog = new NumberInputForm("数字起卦", this);
			midlet.display.setCurrent(newdialog);
		} else if(c == otherCommand) {
			if(!registration.isValid()) {
				 msgbox = new Alert("未注册没有此功能");
				 midlet.display.setCurrent(msgbox);
				 return;
			}
			MovingLinesForm newdialog = new MovingLinesForm("其他起卦", this);
			midlet.display.setCurrent(newdialog);
		} else if (c == timeCommand) { 
			if(!registration.isValid()) {
				 msgbox = new Alert("未注册没有此功能");
				 midlet.display.setCurrent(msgbox);
				 return;
			}
			DateInputForm dialog = new DateInputForm("时间起卦", this);
			midlet.display.setCurrent(dialog);
		} else if (c == aboutCommand) {
			msgbox = new Alert("关于青木六爻1.5", 
					"青木易学软件 www.qingmu.example\n电话 010-5550100", null, AlertType.INFO);
			msgbox.setTimeout(Alert.FOREVER);
			Display.getDisplay(midlet).setCurrent(msgbox);
		} else if (c == helpCommand) {
			HelpForm helpForm = new HelpForm("帮助", this);
			midlet.display.setCurrent(helpForm);
		} else if (c == registerCommand) {
			registration.registered = registration.isRegistered();
			if (registration.registered) {
				try {
					RegisterForm registerForm = new RegisterForm("六爻1.5", this);
					midlet.display.setCurrent(registerForm);
				} catch (Exception e) {
					
				}
			} else {
				try {
					RegisterForm registerForm = new RegisterForm("六爻1.5未注册", this);
					midlet.display.setCurrent(registerForm);
				} catch (Exception e) {
					
				}
			}
		}
		
		if(c == boardCommand) {
			this.viewMode = 1;
			repaint();
			}

			 if(c == plumBlossomCommand) {
				 this.viewMode = 2;
				 repaint();
			 }				
			 
			 if (c == settingsCommand) {
					try {
						SettingsForm settingsForm = new SettingsForm("排盘设置", this);
						midlet.display.setCurrent(settingsForm);
					} catch (Exception e) {
						
					}
				}
			 
			 // Saving is allowed only when ready is true; otherwise the current message is simply
			 // repainted.
			 if (c == saveCommand) {
					if (!ready) {
		    			  repaint();
		    			  return;
					  }
					try {
						saveRecord();
					} catch (Exception e) {
						
					}
				}
			 if (c == historyCommand) {
					try {
						HistoryForm historyForm = new HistoryForm("历史卦例", this);
						midlet.display.setCurrent(historyForm);
					} catch (Exception e) {
						
					}
			 }
	}
	
	/**
	 * Seeds a generator from the clock, fills both trigrams of rawLines, marks exactly one random
	 * line as moving, and then runs divine() and repaints.
	 */
	private void randomize() {
		Random random = new Random(System.currentTimeMillis());
		int lineChange, n;
		char lineValues[] = new char[3];
		
		for(int i =0; i < 2; i++) {
			n = random.nextInt();
			if(n < 0) {
				n *= -1;
			}
			// The first pass fills positions 0-2 and the second fills positions 3-5.
			LiuYaoLet.fillLineBits(n % 8, lineValues);

			if(i == 0) {
				copyChars(state.rawLines, lineValues, 3);
			 } else {
				setSecondTrigram(state.rawLines, lineValues);
			 }		
		}
		
		n = random.nextInt();
		if(n < 0) {
			n *= -1;
		}
		
		lineChange = n % 6;
		copyChars(state.changedLines, state.rawLines, 6);
		// Adding 2 turns the chosen line into a moving code, and the changed copy gets the
		// opposite static code: '1' becomes '3' with '2' in changedLines, and '2' becomes '4' with
		// '1'.
		state.rawLines[lineChange] += 2;
		state.changedLines[lineChange] = (char)('5' - state.rawLines[lineChange] + '0');
		
		divine();
		repaint();
	}
	
	/**
	 * A held key scrolls repeatedly by passing through keyPressed.
	 */
	protected void keyRepeated(int keyCode) {
		if(midlet.paused) {
			return;
		}
		
		keyPressed(keyCode);
	}
	
	protected void keyPressed(int keyCode) {
		if(midlet.paused) {
			return;
		}
		
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			// Each key moves the view by scrollStep pixels. Up and left only move while the offset
			// is negative; down and right stop at minus the buffer size.
			if(offsetY < 0) {
				offsetY += state.scrollStep;
				if(offsetY >= buffer.getHeight()) {
					offsetY = buffer.getHeight();
				}
				repaint();
			}
			break;
		case Canvas.DOWN:
			offsetY -= state.scrollStep;
			if(offsetY < (buffer.getHeight() * -1)) {
				offsetY = buffer.getHeight() * -1;
			}
			repaint();
			break;
		case Canvas.LEFT:
			if(offsetX < 0) {
				offsetX += state.scrollStep;
				if(offsetX > buffer.getWidth()) {
					offsetX = buffer.getWidth();
				}
				repaint();
			}
			break;
		case Canvas.RIGHT:
			offsetX -= state.scrollStep;
			if(offsetX < (buffer.getWidth() * -1)) {
				offsetX = buffer.getWidth() * -1;
			}
			repaint();
		}
	}
	
	/**
	 * Brings this canvas back to the front, for example after a form, and redraws the current
	 * chart.
	 */
	public void showCanvas() {
		Display.getDisplay(midlet).setCurrent(this);
		repaint();
	}
}
