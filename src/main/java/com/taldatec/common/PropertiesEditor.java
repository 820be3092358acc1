package com.taldatec.common;

import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.Key;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * Property value setting component.
 *
 */
public class PropertiesEditor extends JPanel implements JCCellDisplayListener {
  private static final String PASSWORD_SUFFIX = ".Password";
  private static final String ENCRYPTED_PASSWORD_SUFFIX =
      ".Password.encrypted";
  public final static String[] COLUMNS = {"Property", "Value"};
  public final static int COL_NAME = 0;
  public final static int COL_VALUE = 1;
  public final static int[] COLUMN_WIDTHS = {12, 12};

  boolean encryptedPassword = false;
  BorderLayout borderLayout1 = new BorderLayout();
  private String[] titles = new String[0];
  private String[] keys = new String[0];

  private ExtendedListTable table =
      new ExtendedListTable() {
        public String getToolTipText(MouseEvent event) {
          JCCellPosition cp = XYToCell(event.getX(), event.getY());
          if (cp.column >= 0 && cp.row >= 0) {
            try {
              if (cp.column != COL_VALUE) {
                return null;
              }
              return toolTips[cp.row - 1];
            } catch (Exception ex) {
              return null;
            }
          }
          return null;
        }
      };
  private JCEditableVectorDataSource dataSource =
      new JCEditableVectorDataSource();
  private String[] defaultValues;
  private String[] toolTips;
  private JCCellStyle nonEditableStyle;

  /**
   * Creates a new PropertiesEditor.
   */
  public PropertiesEditor() {
    this(false);
  }

  public PropertiesEditor(boolean nameEditable) {
    dataSource.setNumColumns(COLUMNS.length);
    dataSource.setColumnLabels(COLUMNS);
    dataSource.setNumRows(1);
    table.setDataSource(dataSource);
    table.setRowHidden(0, true);
    table.setRowLabelDisplay(false);

    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    configureEditing(nameEditable);
    ToolTipManager.sharedInstance().registerComponent(table);
    table.addCellDisplayListener(this);


  }

  private void configureEditing(boolean nameEditable) {
    if (!nameEditable) {
      nonEditableStyle = new JCCellStyle(table.getDefaultCellStyle());
      nonEditableStyle.setEditable(nameEditable);
      table.setCellStyle(JCTable.ALLROWS,
                         COL_NAME, nonEditableStyle);
    }
    else {
      table.setCellEditor(String.class, new JCStringCellEditor());
    }
    for (int i = 0; i < COLUMNS.length; i++) {
      table.setCharWidth(i, COLUMN_WIDTHS[i]);
    }
  }

