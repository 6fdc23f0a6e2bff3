/*
 * Collects the input moment, calendar type, leap-month flag and a name for the chart, prefilled
 * from the shared ChartData. OK parses and range-checks the five time fields and copies them and
 * the two flags into ChartData. It then checks the name, stores it lower-cased and has the
 * controller recompute and show the chart; each rejection shows an Alert and returns. The now
 * command only refills the fields from the device clock, and cancel goes back without storing
 * anything.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class TimeSettingsForm
    extends Form
    implements CommandListener {
  private LiuYaoLet midlet;
  private HexagramCanvas controller;
  private ChartData data;

  private TextField[] timeFields;
  private TextField nameField;
  private Command okCommand;
  private Command nowCommand;
  private Command cancelCommand;
  private ChoiceGroup calendarChoice;
  private ChoiceGroup leapChoice;

  public final static String[] unitLabels = {
      "年", "月", "日", "时", "分"};


  //初始化
  public TimeSettingsForm(String name, LiuYaoLet midlet,
                       HexagramCanvas controller) {
    super(name);
    this.midlet = midlet;
    this.controller = controller;
    this.data = this.controller.state;
    // Callers reach items by index, so item order matters: the calendar choice is 0, the leap box
    // 1, year to minute 2-6, and the name 7.
    this.calendarChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
    this.calendarChoice.append("公历", null);
    this.calendarChoice.append("农历", null);
    this.append(this.calendarChoice);
    if (this.data.lunarCalendar) {
      this.calendarChoice.setSelectedIndex(1, true);
    }
    else {
      this.calendarChoice.setSelectedIndex(0, true);
    }
    // A MULTIPLE group with one entry works as a checkbox; OK reads its state with isSelected(0).
    this.leapChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
    this.leapChoice.append("农历闰月", null); //控件添加"农历闰月"复选
    if (this.data.leapMonth) {
      this.leapChoice.setSelectedIndex(0, true); //选中
    }
    this.append(this.leapChoice);
    this.timeFields = new TextField[5];
    // The year field allows 4 digits and the other fields 2.
    for (int i = 0; i < 5; ++i) {
      String v = String.valueOf(this.data.inputTime[i]);
      if (i == 0) {
        this.timeFields[i] = new TextField(unitLabels[i], v, 4, TextField.NUMERIC);
      }
      else {
        this.timeFields[i] = new TextField(unitLabels[i], v, 2, TextField.NUMERIC);
      }
      this.append(this.timeFields[i]);
    }
    // The name field takes at most four characters of any kind; the character rule is enforced
    // only on OK.
    this.nameField = new TextField("姓名", this.data.name, 4, TextField.ANY);
    this.append(this.nameField);
    //起卦按钮建立
    this.okCommand = new Command("确定", Command.OK, 1);
    this.nowCommand = new Command("现在时间", Command.SCREEN, 1);
    this.cancelCommand = new Command("取消", Command.CANCEL, 2);
    //命令内容展示
    this.addCommand(this.okCommand);
    this.addCommand(this.nowCommand);
    this.addCommand(this.cancelCommand);

    this.setCommandListener(this);
  }

  //操作功能实现
  public void commandAction(Command c, Displayable s) {
    Alert alt = null; //警告对话框
    // Values are parsed into tmp first, so a parse or range failure leaves inputTime as it was.
    short[] tmp = new short[5];
    if (c == okCommand) {
      for (int i = 0; i < 5; ++i) {
        try {
          // An empty field fails parsing and shows the alert before anything is stored.
          tmp[i] = (short) Integer.parseInt(this.timeFields[i].getString());
        }
        catch (NumberFormatException e) {
          alt = new Alert("请输入正常的时间");
          Display ds = Display.getDisplay(this.midlet);
          ds.setCurrent(alt);
          return;
        }
      }
      //判断时间合法
      short nian = tmp[0];
      // Day is bounded only by 31 here, so a date such as 1999-02-29 passes this check.
      if (tmp[1] < 1 || tmp[1] > 12 || tmp[2] < 1 || tmp[2] > 31 || tmp[3] < 0 || tmp[3] > 23
          || tmp[4] < 0 || tmp[4] > 59) {
        alt = new Alert("请输入正常的时间");
        Display ds = Display.getDisplay(this.midlet);
        ds.setCurrent(alt);
        return;
      }
      if (nian < 1910 || nian > 2030) {
        // This alert has a title and stays until dismissed, unlike the plain time alert above,
        // which keeps the default timeout.
        alt = new Alert("年份越界", "年份在1910-2030之间", null, AlertType.ERROR);
        //一直显示直到用户关闭
        alt.setTimeout(Alert.FOREVER);
        Display ds = Display.getDisplay(this.midlet);
        ds.setCurrent(alt);
        return;
      }
      // Time and calendar flags are stored before the name check, so a rejected name leaves them
      // saved without calling divine().
      for (int i = 0; i < 5; ++i) {
        this.data.inputTime[i] = tmp[i];
      }
      this.data.lunarCalendar = this.calendarChoice.isSelected(1);//公历为false,否则为true
      this.data.leapMonth = this.leapChoice.isSelected(0);
      String name = this.nameField.getString();
      if (name.length() == 0) {
        alt = new Alert("姓名错误", "姓名不能为空", null, AlertType.ERROR);
        //一直显示直到用户关闭
        alt.setTimeout(Alert.FOREVER);
        Display ds = Display.getDisplay(this.midlet);
        ds.setCurrent(alt);
        return;
      }
      // Lowercasing first lets upper-case letters pass. Only a–z and 0–9 are accepted.
      String data = name.toLowerCase();
      for (int i = 0; i < data.length(); ++i) {
        char ch = data.charAt(i); //字符
        //判断是数字还是字母
        if (ch == '|' || ( (ch < 'a' || ch > 'z') && (ch < '0' || ch > '9'))) {
          alt = new Alert("姓名错误", "姓名必须为字母或数字,并且不能有|字符", null,
                          AlertType.ERROR);
          //一直显示直到用户关闭
          alt.setTimeout(Alert.FOREVER);
          Display ds = Display.getDisplay(this.midlet);
          ds.setCurrent(alt);
          return;
        }
      }
      // The stored name is the lower-cased text, so names that differ only in case are saved
      // alike.
      this.data.name = data.toLowerCase();
      this.controller.divine(); //开始排盘
      this.controller.showCanvas(); // 显示起卦,排盘内容.
    }
    if (c == nowCommand) {
      int[] tmpa = new int[5];
      // Fills year..minute in field order. This only updates the fields; nothing is saved until
      // OK.
      DateConverter.fillCurrentDate(tmpa); //获取当前时间
      for (int i = 0; i < 5; ++i) {
        // Field i gets tmpa[i] without padding; for example, minute 5 shows as '5'.
        this.timeFields[i].setString(String.valueOf(tmpa[i]));
      }
    }
    if (c == cancelCommand) {
      this.controller.showCanvas(); // 显示起卦,排盘内容.
    }

  }

}
