// Stand-in for PictureSelector's LocalMedia (com.luck.picture.lib.entity), whose served builds are
// on androidx: a picked or previewed picture's path and media kind. The stand-in neither crops nor
// compresses, so isCut and isCompressed are false and the cut and compress paths are the path.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String path;
    private int mimeType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isCut() {
        return false;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCutPath() {
        return path;
    }

    public String getCompressPath() {
        return path;
    }
}
