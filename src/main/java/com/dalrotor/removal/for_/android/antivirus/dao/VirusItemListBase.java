/*
 * Empty abstract BaseDao specialization for AppScanResult; it adds no members, so all behavior
 * comes from BaseDao.
 */
package com.dalrotor.removal.for_.android.antivirus.dao;

import com.dalrotor.removal.for_.android.antivirus.model.AppScanResult;
import com.dalrotor.removal.for_.android.quietnotifications.storage.BaseDao;

public abstract class VirusItemListBase
  extends BaseDao<AppScanResult>
{
}
