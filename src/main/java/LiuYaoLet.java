/*
 * On the first start the MIDlet builds the HexagramCanvas and shows it, later starts show the same
 * one again, and exit() ends the MIDlet. It also offers a static helper that turns a number into
 * three line codes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class LiuYaoLet extends MIDlet {
  public Display display = null;// 全局显示器
  private HexagramCanvas controller = null;// 控制器
  public boolean started;
  public boolean paused;

  public LiuYaoLet() {
    display = Display.getDisplay(this);//初始化
    //显示器初始化化
    this.controller = null;
    //默认没有打开
    this.started = false;
    //默认没有暂停
    this.paused = false;
  }

  //启动MIDLET
  protected void startApp() throws MIDletStateChangeException {
    if (!started) { //未打开
      controller = new HexagramCanvas(this);
    }
    display.setCurrent(controller); //设定页面
    started = true; //标记为打开
    paused = false; //标记为未暂停
  }

  //暂停MIDLET
  protected void pauseApp() {
    paused = true;
  }

  //释放资源
  protected void destroyApp(boolean unconditional)
      throws MIDletStateChangeException {
  }

  //按数字填充一个三爻长度的char数组
  public static void fillLineBits(int number, char[] target) {
    // For a number 0..7, the three low bits of 7-number become the codes, lowest bit first: a 1
    // bit gives '1' and a 0 bit gives '2'. Example: number 2 gives n=5, binary 101, so target
    // holds '1','2','1'.
    int n = 7 - number;
    for (int i = 0; i < 3; ++i) {
      int f = (n % 2 == 1) ? '1': '2';
      target[i] = (char) f;
      n /= 2;
    }
  }

  //退出
  public void exit() {
    // destroyApp runs before notifyDestroyed; a MIDletStateChangeException skips the notify and is
    // ignored.
    try {
      this.destroyApp(false);
      this.notifyDestroyed();
    }
    catch (MIDletStateChangeException e) {

    }
  }
}
