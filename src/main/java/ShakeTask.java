/*
 * Each timer tick rerolls and repaints the coins of the CoinCanvas it was given.
 */
import java.util.TimerTask;

public class ShakeTask extends TimerTask {
  private CoinCanvas canvas = null; //当前画布


  //初始化
  public ShakeTask(CoinCanvas canvas) {
    this.canvas = canvas;
  }

  //任务执行部分
  public void run() {
    canvas.randomizeCoins();
  }

}
