package com.taldatec.common;

import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.util.Vector;

/**
 * A table data source of MIB objects, one row each: the OID in column 0, then the object's name
 * and the name of the module that defines it.
 */
public class MIBObjectInfoDataSource extends JCVectorDataSource
{
  private static final String[] COLUMNS = {"OID", "Name", "Module"};

  private MIBRepository repository;

  /**
   * @param repository the repository that names the objects' modules
   */
  public MIBObjectInfoDataSource(MIBRepository repository) {
    this.repository = repository;
    setNumColumns(COLUMNS.length);
    setColumnLabels(COLUMNS);
  }

  /**
   * Appends a row for the object.
   *
   * @param o a MIB object
   */
  public void addObject(MIBObject o) {
    Vector row = new Vector(COLUMNS.length);
    row.addElement(o.getOid());
    row.addElement(o.getName());
    row.addElement(repository.getModuleName(o.getModuleID()));
    addRow(Integer.MAX_VALUE, null, row);
  }
}
