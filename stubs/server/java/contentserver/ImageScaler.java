package contentserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Scales a PNG, JPEG or BMP image down to fit a width and height, keeping its aspect ratio and never
 * enlarging it (GetBinary.ashx with width/height). Anything else, a GIF among them, is returned as it is.
 */
final class ImageScaler {

    private ImageScaler() {
    }

    /**
     * @param maxWidth  largest width, or 0 for no limit
     * @param maxHeight largest height, or 0 for no limit
     */
    static byte[] scaleDown(byte[] data, String mimeType, int maxWidth, int maxHeight) throws IOException {
        String format = format(mimeType);
        if (format == null || (maxWidth <= 0 && maxHeight <= 0)) {
            return data;
        }
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(data));
        if (source == null) {
            return data;
        }
        double scale = Math.min(maxWidth > 0 ? (double) maxWidth / source.getWidth() : 1,
                maxHeight > 0 ? (double) maxHeight / source.getHeight() : 1);
        if (scale >= 1) {
            return data;
        }
        int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
        boolean alpha = format.equals("png") && source.getColorModel().hasAlpha();
        BufferedImage scaled = new BufferedImage(width, height,
                alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, format, out);
        return out.toByteArray();
    }

    private static String format(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        switch (mimeType.toLowerCase(java.util.Locale.ROOT)) {
            case "image/png":
                return "png";
            case "image/jpeg":
            case "image/jpg":
                return "jpg";
            case "image/bmp":
                return "bmp";
            default:
                return null;
        }
    }
}
