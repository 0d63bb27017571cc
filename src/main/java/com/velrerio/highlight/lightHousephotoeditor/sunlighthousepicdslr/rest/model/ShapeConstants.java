/*
 * Fills fixed in-memory lists of built-in asset addresses and effect indexes that pickers read by
 * position. Nothing is in them until init runs. init clears each list before refilling it, so
 * calling it again gives the same contents rather than doubled ones. Every asset list ends up with
 * COUNT entries numbered from 1, and the paint items follow the same naming for their thumbs and
 * images.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Built-in content shown before the downloaded items in each picker: image-loader addresses of
 * the pictures under assets/builtin, and the effect tables (indexes into FilterConfigs.configs).
 * Lists that a picker reads side by side (previewList/overlayList/maskList,
 * shapeThumbList/bwShapeList/maskShapeList, primaryPaths/secondaryPaths) have equal lengths.
 */
public class ShapeConstants {
    /**
     * Number of built-in items per list; raising it makes fill and the paint loop expect that many
     * numbered files in every folder.
     */
    private static final int COUNT = 3;

    public static final ArrayList<String> frameList = new ArrayList<>();
    public static final ArrayList<String> templateList = new ArrayList<>();
    public static final ArrayList<String> framePaths = new ArrayList<>();
    public static final ArrayList<String> overlayList = new ArrayList<>();
    public static final ArrayList<String> paths = new ArrayList<>();
    public static final ArrayList<BorderService.FrameItem> paintItems = new ArrayList<>();
    public static final ArrayList<String> previewList = new ArrayList<>();
    public static final ArrayList<String> maskList = new ArrayList<>();
    public static final ArrayList<String> shapeThumbList = new ArrayList<>();
    public static final ArrayList<String> bwShapeList = new ArrayList<>();
    public static final ArrayList<String> maskShapeList = new ArrayList<>();
    public static final ArrayList<String> primaryPaths = new ArrayList<>();
    public static final ArrayList<String> secondaryPaths = new ArrayList<>();
    /** Per effect category, the index of the config its tile previews. */
    public static final ArrayList<Integer> effectList = new ArrayList<>();
    /** Per effect category, the indexes of its effects. */
    public static final ArrayList<ArrayList<Integer>> filterGroups = new ArrayList<>();

    private static void fill(ArrayList<String> list, String folder, String name) {
        list.clear();
        for (int i = 1; i <= COUNT; i++) {
            list.add("assets://builtin/" + folder + "/" + name + "_" + i + ".png");
        }
    }

    public static void init() {
        fill(frameList, "frames", "frame");
        fill(templateList, "templates", "template");
        fill(framePaths, "borders", "border");
        fill(overlayList, "overlays", "overlay");
        fill(paths, "stickers", "sticker");
        fill(previewList, "blur", "preview");
        fill(maskList, "blur", "mask");
        fill(shapeThumbList, "bw", "thumb");
        fill(bwShapeList, "bw", "shape");
        fill(maskShapeList, "bw", "mask");
        fill(primaryPaths, "photoshapes", "thumb");
        fill(secondaryPaths, "photoshapes", "shape");
        // Each built-in paint gets a thumb and two images with the suffixes _a and _b; its ids
        // stay zero because they are never set.
        paintItems.clear();
        for (int i = 1; i <= COUNT; i++) {
            BorderService.FrameItem paint = new BorderService.FrameItem();
            paint.setThumb("assets://builtin/paints/paint_" + i + ".png");
            ArrayList<String> images = new ArrayList<>();
            images.add("assets://builtin/paints/paint_" + i + "_a.png");
            images.add("assets://builtin/paints/paint_" + i + "_b.png");
            paint.setImages(images);
            paintItems.add(paint);
        }
        effectList.clear();
        // Each entry is the first index of the group at the same position below (0, 1, 4 and 8),
        // so every category tile previews its group's first effect.
        effectList.addAll(Arrays.asList(0, 1, 4, 8));
        filterGroups.clear();
        // Four groups that cover the indexes 0 to 10 with no gaps or overlaps; their count matches
        // the four entries of effectList.
        filterGroups.add(new ArrayList<>(Arrays.asList(0)));
        filterGroups.add(new ArrayList<>(Arrays.asList(1, 2, 3)));
        filterGroups.add(new ArrayList<>(Arrays.asList(4, 5, 6, 7)));
        filterGroups.add(new ArrayList<>(Arrays.asList(8, 9, 10)));
    }
}
