// Stand-in for SenseTime liveness's ImageManager, which holds the images the liveness screen took.
// The liveness stand-in takes none, so the list stays empty.
package com.sensetime.liveness.motion;

import java.util.ArrayList;
import java.util.List;

public class ImageManager {
    private static final ImageManager INSTANCE = new ImageManager();
    private final List<byte[]> imageResult = new ArrayList<>();

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    public List<byte[]> getImageResult() {
        return imageResult;
    }
}
