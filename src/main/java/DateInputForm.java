/*
 * Turns a typed solar date and time, plus an optional extra number, into a six-line hexagram in
 * the shared ChartData and then asks the app to run its divination. The constructor builds five
 * numeric fields prefilled from state.solarTime. commandAction parses them into dateParts, checks
 * the year range and the date, then calls computeTimeHexagram or computeLifeHexagram. Both compute
 * methods take the same path: move the year back when the date falls before a reference solar-term
 * date, convert to the lunar calendar, derive two trigram indices from sums, and mark one moving
 * line. Any parse or validation failure leaves the form on screen, while success or cancel returns
 * to the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class DateInputForm extends Form implements CommandListener {
    private HexagramCanvas app;
    /**
     * The same ChartData object as app.state, so the compute methods write rawLines, changedLines
     * and solarTime straight into the app's chart.
     */
    private ChartData state;
    private Command lifeCommand;
    private Command timeCommand;
    private Command cancelCommand;
    private TextField addendField;
    private TextField[] dateFields;
    /**
     * Holds the parsed year followed by the four later fields. commandAction fills it, and nextDay
     * may advance it in place.
     */
    private short[] dateParts = new short[5];

    public DateInputForm(String title, HexagramCanvas app) {
        super(title);
        this.app = app;
        this.state = app.state;

        dateFields = new TextField[5];
        // Index 0 is the year and allows four digits. The other four fields allow two, matching
        // the five entries of state.solarTime.
        for (int index = 0; index < 5; ++index) {
            String text = String.valueOf(state.solarTime[index]);
            if (index == 0) {
                dateFields[index] = new TextField(TimeSettingsForm.unitLabels[index], text, 4, TextField.NUMERIC);
            } else {
                dateFields[index] = new TextField(TimeSettingsForm.unitLabels[index], text, 2, TextField.NUMERIC);
            }
            append(dateFields[index]);
        }

        // This field is optional and only the time hexagram reads it. An empty string counts as 0.
        addendField = new TextField("\u52a0\u6570\u5b57", "", 4, TextField.NUMERIC);
        append(addendField);

        lifeCommand = new Command("\u7ec8\u8eab\u5366", Command.SCREEN, 1);
        timeCommand = new Command("\u65f6\u95f4\u5366", Command.SCREEN, 1);
        cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 1);

        addCommand(timeCommand);
        addCommand(lifeCommand);
        addCommand(cancelCommand);

        setCommandListener(this);
    }

    /**
     * Returns false only when the addend text does not parse, and that check runs before any state
     * is written.
     */
    private boolean computeTimeHexagram() {
        DateConverter converter = new DateConverter();
        int addend = 0;
        short[] lunarDate = new short[5];
        char[] trigram = new char[3];

        if (addendField.getString().length() > 0) {
            try {
                addend = Integer.parseInt(addendField.getString());
            } catch (NumberFormatException e) {
                return false;
            }
        }

        // A date earlier than the reference date that computeSolarTerm fills in for this year
        // counts toward the previous year.
        int minutes = converter.toMinutes(dateParts);
        converter.computeSolarTerm(dateParts[0], (short) 2, true, lunarDate);
        int springMinutes = converter.toMinutes(lunarDate);
        int year = dateParts[0];
        if (minutes < springMinutes) {
            --year;
        }

        // An hour of 23 advances the date by one day before the lunar conversion. This edits
        // dateParts itself.
        if (dateParts[3] == 23) {
            converter.nextDay(dateParts);
        }
        converter.solarToLunar(dateParts, lunarDate);

        // Position in a 60-year cycle. For example, year 2000 gives 1997 % 60 = 17, so yearIndex
        // is 17 % 12 = 5. A remainder of 0 counts as 12.
        lunarDate[0] = (short) ((year - 3) % 60);
        int yearIndex = lunarDate[0] % 12;
        if (yearIndex == 0) {
            yearIndex = 12;
        }

        int sum = yearIndex + lunarDate[1] + lunarDate[2];
        // Maps sum to 0..7, and a multiple of 8 wraps to 7. For example, sum 8 gives -1 and then
        // 7, while sum 9 gives 0.
        int upperIndex = sum % 8 - 1;
        if (upperIndex < 0) {
            upperIndex = 7;
        }
        LiuYaoLet.fillLineBits(upperIndex, trigram);
        HexagramCanvas.copyChars(state.rawLines, trigram, 3);

        // Odd hours round up to the next even hour, so 23 becomes 0 and adds 1, and hours 1 and 2
        // both add 2. The added term runs from 1 to 12.
        int hour = lunarDate[3];
        if (hour % 2 == 1) {
            ++hour;
            hour %= 24;
        }
        int total = sum + (hour / 2 + 1);
        // Only the lower trigram and the moving line see the addend, because the upper trigram was
        // already chosen from sum alone.
        total += addend;

        int lowerIndex = total % 8 - 1;
        if (lowerIndex < 0) {
            lowerIndex = 7;
        }
        LiuYaoLet.fillLineBits(lowerIndex, trigram);
        HexagramCanvas.setSecondTrigram(state.rawLines, trigram);
        HexagramCanvas.copyChars(state.changedLines, state.rawLines, 6);

        // Mark the moving line and flip it in the changed hexagram
        int line = total % 6;
        if (line == 0) {
            line = 6;
        }
        int mirror = 7 - line;
        int old = state.rawLines[mirror - 1] - 48;
        state.rawLines[mirror - 1] = (char) (old + 50);
        state.changedLines[mirror - 1] = (char) (51 - old);
        return true;
    }

    /**
     * Follows the same steps as computeTimeHexagram with three differences: it saves the entered
     * date to state.solarTime, it uses a cycle of 10 for the year term, and it adds no addend.
     */
    private void computeLifeHexagram() {
        DateConverter converter = new DateConverter();
        short[] lunarDate = new short[5];
        char[] trigram = new char[3];

        int minutes = converter.toMinutes(dateParts);
        converter.computeSolarTerm(dateParts[0], (short) 2, true, lunarDate);
        int springMinutes = converter.toMinutes(lunarDate);
        int year = dateParts[0];
        if (minutes < springMinutes) {
            --year;
        }

        // The copy is made before nextDay can move the date forward, so state.solarTime keeps the
        // time exactly as typed.
        for (int index = 0; index < 5; ++index) {
            state.solarTime[index] = dateParts[index];
        }

        if (dateParts[3] == 23) {
            converter.nextDay(dateParts);
        }
        converter.solarToLunar(dateParts, lunarDate);

        lunarDate[0] = (short) ((year - 3) % 60);
        // A remainder of 0 counts as 10. For example, year 2000 gives 1997 % 60 = 17, and 17 % 10
        // = 7.
        int yearIndex = lunarDate[0] % 10;
        if (yearIndex == 0) {
            yearIndex = 10;
        }

        int sum = yearIndex + lunarDate[1] + lunarDate[2];
        int upperIndex = sum % 8 - 1;
        if (upperIndex < 0) {
            upperIndex = 7;
        }
        LiuYaoLet.fillLineBits(upperIndex, trigram);
        HexagramCanvas.copyChars(state.rawLines, trigram, 3);

        int hour = lunarDate[3];
        if (hour % 2 == 1) {
            ++hour;
            hour %= 24;
        }
        int total = sum + (hour / 2 + 1);

        int lowerIndex = total % 8 - 1;
        if (lowerIndex < 0) {
            lowerIndex = 7;
        }
        LiuYaoLet.fillLineBits(lowerIndex, trigram);
        HexagramCanvas.setSecondTrigram(state.rawLines, trigram);
        HexagramCanvas.copyChars(state.changedLines, state.rawLines, 6);

        // Mark the moving line and flip it in the changed hexagram
        int line = total % 6;
        if (line == 0) {
            line = 6;
        }
        int mirror = 7 - line;
        int old = state.rawLines[mirror - 1] - 48;
        state.rawLines[mirror - 1] = (char) (old + 50);
        state.changedLines[mirror - 1] = (char) (51 - old);
    }

    /**
     * Parses the five fields in order. An empty or non-numeric field, a year outside 1910..2020,
     * an invalid date or a bad addend returns early and leaves the form showing.
     */
    public void commandAction(Command command, Displayable displayable) {
        DateConverter converter = new DateConverter();
        if (command == timeCommand || command == lifeCommand) {
            int index = 0;
            while (true) {
                if (index >= 5) {
                    short year = dateParts[0];
                    if (year < 1910 || year > 2020) {
                        return;
                    }
                    if (!converter.isValidDate(dateParts)) {
                        return;
                    }
                    if (command == timeCommand && !computeTimeHexagram()) {
                        return;
                    }
                    if (command == lifeCommand) {
                        computeLifeHexagram();
                    }
                    // Runs only after the chosen compute method has filled state. The break then
                    // reaches the showCanvas call below.
                    app.divine();
                    break;
                }
                try {
                    dateParts[index] = (short) Integer.parseInt(dateFields[index].getString());
                    ++index;
                    continue;
                } catch (NumberFormatException e) {
                    return;
                }
            }
        }
        // Cancel skips every check and only returns to the canvas.
        if (command == cancelCommand || command == timeCommand || command == lifeCommand) {
            app.showCanvas();
        }
    }

}
