/*
 * Loads an image into an ImageView from either a local file path or an http(s) URL. load stores
 * the URL and returns this for chaining; into must follow it because it reads that URL. Local
 * files are decoded on the calling thread. Remote images are fetched asynchronously with OkHttp,
 * decoded on the callback thread, then set on the view through ApplicationUtil.runOnUiThread.
 */
package ca.zenvazo.lib.vidi.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import ca.zenvazo.lib.shared.util.ApplicationUtil;
import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;
import ca.zenvazo.lib.vidi.player.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * To load an image into a view you do: <br>
 * <br>
 * new ImageDownloader().load("http://images.example/img.jpg").into(imageView);
 */
public class ImageDownloader {
    private String imageUrl;
    private Log log = LogFactory.newInstance();

    public ImageDownloader() {

    }

    public ImageDownloader load(String url) {
        // Fails fast on null or empty input, so into never sees an empty URL after a successful
        // load.
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("need url for download");
        }

        this.imageUrl = url;
        return this;
    }

    public void into(final ImageView imageView) {
        if (imageView == null) {
            log.w("need imageView to load image ad paramter");
            return;
        }

        // Any URL that does not begin with "http", in any letter case (for example
        // "/sdcard/a.jpg"), is treated as a file path. A file that cannot be decoded sets a null
        // bitmap.
        if (!imageUrl.toLowerCase().startsWith("http")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imageUrl));
        } else {
            // Creates a new client on each call; enqueue runs the request off the calling thread.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                .url(imageUrl)
                .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure is only logged, and the view keeps its current image.
                    log.w("Image could not be downloaded, because: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Decoding happens here on the callback thread, before the result is handed to
                    // the UI thread.
                    final Bitmap loadImage = getBitmap(imageView.getContext(), response);

                    ApplicationUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(loadImage);
                        }
                    });
                }
            });
        }
    }

    private Bitmap getBitmap(Context context, Response response) {
        if (response != null) {
            try {
                // A body that does not decode yields null, which is returned as it is. Only an
                // OutOfMemoryError or a null response reaches the fallback drawable.
                return BitmapFactory.decodeStream(response.body().byteStream());
            } catch (OutOfMemoryError e) {
                // fall back to the default image
            } finally {
                // Closes the response on every path, including after the error has been caught.
                response.close();
            }
        }

        return BitmapFactory.decodeResource(context.getResources(), R.drawable.bml_player_control_background_vod);
    }
}
