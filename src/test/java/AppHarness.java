import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts LiuYaoLet in MicroEmulator's headless host, with a new memory record store each time, and
 * fires menu commands the way a menu choice does.
 */
public abstract class AppHarness {
  protected LiuYaoLet midlet;
  protected HexagramCanvas canvas;

  @Before
  public void startApp() throws Exception {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "LiuYaoLet"});
    midlet = (LiuYaoLet) MIDletBridge.getCurrentMIDlet();
    // startApp runs on the emulator's thread.
    for (int i = 0; i < 100 && !(current() instanceof HexagramCanvas); i++) {
      Thread.sleep(50);
    }
    canvas = (HexagramCanvas) current();
  }

  protected Displayable current() throws Exception {
    onEventThread(null);
    return midlet.display.getCurrent();
  }

  /**
   * Runs job, if any, on the emulator's event thread once what is queued there, screen changes and
   * repaints included, has been handled, and waits for it.
   */
  protected void onEventThread(final Runnable job) throws Exception {
    final Object done = new Object();
    synchronized (done) {
      midlet.display.callSerially(new Runnable() {
        public void run() {
          if (job != null) {
            job.run();
          }
          synchronized (done) {
            done.notify();
          }
        }
      });
      done.wait(5000);
    }
  }

  /** Shows d as the canvas does, then fires the command labelled label on it. */
  protected void open(Displayable d, String label) throws Exception {
    midlet.display.setCurrent(d);
    fire(label);
  }

  /** Fires the command labelled label on the current Displayable. */
  protected void fire(String label) throws Exception {
    Displayable d = current();
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
    commands.setAccessible(true);
    listener.setAccessible(true);
    Vector all = (Vector) commands.invoke(d);
    for (int i = 0; i < all.size(); i++) {
      Command c = (Command) all.elementAt(i);
      if (c.getLabel().equals(label)) {
        ((CommandListener) listener.invoke(d)).commandAction(c, d);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + d);
  }

  protected static Object get(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** Paints the canvas and returns the text it drew into its buffer, one line per string. */
  protected String chartText() throws Exception {
    final StringBuffer text = new StringBuffer();
    final int[] images = new int[1];
    final Field f = HexagramCanvas.class.getDeclaredField("bufferGraphics");
    f.setAccessible(true);
    final Graphics recorder = new Graphics() {
      public void drawString(String s, int x, int y, int anchor) {
        text.append(s).append('\n');
      }

      public void drawImage(Image img, int x, int y, int anchor) {
        images[0]++;
      }
    };
    // On the event thread, so that no repaint of the emulator's draws into the recorder too.
    onEventThread(new Runnable() {
      public void run() {
        try {
          Object painter = f.get(canvas);
          f.set(canvas, recorder);
          canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
          f.set(canvas, painter);
        } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
        }
      }
    });
    return text.append("images:").append(images[0]).toString();
  }
}
