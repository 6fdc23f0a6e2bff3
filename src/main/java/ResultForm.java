/*
 * Shows a text summary of the current reading, built once when the form is created. It covers the
 * solar date and weekday, the lunar date with its leap prefix, the hour branch, the four
 * stem-branch pairs, the palace and position of the main and changed hexagrams, and the 互卦 name.
 * All values come from the controller's ChartData and the name tables on HexagramCanvas; Back
 * returns to the controller's canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class ResultForm
    extends Form
    implements CommandListener {
  private HexagramCanvas controller;
  private ChartData data;
  private StringItem infoItem;
  private Command backCommand;

  /**
   * Indexed by the weekday computed in refreshInfo; index 0 is 日.
   */
  private final static String[] weekdayNames = {
      "日", "一", "二", "三", "四", "五", "六"};

  public ResultForm(String name, HexagramCanvas controller) {
    super(name);
    this.controller = controller;
    this.data = this.controller.state;
    this.infoItem = new StringItem("", "");
    this.backCommand = new Command("返回", Command.EXIT, 1);
    this.append(this.infoItem);
    this.addCommand(this.backCommand);
    this.setCommandListener(this);
    this.refreshInfo();
  }

  //格式化阴历日期
  public String formatLunarDate(short[] lunarTime) {
    //中文数字汉字表达
    String[] n = {"○", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    // lunarTime[1] is the month and lunarTime[2] the day. Days 10, 20 and 30 get whole names, and
    // other days get a tens prefix plus the units digit. Example: month 3, day 25 gives 三月, then
    // 廿, then n[5], making 三月廿五.
    short day = (short) (lunarTime[2] % 10); //日期的个位数
    String result = "";
    //是否 1 10 11 12  月 ,汉字表达
    if (lunarTime[1] == 1) {
      result = "一月";
    }
    else if (lunarTime[1] == 10) {
      result = "十月";
    }
    else if (lunarTime[1] == 11) {
      result = "十一月";
    }
    else if (lunarTime[1] == 12) {
      result = "十二月";
    }
    else {
      // Months 2 to 9 reach this branch and index n directly.
      result = n[lunarTime[1]] + "月"; //其余月份取数字汉字加"月"
    }
    if (lunarTime[2] == 10) { //是否10日
      result = result + "初十";//加注 初十
    }
    else if (lunarTime[2] == 20) { //是否20日
      result = result + "二十"; //加注 二十
    }
    else if (lunarTime[2] == 30) { //是否30日
      result = result + "三十"; //加注 三十
    }
    else if (lunarTime[2] >= 1 && lunarTime[2] < 10) { //是否大于1小于10号
      result = result + "初"; //加注 初
    }
    else if (lunarTime[2] > 10 && lunarTime[2] < 20) { //是否大于10小于于20号
      result = result + "十"; //加注 十
    }
    else if (lunarTime[2] > 20 && lunarTime[2] < 30) { //是否大于20小于30号
      result = result + "廿"; //加注 廿
    }
    else if (lunarTime[2] > 30) { //是否大于30号
      result = result + "三"; //加注 三
    }
    //是否10日，20日，30日
    if (lunarTime[2] != 10 && lunarTime[2] != 20 && lunarTime[2] != 30) {
      // Example: day 15 gives 十 then n[5], making 十五; day 3 gives 初三.
      result = result + n[day]; //除去10 、20 、30 还要得到其它的个位字符
    }
    return result;
  }

  //刷新内容: 公历、农历、干支及卦宫信息
  private void refreshInfo() {
    StringBuffer buffer=new StringBuffer("");
    DateConverter dc=new DateConverter();
    // toMinutes divided by 1440 gives whole days. Adding 3 before the remainder puts day count 0
    // on index 3 (三) and day count 4 on index 0 (日).
    int weekDay = (dc.toMinutes(this.data.solarTime) / 1440 + 3) % 7;

    short hour;//符合时辰
    int num;//改换 变量

    buffer.append("公历:").append(this.data.solarTime[0]).append("-").
        append(this.data.solarTime[1]);
    buffer.append("-").append(this.data.solarTime[2]).append(" ").
        append(this.data.solarTime[3]).append(":");
    buffer.append(this.data.solarTime[4]).append(",星期");
    buffer.append(weekdayNames[weekDay]).append(".\n");

    //通过设置data.leapMonth 来判断
    if  (data.leapMonth==false) {
      // A leap month only adds the 闰 prefix; the month itself is formatted the same way.
      buffer.append("农历:").append(this.formatLunarDate(this.data.lunarTime));
    } else {
      buffer.append("农历:闰").append(this.formatLunarDate(this.data.lunarTime));
    }

    hour = this.data.ganZhi[3];
    buffer.append("日").append(HexagramCanvas.earthlyBranches[hour % 12]).append(
        "时\n");
    buffer.append("干支:");

    // Each ganZhi value yields its stem as value % 10 and its branch as value % 12. Example: 13
    // gives heavenlyStems[3] and earthlyBranches[1].
    num = this.data.ganZhi[0];
    buffer.append(HexagramCanvas.heavenlyStems[num % 10]).append(
        HexagramCanvas.earthlyBranches[num % 12]).append("年 ");

    num = this.data.ganZhi[1];
    buffer.append(HexagramCanvas.heavenlyStems[num % 10]).append(
        HexagramCanvas.earthlyBranches[num % 12]).append("月 ");
    num = this.data.ganZhi[2];
    buffer.append(HexagramCanvas.heavenlyStems[num % 10]).append(
        HexagramCanvas.earthlyBranches[num % 12]).append("日 ");
    num = this.data.ganZhi[3];
    buffer.append(HexagramCanvas.heavenlyStems[num % 10]).append(
        HexagramCanvas.earthlyBranches[num % 12]).append("时 \n\n");
    // hexagrams[0] is the main hexagram, hexagrams[1] the 互卦 and hexagrams[2] the changed one.
    // palace indexes trigramNames and palacePosition is the 1-based position within the palace.
    byte position = this.data.hexagrams[0].palacePosition; //主卦在本宫中的序号
    buffer.append("主卦:").append(HexagramCanvas.trigramNames[this.data.hexagrams[0].palace]).append("宫第");
    if (position < 7) {
      buffer.append(position).append("卦.\n"); // 小于7 添加序号和文字"卦"
    }
    else {
      buffer.append(position).append("卦,"); //
      if (position==7){
        buffer.append("游魂卦.\n");//文字"游魂卦"
      }
      if (position==8){
        buffer.append("归魂卦.\n");//文字"归魂卦"
      }
    }
    position = this.data.hexagrams[2].palacePosition;//变卦在本宫中的序号
    buffer.append("变卦:").append(HexagramCanvas.trigramNames[this.data.hexagrams[2].palace]).append("宫第");
    if (position < 7) { //小于7
      buffer.append(position).append("卦.\n");//文字"卦"
    }
    else { //大于等于7
      buffer.append(position).append("卦,"); //文字"卦"
      if (position==7){
        buffer.append("游魂卦.\n");//文字"游魂卦"
      }
      if (position==8){
        buffer.append("归魂卦.\n");//文字"归魂卦"
      }
    }
    // hexagramNames stores 4-character names, 8 per palace. Example: palace 2, palacePosition 3
    // gives (16 + 3 - 1) * 4 = 72, so the slice is 72..75.
    int v = (this.data.hexagrams[1].palace * 8 + this.data.hexagrams[1].palacePosition - 1) *
        4;
        //输出互卦名, 从卦名字符串中按每4字截取
    buffer.append("互卦:").append(HexagramCanvas.hexagramNames.substring(v, v + 4));
    // The whole summary is one StringItem, so setting it replaces all the text at once.
    this.infoItem.setText(buffer.toString());
  }

  public void commandAction(Command c, Displayable s) {
    if (c == backCommand) {
      this.controller.showCanvas(); // 显示起卦,排盘结果.
    }
  }
}
