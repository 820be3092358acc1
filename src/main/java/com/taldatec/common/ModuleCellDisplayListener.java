package com.taldatec.common;

import com.taldatec.smiparser.ModuleInfo;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;

/**
 * Shows a cell that holds a ModuleInfo as the name of its module; other cells are left as they
 * are.
 */
public class ModuleCellDisplayListener implements JCCellDisplayListener
{
  public void cellDisplay(JCCellDisplayEvent e) {
    if (e.getCellData() instanceof ModuleInfo) {
      e.setDisplayData(((ModuleInfo) e.getCellData()).getModuleName());
    }
  }
}
