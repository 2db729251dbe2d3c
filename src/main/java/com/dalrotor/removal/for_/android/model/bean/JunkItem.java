package com.dalrotor.removal.for_.android.model.bean;

import java.io.Serializable;

/**
 * A junk entry carried in a JunkItemNode; Serializable so that the node can write it to a Parcel.
 */
public class JunkItem implements Serializable {
}
