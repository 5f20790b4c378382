// Stand-in for Android's MediaStore.Images.Media.getBitmap on the Robolectric host, whose own
// shadow answers every Uri with a blank bitmap: this one decodes what the content resolver serves
// for the Uri. Registered in src/test/resources/robolectric.properties. See README.
package tornevik.photoslideshowmaker.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
