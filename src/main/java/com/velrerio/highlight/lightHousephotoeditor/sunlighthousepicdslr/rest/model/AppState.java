/*
 * Holds the parsed version list of the Version answer, plus one process-wide flag kept outside any
 * instance.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

import java.util.ArrayList;

/**
 * The Version answer: {"versionList":[{"version":5}]}. updateDialogShown is app state, not JSON.
 */
public class AppState {
    /**
     * Static, so one value is shared by every AppState and outlives any single parsed answer.
     */
    public static boolean updateDialogShown;
    private ArrayList<VersionInfo> versionList;

    public ArrayList<VersionInfo> getVersionList() {
        return versionList;
    }

    public static class VersionInfo {
        private int version;

        public int getVersion() {
            return version;
        }
    }
}
