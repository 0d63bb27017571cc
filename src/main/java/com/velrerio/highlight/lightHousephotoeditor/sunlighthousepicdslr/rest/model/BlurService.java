/*
 * Holds the frame list of the Frames answer; each FrameItem pairs an image with two ids, so the
 * same type serves both the server list and rows of the local catalogue.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

import java.util.ArrayList;

/**
 * Frames (Frames answer): {"frames":[{"id","frameImage"}]}.
 * Rows of the local catalogue carry their row id in id and the server id in frameId.
 */
public class BlurService {
    private ArrayList<FrameItem> frames;

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public ArrayList<FrameItem> getFrames() {
        return frames;
    }

    public static class FrameItem {
        private int id;
        private int frameId;
        private String frameImage;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getFrameId() {
            return frameId;
        }

        public void setFrameId(int frameId) {
            this.frameId = frameId;
        }

        public String getFrameImage() {
            return frameImage;
        }

        public void setFrameImage(String frameImage) {
            this.frameImage = frameImage;
        }
    }
}
