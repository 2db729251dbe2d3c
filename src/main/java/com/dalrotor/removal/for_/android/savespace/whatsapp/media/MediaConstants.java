/*
 * Declares no fields, methods or constants; the class is empty.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp.media;

public class MediaConstants {
}
