/*
 * Shows one image, from a path passed in the intent, full screen in a PhotoView.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;

import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;

import app.core.media.image.BitmapUtil;

/**
 * The image editor: opens the image at the path in the extra key_filter_image_path.
 */
public class ImageEditActivity extends BaseActivity {
    public PhotoView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new PhotoView(this, null);
        setContentView(imageView);
        String path = getIntent().getStringExtra("key_filter_image_path");
        // The bitmap is decoded bounded by the screen's width and height in pixels, and the result
        // goes straight to the view.
        imageView.setPhoto(BitmapUtil.decodeBitmap(path, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, false));
    }
}
