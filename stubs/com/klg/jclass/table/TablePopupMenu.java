/*
 * Stand-in for JClass LiveTable's TablePopupMenu, which no registry serves: the popup menu a table
 * creates for its users (JCTable.createPopupMenu); it starts empty.
 */
package com.klg.jclass.table;

import javax.swing.JPopupMenu;

public class TablePopupMenu extends JPopupMenu {
}
