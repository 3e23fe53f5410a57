package com.valdano.source;

/**
 * One device image shown by SelectImageScreen. The thumb URL is the image file's path.
 */
final class GalleryImage {
    private String _thumbURL;

    void setThumbURL(String thumbURL) {
        _thumbURL = thumbURL;
    }

    String getThumbURL() {
        return _thumbURL == null ? "" : _thumbURL;
    }
}
