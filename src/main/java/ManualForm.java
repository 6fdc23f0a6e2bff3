/*
 * Lets the user enter the six lines by hand, with one exclusive choice per line for how many coins
 * showed their back. Lay stores the choices in the controller's ChartData, calls divine() and
 * returns to the controller's canvas, while Cancel returns without storing. The computer option
 * opens a CoinCanvas that fills the same data by simulated throws.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

//手动输入六爻的窗口类 继承Form
public class ManualForm
    extends Form
    implements CommandListener {
  private HexagramCanvas controller; //控制器变量
  private ChartData data; //卦象变量
  private LiuYaoLet midlet;

  private javax.microedition.lcdui.Command throwCommand;//布卦命令变量
  private javax.microedition.lcdui.Command cancelCommand;//取消按钮
  private javax.microedition.lcdui.Command simulateCommand;//电脑摇卦命令变量
  private javax.microedition.lcdui.ChoiceGroup[] lineChoices; //数组 存放六爻

  //构造函数
  public ManualForm(String name, HexagramCanvas controller, LiuYaoLet midlet) {
    super(name);
    this.controller = controller;
    this.data = this.controller.state;
    this.midlet = midlet;
    //摇卦管理按钮
    this.throwCommand = new Command("布卦", Command.OK, 1);
    this.simulateCommand = new Command("电脑模拟", Command.SCREEN, 2);
    this.cancelCommand = new Command("取消", Command.CANCEL, 1); //取消布卦
    this.lineChoices = new ChoiceGroup[6];//初始化爻大小数组

    for (int pos = 5; pos >= 0; --pos) { //遍历六爻
      String name1 = String.valueOf(6 - pos) + "爻"; //爻顺位初始化，循环加载.
      this.lineChoices[pos] = new ChoiceGroup(name1, ChoiceGroup.EXCLUSIVE); //相对选单初始化
      this.lineChoices[pos].append("一个背", null);
      this.lineChoices[pos].append("两个背", null);
      this.lineChoices[pos].append("三个背", null);
      this.lineChoices[pos].append("三个面", null);
      //控件加载
      this.append(this.lineChoices[pos]);
      // Every line starts at 一个背, so Lay without changes gives six '1' codes.
      this.lineChoices[pos].setSelectedIndex(0, true);
    }

    this.addCommand(this.throwCommand);
    this.addCommand(this.cancelCommand);
    this.addCommand(this.simulateCommand);
    this.setCommandListener(this);
  }

  //保存选择的爻
  private void saveChoices() {
    for (int pos = 0; pos < 6; ++pos) {
      // Index 0..3 becomes codes '1'..'4'. Example: 三个背 is index 2, so choice 3 gives raw '3' and
      // changed '2'; 三个面 gives raw '4' and changed '1'.
      int choice = this.lineChoices[pos].getSelectedIndex() + 1;//选项下标从0开始,所以+1
      this.data.rawLines[pos] = (char) (choice + 48); //生爻，最大4
      switch (choice) {
        case 3:
          this.data.changedLines[pos] = '2'; //变爻
          break;
        case 4:
          this.data.changedLines[pos] = '1'; //变爻
          break;
        default:
          this.data.changedLines[pos] = (char) (choice + 48);
      }
    }
  }

  public void commandAction(Command c, Displayable s) {
    if (c == throwCommand) {
      // The lines are stored before divine() is called.
      this.saveChoices(); //保存爻
      this.controller.divine(); //起卦 排盘
    }
    if (c == throwCommand || c == cancelCommand) {
      this.controller.showCanvas(); // 显示起卦,排盘内容.

    }
    if (c == simulateCommand) {
      CoinCanvas sf = new CoinCanvas(this.controller); //摇卦画布
      Display.getDisplay(this.midlet).setCurrent(sf); //显示CoinCanvas启动电脑摇卦
    }
  }
}
