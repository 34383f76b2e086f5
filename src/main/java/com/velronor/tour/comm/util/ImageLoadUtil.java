/*
 * Loads images from URLs into ImageViews through one shared Volley queue and one disk-backed cache
 * in the app cache directory. The shorter loadImage overloads fill in defaults (default_image for
 * both placeholder and error, 1000x1000 maximum size) and delegate to the six-argument one. Each
 * call first cancels the view's pending work. It then posts a task to the view that checks the
 * cache and, on a miss, sends a request tagged with the view, so a later call for the same view
 * replaces an earlier one.
 */
package com.velronor.tour.comm.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.comm.MyImageCache;
import com.velronor.tour.core.AppContext;

/**
 * 图片加载工具类
 */
public class ImageLoadUtil {

    /**
     * Both statics are built at class load from AppContext.getInstance(), so that instance must
     * exist before this class is first used.
     */
    static RequestQueue queue = Volley.newRequestQueue(AppContext.getInstance()); // 图片请求队列

    static ImageLoader.ImageCache mImageCache = new MyImageCache(AppContext.getInstance().getCacheDir()); // 图片缓存

    private final static int DEFAULT_IMAGE_RESID = R.drawable.default_image;// 默认加载图片

    private final static int ERROR_IMAGE_RESID = R.drawable.default_image;// 加载失败的默认图片

    /**
     * 异步加载图片重载
     */

    public static void loadImage(ImageView itemImage, String imageUrl) {
        loadImage(itemImage, imageUrl, DEFAULT_IMAGE_RESID, ERROR_IMAGE_RESID);
    }

    /**
     * 停止加载图片
     * 
     * @param itemImage
     */
    public static void stopLoadImage(Object itemImage) {
        // Cancels only Volley requests tagged with this object. A task that loadImage already
        // posted to the view is not removed and can still start a new request.
        queue.cancelAll(itemImage);
    }

    public static void loadImage(ImageView itemImage, String imageUrl, int defaultImage, int errorImage) {
        ImageLoadUtil.loadImage(itemImage, imageUrl, defaultImage, errorImage, 1000, 1000);
    }

    /**
     * 异步加载图片
     * 
     * @param itemImage 需要加载图片的imageView
     * @param imageUrl 图片连接
     * @param errorImage 错误图片id
     */
    public static void loadImage(final ImageView itemImage, final String imageUrl, final int defaultImage,
            final int errorImage, final int maxWidth, final int maxHeight) {

        // The view's tag holds the last posted task, so the tag must not be used for anything
        // else: a non-Runnable tag makes this cast throw ClassCastException.
        if (itemImage.getTag() != null) {
            itemImage.removeCallbacks((Runnable) itemImage.getTag()); // 注销之前的runable
        }
        queue.cancelAll(itemImage); // 取消之前的请求
        if (TextUtils.isEmpty(imageUrl)) {
            itemImage.setImageResource(errorImage);
        } else {
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    // Runs on the view's UI thread. A cache hit sets the bitmap and sends no
                    // request.
                    Bitmap cacheBitmap = mImageCache.getBitmap(imageUrl);
                    if (cacheBitmap != null) {
                        itemImage.setImageBitmap(cacheBitmap);
                    } else {
                        // Passing -1 as defaultImage keeps whatever the view already shows while
                        // the request runs.
                        if (defaultImage != -1) {
                            itemImage.setImageResource(defaultImage);
                        }

                        ImageRequest imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {

                            @Override
                            public void onResponse(Bitmap bitmap) {
                                itemImage.setImageBitmap(bitmap);
                                mImageCache.putBitmap(imageUrl, bitmap);
                            }
                        }, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                itemImage.setImageResource(errorImage);
                            }
                        });
                        // Volley's own cache is off, so mImageCache is the only cache. The view
                        // tag lets cancelAll(itemImage) find this request.
                        imageRequest.setShouldCache(false);
                        imageRequest.setTag(itemImage);
                        queue.add(imageRequest);
                    }
                }
            };
            itemImage.post(r);
            itemImage.setTag(r);
        }
    }
}
