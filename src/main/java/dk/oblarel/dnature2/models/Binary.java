/*
 * Derives a local file name and a media kind from a stored binary's id and MIME type; equality is
 * by id alone.
 */
package dk.oblarel.dnature2.models;

/**
 * Class for holding binary data.
 */
public class Binary extends dk.oblarel.dnature2.db.models.Binary {
    private static final String EXT_VIDEO = ".mp4";
    private static final String EXT_IMAGE = ".bin";

    /**
     * Id 42 with "video/mp4" gives "42.mp4"; images, audio and anything else get ".bin".
     */
    public String getFilename() {
        if (isVideo()) {
            return _id + EXT_VIDEO;
        } else {
            return _id + EXT_IMAGE;
        }
    }

    /**
     * Substring tests on the MIME type, which must not be null.
     */
    public boolean isVideo() {
        return _mimetype.contains("video");
    }

    public boolean isAudio() {
        return _mimetype.contains("audio");
    }

    public boolean isGif() {
        return _mimetype.contains("gif");
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Binary) {
            Binary obj = (Binary) o;

            return getId() == obj.getId();
        }

        return false;
    }
}
