/*
 * Handles registration through the controller's registration object. Unregistered users see the
 * serial and a 12-digit numeric field, while registered users see a notice. Register passes a
 * 12-character entry to register() and, like Back, returns to the controller's canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class RegisterForm
    extends Form
    implements CommandListener {
  private HexagramCanvas controller;
  private StringItem serialItem = null;
  private TextField serialField;
  private Command registerCommand;
  private Command backCommand;


  //转到用户注册界面
  public RegisterForm(String name, HexagramCanvas controller) {
    super(name);
    this.controller = controller;
    if (!this.controller.registration.registered) {
      this.serialItem = new StringItem("系列号 ",
                                       this.controller.registration.serial);
      this.append(this.serialItem);
      this.serialField = new TextField("注册号", "", 12, TextField.NUMERIC);
      this.append(serialField);
    }
    else {
      this.serialItem = new StringItem("已注册", "");
      this.append(this.serialItem);
      // The field is created but not shown, so commandAction can still read it. Its empty text
      // fails the length check, so nothing is registered.
      this.serialField = new TextField("注册号", "", 12, TextField.NUMERIC);
    }
    registerCommand = new Command("注册", Command.OK, 1);
    backCommand = new Command("返回", Command.CANCEL, 2);
    this.addCommand(registerCommand);
    this.addCommand(backCommand);
    this.setCommandListener(this);
  }


  //操作按钮执行事件
  public void commandAction(Command c, Displayable s) {
    if (c == registerCommand) {
      String code = this.serialField.getString();
      // Shorter entries are skipped silently. Any exception from register() is swallowed and the
      // form still returns.
      if (code.length() == 12) {
        try {
          this.controller.registration.register(code);
        }
        catch (Exception e) {
        }
      }
    }
    if (c == registerCommand || c == backCommand) {
      this.controller.showCanvas();
    }
  }

}
