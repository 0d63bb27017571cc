/*
 * Describes one picture from the device gallery: its file path, the bucket (folder) it sits in,
 * and a selection mark.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

/**
 * One gallery picture of the media store index (not JSON).
 */
public class ImageItem {
    /**
     * Public and never set by this class, so it stays zero until other code writes it.
     */
    public int count;
    private String path;
    private String bucketName;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
