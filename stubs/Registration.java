import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Stand-in for the registration check. The maker's key scheme is not part of this code, so this
 * class accepts no code: the copy stays unregistered. It keeps its serial (record 1) and the
 * accepted code (record 2, empty) in the record store it is given, ahead of the chart settings in
 * records 3-5.
 */
public class Registration {
  public boolean registered;
  public String serial;
  private String code;

  public Registration(String storeName) throws RecordStoreException {
    RecordStore rs = RecordStore.openRecordStore(storeName, true);
    try {
      // 第一次运行: 生成12位系列号
      if (rs.getNumRecords() == 0) {
        Random random = new Random(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 12; i++) {
          sb.append(random.nextInt(10));
        }
        byte data[] = sb.toString().getBytes();
        rs.addRecord(data, 0, data.length);
        rs.addRecord(null, 0, 0);
      }
      this.serial = new String(rs.getRecord(1));
      byte stored[] = rs.getRecord(2);
      this.code = (stored == null) ? "" : new String(stored);
    }
    finally {
      rs.closeRecordStore();
    }
    this.registered = isRegistered();
  }

  // No code is accepted for any serial.
  private boolean accepts(String code) {
    return false;
  }

  public boolean isRegistered() {
    return accepts(this.code);
  }

  public boolean isValid() {
    return accepts(this.code);
  }

  // Every code is refused, and nothing is stored.
  public void register(String code) {
    this.registered = accepts(code);
  }
}
