/*
 * Lets the user browse, reopen and delete saved charts. listRecords rereads the whole store into
 * an exclusive choice list and into recordIds, which maps each list position to its record id; the
 * constructor calls it, and so does each delete. Opening decodes a record's three fields into the
 * shared ChartData, then has the controller recompute and show the chart. Each store access opens
 * and closes the store around its own work.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Lists the charts that HexagramCanvas.saveRecord keeps in the store "xaliuyao*d", each record
 * reading name|packedDate|bits|. A chosen one can be opened (cast again) or deleted.
 */
public class HistoryForm
    extends Form
    implements CommandListener {
  private HexagramCanvas controller;
  private ChartData data;

  private ChoiceGroup recordChoice;
  /**
   * Sized to the record count; only the first n entries, one per listed item, get filled.
   */
  private int[] recordIds;
  private Command openCommand;
  private Command deleteCommand;
  private Command backCommand;

  public HistoryForm(String name, HexagramCanvas controller) throws RecordStoreException {
    super(name);
    this.controller = controller;
    this.data = this.controller.state;
    this.recordChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);
    this.append(this.recordChoice);
    this.openCommand = new Command("打开", Command.OK, 1);
    this.deleteCommand = new Command("删除", Command.SCREEN, 1);
    this.backCommand = new Command("返回", Command.CANCEL, 2);
    this.addCommand(this.openCommand);
    this.addCommand(this.deleteCommand);
    this.addCommand(this.backCommand);
    this.setCommandListener(this);
    this.listRecords();
  }

  //列出所有卦例
  private void listRecords() throws RecordStoreException {
    RecordStore rs = RecordStore.openRecordStore("xaliuyao*d", true);
    try {
      this.recordChoice.deleteAll();
      this.recordIds = new int[rs.getNumRecords()];
      short t[] = new short[5];
      int n = 0;
      // Ids are tried from 1 up to the next unused id, and deleted ids throw and are skipped, so
      // the list runs in id order with the oldest save first.
      for (int id = 1; id < rs.getNextRecordID(); ++id) {
        String record;
        try {
          record = new String(rs.getRecord(id));
        }
        catch (InvalidRecordIDException e) {
          continue; //已删除
        }
        // Example: the packed date 2096527936 unpacks to 1999-6-15 9:0, which gives the label 'yi
        // 1999-6-15 9:0' for a chart named yi; minutes are not zero-padded.
        unpackDate(Integer.parseInt(field(record, 1)), t);
        StringBuffer label = new StringBuffer(field(record, 0)).append(" ");
        label.append(t[0]).append("-").append(t[1]).append("-").append(t[2]);
        label.append(" ").append(t[3]).append(":").append(t[4]);
        this.recordChoice.append(label.toString(), null);
        this.recordIds[n++] = id;
      }
    }
    finally {
      rs.closeRecordStore();
    }
  }

  // The index-th field of a record, fields ending with '|'.
  private static String field(String record, int index) {
    int start = 0;
    for (int i = 0; i < index; ++i) {
      // Each pass moves start to just past the next '|'. For 'yi|2096527936|268566528|' with index
      // 1, start lands on 3 and the field is 2096527936.
      start = record.indexOf('|', start) + 1;
    }
    return record.substring(start, record.indexOf('|', start));
  }

  // The reverse of saveRecord's packing: minute in bits 0-5, hour 6-10, day 11-15, month 16-19
  // and the year from bit 20.
  private static void unpackDate(int packed, short[] t) {
    t[0] = (short) (packed >> 20);
    t[1] = (short) ((packed >> 16) & 0xf);
    t[2] = (short) ((packed >> 11) & 0x1f);
    t[3] = (short) ((packed >> 6) & 0x1f);
    t[4] = (short) (packed & 0x3f);
  }

  //打开卦例: 按saveRecord的格式解码并重新排盘
  private void openRecord(int id) throws RecordStoreException {
    RecordStore rs = RecordStore.openRecordStore("xaliuyao*d", true);
    String record;
    try {
      record = new String(rs.getRecord(id));
    }
    finally {
      rs.closeRecordStore();
    }
    int bits = Integer.parseInt(field(record, 2));
    this.data.name = field(record, 0);
    unpackDate(Integer.parseInt(field(record, 1)), this.data.inputTime);
    this.data.lunarCalendar = (bits & 1) != 0;
    this.data.leapMonth = (bits & 2) != 0;
    for (int i = 0; i < 6; ++i) {
      this.data.rawLines[i] = (char) ('1' + ((bits >> (6 + i * 2)) & 3));
      this.data.changedLines[i] = (char) ('1' + ((bits >> (18 + i * 2)) & 3));
    }
    this.controller.divine();
    this.controller.showCanvas();
  }

  public void commandAction(Command c, Displayable s) {
    // getSelectedIndex returns -1 when the list is empty, and the index checks below rely on that.
    int index = this.recordChoice.getSelectedIndex();
    try {
      if (c == openCommand && index >= 0) {
        this.openRecord(this.recordIds[index]);
      }
      if (c == deleteCommand && index >= 0) {
        RecordStore rs = RecordStore.openRecordStore("xaliuyao*d", true);
        try {
          rs.deleteRecord(this.recordIds[index]);
        }
        finally {
          rs.closeRecordStore();
        }
        // Rebuilding the list makes positions and recordIds match the store again after the
        // delete.
        this.listRecords();
      }
    }
    catch (RecordStoreException e) {
    }
    // This check sits outside the try, so going back still works after a store error; any
    // RecordStoreException otherwise just leaves this form showing.
    if (c == backCommand) {
      this.controller.showCanvas();
    }
  }
}
