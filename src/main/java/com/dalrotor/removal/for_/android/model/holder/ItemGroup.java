package com.dalrotor.removal.for_.android.model.holder;

import com.dalrotor.removal.for_.android.model.bean.AppEntry;
import com.dalrotor.removal.for_.android.model.bean.CleanRecord;

/**
 * A group of downloaded files (today, yesterday, ...) headed by its CleanRecord.
 */
public class ItemGroup extends FilterableList<CleanRecord, AppEntry> {
}
