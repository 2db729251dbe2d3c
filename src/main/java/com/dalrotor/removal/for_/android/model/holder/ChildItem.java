package com.dalrotor.removal.for_.android.model.holder;

import com.dalrotor.removal.for_.android.model.bean.AppInfo2;

/**
 * An app row of an AppSection.
 */
public class ChildItem extends ContentNode<AppInfo2> {
}
