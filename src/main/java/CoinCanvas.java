/*
 * Simulates throwing three coins for each of six lines. Shake schedules a ShakeTask that rerolls
 * the coins and repaints every 250 ms, and Stop cancels it and turns the number of coins showing
 * their back into a line code. After six lines, Lay or a further Shake writes them into the
 * controller's ChartData, calls divine() and shows the controller's canvas. Cancel stops the timer
 * and returns without writing.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CoinCanvas
    extends Canvas
    implements CommandListener {
  private Timer timer = null;
  private TimerTask task = null;
  private Command shakeCommand;//摇
  private Command stopCommand;//停止
  private Command restartCommand;//重起
  private Command cancelCommand;//取消
  private Command layCommand;//布卦
  private HexagramCanvas controller;//控制器
  private ChartData data;
  /**
   * One line code per throw, in throw order; recordLine writes index throwCount-1 and saveResult
   * reads the array back reversed.
   */
  private char[] results = new char[6];//结果
  private Random random = null;
  private Image[] images = new Image[2];
  private short[] coins = new short[3];//3枚钱币, 为0显示zheng.png, 否则显示bei.png
  private boolean shaking;//是否正在摇动
  /**
   * Incremented as soon as a shake starts, so while the coins spin it already counts the throw in
   * progress. After six stopped throws, the next Shake pushes it to 7 and saves instead of
   * shaking.
   */
  private int throwCount;//第几爻，包括6次摇动和一次布卦
  //初始化
  public CoinCanvas(HexagramCanvas controller) {
    this.controller = controller;
    this.data = this.controller.state;
    //初始化随机数始值
    this.random = new Random(System.currentTimeMillis());
    // Each throw schedules a fresh ShakeTask on this one Timer.
    this.timer = new Timer();
    //初始化摇动标记变量为false
    this.shaking = false;
    //初始化钱币正反面图片
    try {
      images[0] = Image.createImage("/zheng.png");
    }
    catch (IOException ex) {
    }
    try {
      images[1] = Image.createImage("/bei.png");
    }
    catch (IOException ex1) {
    }
    //画布初始化按钮
    shakeCommand = new Command("摇卦", Command.SCREEN, 1);
    stopCommand = new Command("停止", Command.SCREEN, 1);
    layCommand = new Command("布卦", Command.SCREEN, 1);
    restartCommand = new Command("重来", Command.SCREEN, 1);
    cancelCommand = new Command("取消", Command.CANCEL, 1);
    this.addCommand(shakeCommand);
    this.addCommand(stopCommand);
    this.addCommand(layCommand);
    this.addCommand(restartCommand);
    this.addCommand(cancelCommand);

    this.setCommandListener(this);

  }
  //随机设置3枚钱币的正反面, 为0显示zheng.png, 否则显示bei.png
  public void randomizeCoins() {
    int c;
    for (int i = 0; i < 3; i++) {
       c = random.nextInt();
       // Negating makes the value non-negative before the remainder. Integer.MIN_VALUE stays
       // negative after negation, but its remainder by 2 is 0, so each coin still ends as 0 or 1.
       if (c<0) c=c*-1;
       this.coins[i] = (short) (c % 2);
    }

    this.repaint(); // 重新打印,
  }

  //绘制界面
  protected void paint(Graphics g) {
    StringBuffer buffer=new StringBuffer("");
    short xl=1;
    short yt=30;
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());//整个
    for (int i = 0; i < 3; ++i) {//遍历3次
      if (coins[i] == 0) {
        // The coins sit at x = 1, 39 and 77.
        g.drawImage(images[0], xl + i*38 , yt, Graphics.TOP | Graphics.LEFT);//images[0] 为正面, 每枚钱币横向间隔38
      }
      else {
        g.drawImage(images[1], xl + i*38 , yt, Graphics.TOP | Graphics.LEFT);//images[1] 为背面
      }
    }
    // The result text sits at y 80, below the coins. It is drawn only after a throw has been
    // stopped, and only for throws 1 to 6.
    yt+=50;
    if (this.shaking || this.throwCount <= 0 || this.throwCount > 6) {
      return ;
    }
    buffer.append("第").append(this.throwCount).append("次摇得");
          //results[throwCount-1] 结果数组
          switch (this.results[this.throwCount - 1]) {
            case '0':
              break;
            case '1':
              buffer.append("少阳");
              break;
            case '2':
              buffer.append("少阴");
              break;
            case '3':
              buffer.append("老阳");
              break;
            case '4':
              buffer.append("老阴");
              break;
          }
          g.setColor(0xff0000);//设置字体颜色
          g.drawString(buffer.toString(), xl, yt, Graphics.TOP | Graphics.LEFT); //结果字符串,开头左边X,Y坐标,

        }

  //命令执行
  public void commandAction(Command c, Displayable s) {
    // Both the running task and the timer are cancelled, so no coin updates keep firing after the
    // screen is left.
    if (c == cancelCommand) { //取消
      if (this.shaking) {  //摇动中,任务停止摇动
        this.task.cancel();
      }
      this.timer.cancel(); //定时器停止
      this.controller.showCanvas(); // 转到controller显示页面

    }
    // Shake is ignored while the coins spin and Stop is ignored while they are still, so a throw
    // cannot be started or stopped twice.
    if (!this.shaking && c == shakeCommand) {//未处在摇动状态,点摇
      this.throwCoin();
    }
    if (this.shaking && c == stopCommand) {//正在摇动中,点停止按钮,
      this.recordLine(); //执行停止
    }
    if (c == restartCommand) {
      this.reset(); //重置画布
    }
    if (c == layCommand && !this.shaking) {//布卦
      if (this.throwCount < 6) return; //未摇完6次 返回,不执行布卦
      this.saveResult(); //摇完6次 执行布卦
    }

  }
  //保存结果
  private void saveResult() {
    this.timer.cancel(); //定时器停止
    // Throw order is reversed: results[0], the first throw, becomes rawLines[5], and results[5]
    // becomes rawLines[0]. In the changed set '3' becomes '2' and '4' becomes '1'; '1' and '2' are
    // copied.
    for (short pos=0; pos < 6; ++pos) {
      char f = results[5 - pos];//倒序取出摇卦结果
      this.data.rawLines[pos] = f; //存入数据变量,用于页面显示
      if (f == '3') {
        this.data.changedLines[pos] = '2'; //替换为变爻
      }
      else {
        if (f == '4') {
          this.data.changedLines[pos] = '1';//替换为变爻
        }
        else {
          this.data.changedLines[pos] = f;
        }
      }
    }
    // Both line arrays are filled before divine() is called on the controller.
    this.controller.divine(); //起卦 排盘
    this.controller.showCanvas(); // 显示起卦,排盘结果.
  }

  //重置画面结果
  private void reset() {
    // Only the count and the flag are cleared; old entries in results are overwritten as the new
    // throws are stopped.
    if (this.shaking) task.cancel(); //任务停止
    this.throwCount = 0; //重置次数
    this.shaking = false; //摇完
  }

  //起动定时
  private void throwCoin() {
    ++this.throwCount;//记录摇动次数
    if (this.throwCount == 7) { //进行到7次摇,执行结算.
      this.saveResult();
      return;
    }
    //执行 ShakeTask 类 run(),重置图片随机数,直到停止.
    this.task = new ShakeTask(this);
    // The first reroll comes after 250 ms, then one every 250 ms until the task is cancelled.
    this.timer.schedule(this.task, 250L, 250L); //摇动后 250 表示多久执行一次ShakeTask,
    this.shaking = true; //设定为摇动标志
  }

  //记录爻结果,摇卦停止
  private void recordLine() {
    byte v = 0;
    task.cancel(); //任务停止
    task = null;
    shaking = false;//摇完
    // Each coin is 0 for the face image and 1 for the back, so v counts backs. One back gives 1,
    // two give 2, three give 3, and no backs gives 0, which is mapped to 4.
    v = (byte) (v + (byte) coins[0]); //得到正反面
    v = (byte) (v + (byte) coins[1]);
    v = (byte) (v + (byte) coins[2]);
    if (v==0) {
      v=4;
    }
    // Adding 48 turns 1..4 into the characters '1'..'4'. Index throwCount-1 is the throw begun by
    // the last Shake.
    results[this.throwCount - 1] = (char) (v + 48);
    this.repaint();
  }

}
