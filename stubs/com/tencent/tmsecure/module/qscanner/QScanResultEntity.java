/*
 * Stand-in: the virus engine SDK's result of one scanned item (com.tencent.tmsecure). Not part of
 * the app.
 */
package com.tencent.tmsecure.module.qscanner;

public class QScanResultEntity {

    /** The package name: of the installed app, or read from the APK file (null if unreadable). */
    public String packageName;

    /** The app's label, or the file name of an APK file whose label cannot be read. */
    public String softName;

    /** The virus name from the signature list; null for a clean item. */
    public String name;

    /** The signature key that matched (package name or MD5); null for a clean item. */
    public String label;

    /** The description from the signature list; null for a clean item. */
    public String discription;

    /** The APK file: the installed app's source file, or the scanned file. */
    public String path;

    /** The APK file's size in bytes. */
    public int size;

    /** QScanListener.TYPE_SAFE, TYPE_RISK or TYPE_VIRUS. */
    public int type;
}
