/*
 * Shows a single image full screen from an "imagePath" intent extra and closes on tap. The image
 * is loaded with Universal Image Loader using ImageUtil.options. Once it has loaded,
 * PhotoViewAttacher adds zoom handling and its own tap-to-close listener. Without a path the
 * screen shows the load_failed drawable and skips loading.
 */
package com.renbetro.client.customer.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.util.ImageUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图
 */
public class LookBigPicActivity extends Activity {

    private ImageView iv_bigPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_big_pic);

        String imagePath = getIntent().getStringExtra("imagePath");
        iv_bigPic = (ImageView) findViewById(R.id.iv_bigPic);

        // Closes on tap while no zoom handler is attached, such as during loading or after a
        // failed load.
        iv_bigPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoader.getInstance().displayImage(imagePath, iv_bigPic, ImageUtil.options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The attacher is created only after a bitmap arrives; it takes over touch
                    // handling on the image, so closing on tap is wired again through its view-tap
                    // listener.
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv_bigPic);
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            finish();
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // An empty or missing path shows the failure image without calling the loader.
            iv_bigPic.setImageDrawable(getResources().getDrawable(R.drawable.load_failed));
        }
    }

}
