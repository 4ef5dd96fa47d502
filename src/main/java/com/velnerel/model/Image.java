/*
 * Image record with caption, uploader, external URL and size; the ImageType enum gives each use a
 * fixed width and height.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

public class Image extends ID {

    public String caption;
    public User user;
    public String external_url;
    public float height;
    public float width;

    /**
     * Divides width by height as floats, so 1280×720 gives about 1.78; a zero height gives
     * Infinity, or NaN when width is also zero, rather than throwing.
     */
    public float getAspectRatio() {
        return this.width / this.height;
    }

    public enum ImageType {
        attachment(0, 0),
        cover(1280, 720),
        avatar(400, 400);

        public int width;
        public int height;

        ImageType(int width, int height) {
            this.height = height;
            this.width = width;
        }
    }
}
