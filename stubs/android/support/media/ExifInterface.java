// Stand-in for the Android Support Library's ExifInterface (used by subsampling-scale-image-view):
// the framework ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface extends android.media.ExifInterface {
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
