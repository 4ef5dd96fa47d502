/*
 * Part of the replacement of the app's backend server for local runs and tests (see StubServer):
 * makes the plain placeholder PNGs, and reads an uploaded image's type and size.
 */
package com.velnerel.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Images {
    private Images() {
    }

    /** A PNG of one colour */
    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The MIME type that the bytes start with, or null when they are no image */
    static String mimeType(byte[] bytes) {
        if (startsWith(bytes, 0x89, 'P', 'N', 'G')) {
            return "image/png";
        } else if (startsWith(bytes, 0xFF, 0xD8, 0xFF)) {
            return "image/jpeg";
        } else if (startsWith(bytes, 'G', 'I', 'F', '8')) {
            return "image/gif";
        } else if (startsWith(bytes, 'B', 'M')) {
            return "image/bmp";
        } else if (bytes.length > 12 && startsWith(bytes, 'R', 'I', 'F', 'F') && bytes[8] == 'W' && bytes[9] == 'E') {
            return "image/webp";
        }
        return null;
    }

    /** Width and height, or the usual size of the image type when the format cannot be read here */
    static int[] size(byte[] bytes, String imageType) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                return new int[]{image.getWidth(), image.getHeight()};
            }
        } catch (IOException ignored) {
            // the fallback below
        }
        return switch (String.valueOf(imageType)) {
            case "cover" -> new int[]{1280, 720};
            case "avatar" -> new int[]{400, 400};
            default -> new int[]{1024, 768};
        };
    }

    private static boolean startsWith(byte[] bytes, int... magic) {
        if (bytes.length < magic.length) {
            return false;
        }
        for (int i = 0; i < magic.length; i++) {
            if ((bytes[i] & 0xFF) != magic[i]) {
                return false;
            }
        }
        return true;
    }
}
