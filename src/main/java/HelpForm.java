/*
 * Shows a fixed help text that lists the app's menu functions, with one back command that returns
 * to the chart through the controller's showCanvas. Nothing is read from or written to the chart
 * state, so the form can be rebuilt each time help is opened.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpForm
    extends Form
    implements CommandListener {
  private HexagramCanvas controller;
  private Command backCommand;

  public HelpForm(String name, HexagramCanvas controller) {
    super(name);
    this.controller = controller;
    this.append(new StringItem("",
        "起卦: 铜钱起卦(手动选择六爻, 或电脑模拟摇卦), 数字起卦(2-20位数字), "
        + "时间起卦(时间卦, 终身卦), 随机起卦, 其他起卦(上下卦加动爻).\n"
        + "设置时间: 按公历或农历输入起卦时间和姓名.\n"
        + "六爻盘: 详细排盘, 含六兽, 六亲, 地支, 世应. 梅花盘: 主卦, 互卦, 变卦.\n"
        + "附加信息: 公历, 农历, 干支和卦宫.\n"
        + "保存卦例: 保存当前卦例. 历史卦例: 打开或删除已保存的卦例.\n"
        + "设置: 23点算法, 字体大小, 方向键滚动步长.\n"
        + "注册: 显示系列号, 输入注册号.\n"
        + "方向键: 滚动排盘."));
    this.backCommand = new Command("返回", Command.EXIT, 1);
    this.addCommand(this.backCommand);
    this.setCommandListener(this);
  }

  public void commandAction(Command c, Displayable s) {
    // Only the back command is registered on this form, so any other command is ignored.
    if (c == backCommand) {
      this.controller.showCanvas();
    }
  }
}
