/*
 * Callbacks of a file search, which FileSearchManager calls as start, then one onFileSearched per
 * matching absolute path, then end.
 */
package com.oppo.safe.virusdetect.filesearch;

public interface IFileSearchListener {
    public void onFileSearchStart();

    public void onFileSearchEnd();

    public void onFileSearched(String filePath);
}
