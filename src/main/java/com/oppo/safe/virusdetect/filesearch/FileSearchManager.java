/*
 * Walks one or more directory trees on the calling thread and reports each readable file whose
 * name ends with a given extension to an IFileSearchListener. Callers set the root paths with
 * setPath and set the listener, then call startSearch. startSearch sends a start event, runs a
 * recursive getFiles walk for each root in list order, then sends an end event. The root list
 * mPaths is created lazily and reused between searches.
 */
package com.oppo.safe.virusdetect.filesearch;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSearchManager {

    private static final boolean DEBUG = true;
    private static final String TAG = FileSearchManager.class.getSimpleName();

    private final Context mContext;
    private List<String> mPaths;
    private IFileSearchListener mFileSearchListener;

    public FileSearchManager(Context context) {
        mContext = context;
    }

    /**
     * Replaces any earlier roots with this single path.
     */
    public void setPath(String path) {
        if (mPaths == null) {
            ensureList(1);
        }
        mPaths.clear();
        mPaths.add(path);
    }

    /**
     * A null list is ignored and leaves the earlier roots in place; otherwise the roots are
     * replaced by the list's entries.
     */
    public void setPath(List<String> paths) {
        if (paths != null) {
            ensureList(paths.size());
            mPaths.clear();
            mPaths.addAll(paths);
        }
    }

    public void setFileSearchListener(IFileSearchListener listener) {
        mFileSearchListener = listener;
    }
    
    /**
     * Runs synchronously, and the end event is sent even when no roots are set. A listener
     * therefore always sees start, then any matches, then end.
     */
    public void startSearch(String extension) {
        onSearchStart();
        if (mPaths != null && !mPaths.isEmpty()) {
            for (String path : mPaths) {
                getFiles(path, extension);
            }
        }
        
        onSearchEnd();
    }
   
    private void getFiles(String path, String extension) {
        File dirFiles = new File(path);
        
        // listFiles returns null when the path is not a directory or cannot be listed, which ends
        // this branch quietly.
        File[] fileList = dirFiles.listFiles();
        
        if(fileList == null) {
        	return;
        }
        
        for (File f : fileList) {
        	// Unreadable entries are skipped, so an unreadable directory is never descended into.
        	if(!f.canRead()) {
        		continue;
        	}
        	
            if (f.isFile()) {
                // The suffix test is case-sensitive: with ".apk", "a.apk" matches but "a.APK" does
                // not.
                if (f.getName().endsWith(extension)) {
                    onSearchedFile(f.getAbsolutePath());
                }
            } else if (f.isDirectory()) {
                // The walk is depth-first recursion, so each nesting level adds a stack frame.
                getFiles(f.getPath(), extension);
            }
        }
    }
    
    private void onSearchStart() {
        if (mFileSearchListener != null) {
            mFileSearchListener.onFileSearchStart();
        }
    }

    private void onSearchedFile(String filePath) {
        if (mFileSearchListener != null) {
            mFileSearchListener.onFileSearched(filePath);
        }
    }

    private void onSearchEnd() {
        if (mFileSearchListener != null) {
            mFileSearchListener.onFileSearchEnd();
        }
    }

    /**
     * initSize is only a capacity hint and applies only when the list is first created.
     */
    private void ensureList(int initSize) {
        if (mPaths == null) {
            mPaths = new ArrayList<String>(initSize);
        }
    }
}