  void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    this.add(table, BorderLayout.CENTER);
  }

  /**
   * Specifies the property keys this component should show.
   *
   * @param keys a string array of property keys.
   */
  public void setKeys(String[] keys) {
    if (keys == null) {
      throw new NullPointerException();
    }
    this.keys = keys;
  }

  /**
   * Gets the current property keys.
   *
   * @return a string array.
   */
  public String[] getKeys() {
    return keys;
  }

  /**
   * Specifies the property titles this component should show.
   *
   * @param titles a string array of property titles.
   */
  public void setTitles(String[] titles) {
    if (titles == null) {
      throw new NullPointerException();
    }
    this.titles = titles;
  }

  /**
   * Gets all property titles.
   *
   * @return a string array.
   */
  public String[] getTitles() {
    return titles;
  }

  /**
   * Specifies initial property values.
   *
   * @param props a <code>java.util.Properties</code> instance.
   */
  public void setProperties(Properties props) {
    setProperties(props, true);
  }

  /**
   * Specifies initial property values.
   *
   * @param props      a <code>java.util.Properties</code> instance.
   * @param withTitles a boolean which controls whether the title of each key is added as first column.
   */
  public void setProperties(Properties props, boolean
      withTitles) {
    dataSource.setNumRows(1);
    int passwordRow = -1;
    encryptedPassword = false;
    for (int i = 0; i < keys.length; i++) {
      Vector row = new Vector(COLUMNS.length);
      if (withTitles) {
        row.add((titles != null && i < titles.length) ? titles[i] : null);
      }
      row.add(props.getProperty(keys[i], defaultValues[i]));
      if (keys[i].endsWith(ENCRYPTED_PASSWORD_SUFFIX)) {
        encryptedPassword =
            Boolean.valueOf(props.getProperty(keys[i], defaultValues[i]));
      }
      if (keys[i].endsWith(PASSWORD_SUFFIX)) {
        passwordRow = i + 1;
      }
      dataSource.addRow(Integer.MAX_VALUE, null, row);
      if (titles == null || i >= titles.length || titles[i] == null) {
        table.setRowHidden(i + 1, true);
      }
      else {
        table.setRowHidden(i + 1, false);
      }
    }
    if (encryptedPassword && (passwordRow >= 0)) {
      try {
        String encrypted =
            dataSource.getTableDataItem(passwordRow, COL_VALUE).toString();
        dataSource.setTableDataItem(decrypt(encrypted), passwordRow, COL_VALUE);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public void setProperties(Map<String, String> props) {
    for (Map.Entry<String,String> entry : props.entrySet()) {
      Vector row = new Vector(COLUMNS.length);
      row.add(entry.getKey());
      row.add(entry.getValue());
      dataSource.addRow(Integer.MAX_VALUE, null, row);
    }
  }

  public String getSelectedPropertyKey() {
    int row = TableUtils.getFirstSelectedRow(table);
    if ((row > 0) && (row < table.getNumRows())) {
      return (String) table.getDataView().getTableDataItem(row, COL_NAME);
    }
    return null;
  }

  public String getSelectedPropertyValue() {
    int row = TableUtils.getFirstSelectedRow(table);
    if ((row > 0) && (row < table.getNumRows())) {
      return (String) table.getDataView().getTableDataItem(row, COL_VALUE);
    }
    return null;
  }

  public void setSelectedPropertyKey(String key) {
    int row = TableUtils.getFirstSelectedRow(table);
    if ((row > 0) && (row < table.getNumRows())) {
      table.getDataView().setTableDataItem(key, row, COL_NAME);
    }
  }

  public void setSelectedPropertyValue(String value) {
    int row = TableUtils.getFirstSelectedRow(table);
    if ((row > 0) && (row < table.getNumRows())) {
      table.getDataView().setTableDataItem(value, row, COL_VALUE);
    }
  }

  public void addProperty(String key, String value) {
    Vector row = new Vector(COLUMNS.length);
    row.add(key);
    row.add(value);
    dataSource.addRow(Integer.MAX_VALUE, null, row);
  }

  public void removeSelectedRows() {
    int[] selectedRows = TableUtils.getSelectedRows(table);
    for (int i = selectedRows.length - 1; i >= 0; i--) {
      dataSource.deleteRows(selectedRows[i], 1);
    }
  }

  private static String encrypt(String password) throws Exception {
    Key key;

    try {
      ObjectInputStream in =
          new ObjectInputStream(PropertiesEditor.class.
                                getResourceAsStream("PropertyHelper.properties"));
      key = (Key) in.readObject();
      in.close();
    }
    catch (IOException fnfe) {
      return password;
    }
    Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, key);

    byte[] stringBytes = password.getBytes("UTF8");
    byte[] raw = cipher.doFinal(stringBytes);
    return Base64.getEncoder().encodeToString(raw);
  }

  private static String decrypt(String password) throws Exception {
    Key key;

    try {
      InputStream is = PropertiesEditor.class.getResourceAsStream(
          "PropertyHelper.properties");
      ObjectInputStream in = new ObjectInputStream(is);
      key = (Key) in.readObject();
      in.close();
    }
    catch (IOException fnfe) {
      return password;
    }
    Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

    cipher.init(Cipher.DECRYPT_MODE, key);
    // decode the BASE64 string
    byte[] raw = Base64.getMimeDecoder().decode(password);
    byte[] stringBytes = cipher.doFinal(raw);
    return new String(stringBytes, "UTF8");
  }

  /**
   * Replaces all encrypted passwords in the supplied
   * <code>java.util.Properties</code> instance with their decrypted
   * values and returns the original values in a
   * <code>java.util.Hashtable</code>.
   *
   * @param props a <code>Properties</code> instance.
   * @return a <code>java.util.Hashtable</code> with password property names as keys and the original (encrypted) passwords as values.
   */
  public static Hashtable filterProperties(Properties props) {
    Hashtable originalValues = new Hashtable(10, 10f);
    Enumeration en = props.propertyNames();
    while (en.hasMoreElements()) {
      String name = (String) en.nextElement();
      if (name.endsWith(ENCRYPTED_PASSWORD_SUFFIX) &&
          Boolean.valueOf(props.getProperty(name, "false"))) {
        String pwdName =
            name.substring(0, name.length() - ENCRYPTED_PASSWORD_SUFFIX.
                           length()) +
            PASSWORD_SUFFIX;
        String pwd = props.getProperty(pwdName);
        if (pwd != null) {
          originalValues.put(pwdName, pwd);
          try {
            pwd = decrypt(pwd);
            props.put(pwdName, pwd);
          } catch (Exception ex) {
          }
        }
      }
    }
    return originalValues;
  }

  /**
   * Gets the current (edited) properties.
   *
   * @param props A java.util.Properties instance.
   */
  public void getProperties(Properties props) {
    table.commitEdit(true); // force commit
    for (int i = 0; i < keys.length; i++) {
      String val = (String) dataSource.getTableDataItem(i + 1, COL_VALUE);
      if (encryptedPassword && keys[i].endsWith(PASSWORD_SUFFIX)) {
        try {
          val = encrypt(val);
        } catch (Exception ex) {
        }
      }
      props.setProperty(keys[i], val);
    }
    for (int i = keys.length + 1; i < dataSource.getNumRows(); i++) {
      props.setProperty((String) dataSource.getTableDataItem(i, COL_NAME),
                        (String) dataSource.getTableDataItem(i, COL_VALUE));
    }
  }

  public LinkedHashMap<String, String> getProperties () {
    LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
    table.commitEdit(true); // force commit
    for (int i = 1; i < dataSource.getNumRows(); i++) {
      String key = (String) dataSource.getTableDataItem(i, COL_NAME);
      if ((key != null) && (key.length() != 0)) {
        String val = (String) dataSource.getTableDataItem(i, COL_VALUE);
        props.put(key, val);
      }
    }
    return props;
  }

  /**
   * Sets the default value of all properties with the keys specified
   * by {@link #setKeys(String[])}.
   *
   * @param defaultValues a <code>String</code> array.
   */
  public void setDefaultValues(String[] defaultValues) {
    this.defaultValues = defaultValues;
  }

  /**
   * Gets the current default values array.
   * @return a string array.
   */
  public String[] getDefaultValues() {
    return defaultValues;
  }

  /**
   * Specifies the tool tip array for property values.
   *
   * @param toolTips a string array with one tool tip specified per property key. If the entry for a property key is null, no tool tip is shown for this property.
   */
  public void setToolTips(String[] toolTips) {
    if (toolTips == null) {
      throw new NullPointerException();
    }
    this.toolTips = toolTips;
  }

  /**
   * Gets all tool tips.
   * @return a string array.
   */
  public String[] getToolTips() {
    return toolTips;
  }

  /**
   * Adds a property to the table whose row is hidden.
   *
   * @param key   the hidden property key.
   * @param value the hidden property value.
   */
  public void addHiddenProperty(String key, String value) {
    Vector r = new Vector(2);
    r.add(key);
    r.add(value);
    dataSource.addRow(Integer.MAX_VALUE, null, r);
    table.setRowHidden(dataSource.getNumRows() - 1, true);
  }

  /* (non-Javadoc)
   * @see com.klg.jclass.table.JCCellDisplayListener#cellDisplay(com.klg.jclass.table.JCCellDisplayEvent)
   */
  public void cellDisplay(JCCellDisplayEvent e) {
    if ((e.getColumn() == COL_VALUE) && (e.getRow() > 0) && (e.getRow() < dataSource.getNumRows())) {
      Object o = dataSource.getTableDataItem(e.getRow(), COL_NAME);
      if ((o != null) && (o.toString().equalsIgnoreCase("Password"))) {
        StringBuffer s = new StringBuffer(o.toString().length());
        for (int i=0; i<o.toString().length(); i++) {
          s.append("*");
        }
        e.setDisplayData(s.toString());
      }
    }
  }

}
