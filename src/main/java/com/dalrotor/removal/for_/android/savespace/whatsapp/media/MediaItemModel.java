/*
 * Specializes FilterableList with CleanRecord and MediaItem as its type arguments and adds no
 * members.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp.media;

import com.dalrotor.removal.for_.android.model.bean.CleanRecord;
import com.dalrotor.removal.for_.android.model.holder.FilterableList;

public class MediaItemModel extends FilterableList<CleanRecord, MediaItem> {
}
