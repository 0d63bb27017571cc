/*
 * Plain holder for one saved picture's details, filled field by field through its setters and read
 * back through its getters; it checks nothing, so any path, title, size or date passes through
 * unchanged.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

/**
 * One saved picture of the album (not JSON): file path, title, size in bytes, date in epoch ms.
 */
public class AlbumImage {
    private String path;
    private String title;
    /**
     * An int, so a size can reach at most 2,147,483,647 bytes.
     */
    private int size;
    private long dateTaken;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }
}
