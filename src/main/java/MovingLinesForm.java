/*
 * Lets the user build a hexagram by hand by choosing one of eight trigrams for each half and any
 * set of moving lines. The constructor fills two single-choice lists and one multiple-choice list.
 * On the cast command, applyLines writes the selections into rawLines and changedLines, and then
 * app.divine and app.showCanvas run in that order. Cancel returns to the canvas without touching
 * state.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class MovingLinesForm extends Form implements CommandListener {
    private HexagramCanvas app;
    private ChartData state;
    private Command castCommand;
    private Command cancelCommand;
    private ChoiceGroup[] lineChoices;
    private ChoiceGroup movingChoice = null;

    public MovingLinesForm(String title, HexagramCanvas app) {
        super(title);
        this.app = app;
        this.state = app.state;

        castCommand = new Command("布卦", Command.OK, 1);
        cancelCommand = new Command("取消", Command.CANCEL, 1);
        addCommand(castCommand);
        addCommand(cancelCommand);

        lineChoices = new ChoiceGroup[2];
        lineChoices[0] = new ChoiceGroup("上卦", ChoiceGroup.EXCLUSIVE);
        lineChoices[1] = new ChoiceGroup("下卦", ChoiceGroup.EXCLUSIVE);

        // Each list position equals the trigram index later passed to fillLineBits. The label
        // shows that index counted from 1.
        for (int index = 0; index < 8; ++index) {
            String label = new StringBuffer()
                    .append(HexagramCanvas.trigramNames[index])
                    .append(String.valueOf(index + 1))
                    .toString();
            lineChoices[0].append(label, null);
            lineChoices[1].append(label, null);
        }

        // Selects the first entry in both lists so each starts with a defined choice before the
        // user changes anything.
        lineChoices[0].setSelectedIndex(0, true);
        lineChoices[1].setSelectedIndex(0, true);

        // No entry is preselected. Casting with none selected leaves changedLines identical to
        // rawLines.
        movingChoice = new ChoiceGroup("动爻", ChoiceGroup.MULTIPLE);
        for (int index = 1; index <= 6; ++index) {
            String label = new StringBuffer()
                    .append(String.valueOf(index))
                    .append("爻")
                    .toString();
            movingChoice.append(label, null);
        }

        append(lineChoices[0]);
        append(lineChoices[1]);
        append(movingChoice);

        setCommandListener(this);
    }

    /**
     * Always returns true, so commandAction always goes on to divine.
     */
    private boolean applyLines() {
        char[] trigram = new char[3];
        LiuYaoLet.fillLineBits(lineChoices[0].getSelectedIndex(), trigram);
        HexagramCanvas.copyChars(state.rawLines, trigram, 3);
        LiuYaoLet.fillLineBits(lineChoices[1].getSelectedIndex(), trigram);
        HexagramCanvas.setSecondTrigram(state.rawLines, trigram);
        HexagramCanvas.copyChars(state.changedLines, state.rawLines, 6);

        // Mark each selected moving line and flip it in the changed hexagram
        for (int index = 0; index < 6; ++index) {
            if (!movingChoice.isSelected(index)) {
                continue;
            }
            // Entry index 0, labelled 1, maps to rawLines[5], and index 5 maps to rawLines[0].
            // This is the same line order the date and number forms use, and each selected line
            // gets the same '2'/'3' marking.
            int position = 6 - index;
            int old = state.rawLines[position - 1] - 48;
            state.rawLines[position - 1] = (char) (old + 50);
            state.changedLines[position - 1] = (char) (51 - old);
        }
        return true;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == castCommand) {
            if (!applyLines()) {
                return;
            }
            app.divine();
        }
        if (command == castCommand || command == cancelCommand) {
            app.showCanvas();
        }
    }

}
