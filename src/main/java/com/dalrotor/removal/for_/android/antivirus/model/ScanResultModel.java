/*
 * Gives FilterableList concrete types, ScanSettings and AppScanResult, adding no members of its
 * own.
 */
package com.dalrotor.removal.for_.android.antivirus.model;

import com.dalrotor.removal.for_.android.model.holder.FilterableList;

public class ScanResultModel
  extends FilterableList<ScanSettings, AppScanResult>
{
  public ScanResultModel() {}
}
