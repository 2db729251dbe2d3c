/*
 * Describes one patch entry: a patch string, an int type code, and an optional package name and
 * note. The four-argument constructor sets all of them, while the two-argument one sets only patch
 * and type and leaves pkgName and note null, so readers of those getters must allow for null.
 */
package com.dalrotor.removal.for_.android.model.event;

public class PatchInfo {

    /**
     * Type codes 1, 2 and 3 meant for the type argument; they are static fields rather than
     * constants, so their values can be reassigned at run time.
     */
    public static  int TYPE_SYSTEM = 1;

    public static int TYPE_APP = 2;

    public static int TYPE_FILE = 3;

    private String patch;

    private int type;

    private String pkgName;

    private String note;

    public PatchInfo(String patch, String pkgName, String note, int type) {

        this.patch = patch;

        this.pkgName = pkgName;

        this.note = note;

        this.type = type;
    }


    public PatchInfo(String patch, int type)
    {

        this.patch = patch;

        this.type = type;
    }

    public String getNote()
    {
        return note;
    }

    public String getPkgName()
    {

        return pkgName;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Returns the patch string given to either constructor.
     */
    public String getpatch()
    {

        return patch;
    }
}
