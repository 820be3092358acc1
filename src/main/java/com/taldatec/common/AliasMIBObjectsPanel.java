/*
 * Lists MIB objects that share an OID with another object, in a table whose first-column cells are
 * merged for each group of equal values. The constructor and setRepository both rebuild the data
 * source from the repository. When nothing matched, the panel shows a notice. Otherwise it
 * attaches the source, sizes the table and computes the spans. buildSpans reads the model that
 * buildModel has just filled, so it must run after it.
 */
package com.taldatec.common;

import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCListTable;
import com.klg.jclass.table.JCTable;
import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** A panel that shows ambiguous definitions of MIB objects.
  */
public class AliasMIBObjectsPanel extends JPanel {
  BorderLayout borderLayout1 = new BorderLayout();
  private MIBRepository repository;
  JCListTable table = new JCListTable();
  MIBObjectInfoDataSource model;
  JPanel jPanelText = new JPanel();
  JLabel text = new JLabel();

  public AliasMIBObjectsPanel(MIBRepository rep) {
    this.repository = rep;
    buildModel();
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildModel() {
    model = new MIBObjectInfoDataSource(repository);

    // The walk follows iterator order and compares each object only with the previous object that
    // has a valid module ID, so duplicates are found only when they arrive next to each other.
    // Objects without a valid module ID are skipped and do not break a run.
    OrderedMapIterator it = repository.firstOID();
    MIBObject last = null;
    boolean addedLast = false;
    while (!it.atEnd()) {
      MIBObject o = (MIBObject) ((Pair) it.get()).second;
      if (o.hasValidModuleID()) {
        if ((last != null) && (last.getOid().equals(o.getOid()))) {
          // addedLast stops the first object of a run from being added twice. For OIDs x, x, x, y,
          // the first x is added when the second arrives, the second and third follow, and y
          // resets the flag.
          if (!addedLast) {
            model.addObject(last);
            addedLast = true;
          }
          model.addObject(o);
        }
        else {
          addedLast = false;
        }
        last = o;
      }
      it.advance();
    }

    if (model.getNumRows() == 0) {
      text.setText("No duplicate OID definitions found.");
      table.setDataSource(null);
      return;
    }

    text.setText("");
    table.setDataSource(model);
    table.setRowLabelDisplay(false);
    table.setVariableEstimateCount(15);
    table.setPixelWidth(JCTable.ALLCOLUMNS, JCTable.VARIABLE_ESTIMATE);
    table.setVisibleRows(20);
    buildSpans();
  }

  private void buildSpans() {
    Vector spans = new Vector(model.getNumRows() / 2 + 1);
    int lastBegin = 0;
    int i;
    // Each row is compared with the first row of the current group, not with the previous row.
    // With column-0 values A, A, B, B, B, the loop closes range 0–1 at i = 2, and the call after
    // the loop closes 2–4 with i = 5.
    for (i = 1; i < model.getNumRows(); i++) {
      if (!model.getTableDataItem(i, 0).equals(
          model.getTableDataItem(lastBegin, 0))) {
        spans.addElement(new JCCellRange(lastBegin, 0, i-1, 0));
        lastBegin = i;
      }
    }
    // Closes the last group, which the loop never reaches. buildModel calls this only when the
    // model has rows, so i - 1 is a valid row; a single row gives range 0–0.
    spans.addElement(new JCCellRange(lastBegin, 0, i-1, 0));
    table.setSpannedRanges(spans);
  }

  void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    this.add(table, java.awt.BorderLayout.CENTER);
    this.add(jPanelText,  BorderLayout.NORTH);
    jPanelText.add(text, null);
  }

  public void setRepository(MIBRepository newRepository) {
    this.repository = newRepository;
    buildModel();
  }

  public MIBRepository getRepository() {
    return repository;
  }
}
