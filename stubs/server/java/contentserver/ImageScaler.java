// Part of the content server stand-in (stubs/server): image scaling for GetBinary.ashx.
package contentserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Scales a PNG or JPEG image down to fit a width and height, keeping its aspect ratio and never enlarging it
 * (GetBinary.ashx with width/height). Anything else, a GIF among them, is returned as it is.
 */
final class ImageScaler {

    private ImageScaler() {
    }

    static byte[] scaleDown(byte[] data, String mimeType, int maxWidth, int maxHeight) throws IOException {
        String format = "image/png".equals(mimeType) ? "png" : "image/jpeg".equals(mimeType) ? "jpg" : null;
        if (format == null || maxWidth <= 0 || maxHeight <= 0) {
            return data;
        }
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(data));
        double scale = Math.min((double) maxWidth / source.getWidth(), (double) maxHeight / source.getHeight());
        if (scale >= 1) {
            return data;
        }
        int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, format, out);
        return out.toByteArray();
    }
}
