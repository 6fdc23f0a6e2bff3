/*
 * Edits three chart settings, prefilled from the shared ChartData: whether hour 23 counts as the
 * same day, a font size of 1-3, and the scroll step. OK parses the step, writes all three into the
 * store, then has the controller recompute and show the chart. Cancel returns without saving
 * anything.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Chart settings, kept as the one-byte records 3, 4 and 5 of the store "xaliuyao" that
 * HexagramCanvas.loadSettings reads: how hour 23 counts, the font size and the scroll step.
 */
public class SettingsForm
    extends Form
    implements CommandListener {
  private HexagramCanvas controller;
  private ChartData data;

  private ChoiceGroup hourChoice;
  private ChoiceGroup fontChoice;
  private TextField stepField;
  private Command okCommand;
  private Command cancelCommand;

  public SettingsForm(String name, HexagramCanvas controller) {
    super(name);
    this.controller = controller;
    this.data = this.controller.state;
    this.hourChoice = new ChoiceGroup("23点", ChoiceGroup.EXCLUSIVE);
    this.hourChoice.append("算作第二天", null);
    this.hourChoice.append("算作当天", null);
    this.hourChoice.setSelectedIndex(this.data.hour23SameDay ? 1 : 0, true);
    this.append(this.hourChoice);
    this.fontChoice = new ChoiceGroup("字体", ChoiceGroup.EXCLUSIVE);
    this.fontChoice.append("小", null);
    this.fontChoice.append("中", null);
    this.fontChoice.append("大", null);
    // fontSize runs 1-3 and maps onto choice indices 0-2 for 小, 中 and 大; saveSettings adds the 1
    // back.
    this.fontChoice.setSelectedIndex(this.data.fontSize - 1, true);
    this.append(this.fontChoice);
    // The field allows at most two numeric characters, so the parsed step fits within what the
    // byte cast in commandAction keeps unchanged.
    this.stepField = new TextField("滚动步长", String.valueOf(this.data.scrollStep), 2,
                                   TextField.NUMERIC);
    this.append(this.stepField);
    this.okCommand = new Command("确定", Command.OK, 1);
    this.cancelCommand = new Command("取消", Command.CANCEL, 2);
    this.addCommand(this.okCommand);
    this.addCommand(this.cancelCommand);
    this.setCommandListener(this);
  }

  //保存设置
  private void saveSettings(byte step) throws RecordStoreException {
    byte buf[] = new byte[1];
    RecordStore rs = RecordStore.openRecordStore("xaliuyao", true);
    try {
      // Records 1 and 2 belong to the registration; 3-5 are added on first use.
      while (rs.getNextRecordID() <= 5) {
        // Each pass adds one single-zero-byte record until id 5 exists; records already present
        // keep their contents.
        rs.addRecord(buf, 0, 1);
      }
      // Index 1, 算作当天, is stored as 1, and index 0, 算作第二天, as 0.
      buf[0] = (byte) (this.hourChoice.isSelected(1) ? 1 : 0);
      rs.setRecord(3, buf, 0, 1);
      buf[0] = (byte) (this.fontChoice.getSelectedIndex() + 1);
      rs.setRecord(4, buf, 0, 1);
      buf[0] = step;
      rs.setRecord(5, buf, 0, 1);
    }
    finally {
      rs.closeRecordStore();
    }
  }

  public void commandAction(Command c, Displayable s) {
    if (c == okCommand) {
      byte step;
      try {
        // An empty or non-numeric field throws here and shows an alert, leaving the store
        // untouched.
        step = (byte) Integer.parseInt(this.stepField.getString());
      }
      catch (NumberFormatException e) {
        this.controller.midlet.display.setCurrent(new Alert("请输入滚动步长"));
        return;
      }
      try {
        this.saveSettings(step);
      }
      catch (RecordStoreException e) {
        this.controller.midlet.display.setCurrent(new Alert("数据库出错，请重试一次。"));
        return;
      }
      // Recomputing after the save makes the new hour-23 rule apply to the displayed chart.
      this.controller.divine(); //重新排盘
      this.controller.showCanvas();
    }
    if (c == cancelCommand) {
      this.controller.showCanvas();
    }
  }
}
