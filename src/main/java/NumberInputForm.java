/*
 * Casts a hexagram from a string of digits. The two digit sums choose the two trigrams, and their
 * total chooses one moving line. castFromDigits writes the result into the shared ChartData.
 * commandAction then calls app.divine and app.showCanvas, or only showCanvas on cancel.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NumberInputForm extends Form implements CommandListener {
    private HexagramCanvas app;
    private ChartData state;
    private Command castCommand;
    private Command cancelCommand;
    private TextField numberField;

    public NumberInputForm(String title, HexagramCanvas app) {
        super(title);
        this.app = app;
        this.state = app.state;

        castCommand = new Command("布卦", Command.OK, 1);
        cancelCommand = new Command("取消", Command.CANCEL, 1);
        // Accepts at most 20 characters and starts with 6678. Twenty nines sum to 180, so the sums
        // cannot overflow.
        numberField = new TextField("请输入一个2-20位的数字", "6678",
                20, TextField.NUMERIC);
        addCommand(castCommand);
        addCommand(cancelCommand);
        append(numberField);

        setCommandListener(this);
    }

    /**
     * Returns false when the text has fewer than two characters or contains a non-digit. Both
     * checks finish before any state is written.
     */
    private boolean castFromDigits() {
        int upperSum = 0;
        int lowerSum = 0;
        char[] trigram = new char[3];
        String digits = numberField.getString();
        int length = digits.length();
        if (length < 2) {
            return false;
        }

        // First half of the digits sums to one trigram, the rest to the other
        for (int pos = 1; pos <= length; ++pos) {
            char ch = digits.charAt(pos - 1);
            if (ch < '0' || ch > '9') {
                return false;
            }
            // With an odd length the middle digit goes to lowerSum, so 12345 gives 1+2 and 3+4+5.
            if (pos <= length / 2) {
                upperSum += digits.charAt(pos - 1) - 48;
                continue;
            }
            lowerSum += digits.charAt(pos - 1) - 48;
        }

        // For 6678, upperSum 12 gives index 3, lowerSum 15 gives index 6, and 27 % 6 = 3 picks
        // rawLines[3].
        int upperIndex = upperSum % 8 - 1;
        // A sum that is a multiple of 8 wraps to index 7 rather than -1, so sum 8 gives 7 and sum
        // 9 gives 0.
        if (upperIndex < 0) {
            upperIndex = 7;
        }
        LiuYaoLet.fillLineBits(upperIndex, trigram);
        HexagramCanvas.copyChars(state.rawLines, trigram, 3);

        int lowerIndex = lowerSum % 8 - 1;
        if (lowerIndex < 0) {
            lowerIndex = 7;
        }
        LiuYaoLet.fillLineBits(lowerIndex, trigram);
        HexagramCanvas.setSecondTrigram(state.rawLines, trigram);
        HexagramCanvas.copyChars(state.changedLines, state.rawLines, 6);

        int line = (upperSum + lowerSum) % 6;
        if (line == 0) {
            line = 6;
        }
        int position = 7 - line;
        int old = state.rawLines[position - 1] - 48;
        state.rawLines[position - 1] = (char) (old + 50);
        state.changedLines[position - 1] = (char) (51 - old);
        return true;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == castCommand) {
            // On failure the form stays on screen so the digits can be corrected.
            if (!castFromDigits()) {
                return;
            }
            app.divine();
        }
        if (command == castCommand || command == cancelCommand) {
            app.showCanvas();
        }
    }

}
