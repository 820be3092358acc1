package com.taldatec.common.table;

/**
 * The list table the editors and panels use: a FlexListTable, whose last visible column fills
 * the width, with its popup menu and persistent column widths.
 */
public class ExtendedListTable extends FlexListTable
{
}
