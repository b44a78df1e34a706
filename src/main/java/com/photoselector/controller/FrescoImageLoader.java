/*
 * Loads local image files into GFImageView instances through Fresco, which the view does not drive
 * itself. Each load call builds a fresh DraweeHolder whose hierarchy shows the default drawable
 * both while loading and on failure. It then installs a listener on the view that forwards attach
 * and detach to the holder, checks drawables against the holder's top-level drawable, and on every
 * draw sets that drawable as the view's image. Finally it attaches a controller for a resized file
 * URI request to the holder. Both load methods need RecordManager to supply an Application and do
 * nothing without one.
 */
package com.photoselector.controller;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import tv.miroro.record.RecordManager;

/**
 * Exposes one eagerly created shared instance; the private constructor keeps callers on
 * getInstance.
 */
public class FrescoImageLoader implements ImageLoader {

    private static FrescoImageLoader instance = new FrescoImageLoader();

    private FrescoImageLoader() {
    }

    public static FrescoImageLoader getInstance() {
        return instance;
    }


    /**
     * Follows the same steps as loadImage, except the hierarchy also rounds all four corners by
     * radius, so the placeholder, failure and loaded images are all drawn rounded.
     */
    public void loadRoundedImage(String path, GFImageView imageView, Drawable defaultDrawable, int target_width, int target_height, float radius) {
        Application context = RecordManager.getInstance().getApplication();
        // Without an Application no resources or holder can be made, so the call returns silently
        // and the view keeps its current image and listener.
        if (context != null) {
            Resources res = context.getResources();

            final RoundingParams roundingParams = new RoundingParams();
            roundingParams.setCornersRadius(radius);

            // The hierarchy fades new images in over 300 ms, and the default drawable covers both
            // the loading and the failure state.
            final DraweeHolder holder = DraweeHolder.create(
                    new GenericDraweeHierarchyBuilder(res)
                            .setFadeDuration(300)
                            .setPlaceholderImage(defaultDrawable)
                            .setFailureImage(defaultDrawable)
                            .setRoundingParams(roundingParams)
                            .build(),
                    context
            );


            // The holder only loads and keeps images while attached, so the view's lifecycle must
            // reach it through these callbacks; verifyDrawable lets the view recognise Fresco's
            // drawable as its own.
            imageView.setOnImageViewListener(new GFImageView.OnImageViewListener() {
                @Override
                public void onDetach() {
                    holder.onDetach();
                }

                @Override
                public void onAttach() {
                    holder.onAttach();
                }

                @Override
                public boolean verifyDrawable(Drawable drawable) {
                    return drawable == ((GenericDraweeHierarchy) holder.getHierarchy()).getTopLevelDrawable();
                }

                @Override
                public void onDraw(Canvas canvas) {
                    // The top-level drawable is read again on each draw, because the hierarchy
                    // changes layers as loading goes on; a null drawable falls back to the
                    // default.
                    Drawable fresco = ((GenericDraweeHierarchy) holder.getHierarchy()).getTopLevelDrawable();
                    if (fresco == null) {
                        imageView.setImageDrawable(defaultDrawable);
                    } else {
                        imageView.setImageDrawable(fresco);
                    }
                }


            });

            Uri uri = new Uri.Builder().scheme("file").path(path).build();
            // Resize options let the pipeline decode at about target_width by target_height
            // instead of full size, which limits memory for small previews.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(target_width, target_height))
                    .build();
            // Setting the controller hands the request to the holder; the image shows up through
            // onDraw once the holder is attached.
            holder.setController(Fresco.newDraweeControllerBuilder()
                            .setOldController(holder.getController())
                            .setImageRequest(imageRequest)
                            .build());
        }

    }

    /**
     * Unrounded counterpart of loadRoundedImage: the hierarchy has no rounding params, and every
     * other step is the same.
     */
    public void loadImage(String path, GFImageView imageView, Drawable defaultDrawable, int target_width, int target_height) {
        Application context = RecordManager.getInstance().getApplication();
        if (context != null) {
            Resources res = context.getResources();
            final DraweeHolder holder = DraweeHolder.create(
                    new GenericDraweeHierarchyBuilder(res)
                            .setFadeDuration(300)
                            .setPlaceholderImage(defaultDrawable)
                            .setFailureImage(defaultDrawable)
                            .build(),
                    context
            );


            imageView.setOnImageViewListener(new GFImageView.OnImageViewListener() {
                @Override
                public void onDetach() {
                    holder.onDetach();
                }

                @Override
                public void onAttach() {
                    holder.onAttach();
                }

                @Override
                public boolean verifyDrawable(Drawable drawable) {
                    return drawable == ((GenericDraweeHierarchy) holder.getHierarchy()).getTopLevelDrawable();
                }

                @Override
                public void onDraw(Canvas canvas) {
                    Drawable fresco = ((GenericDraweeHierarchy) holder.getHierarchy()).getTopLevelDrawable();
                    if (fresco == null) {
                        imageView.setImageDrawable(defaultDrawable);
                    } else {
                        imageView.setImageDrawable(fresco);
                    }
                }


            });

            Uri uri = new Uri.Builder().scheme("file").path(path).build();
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(target_width, target_height))
                    .build();
            holder.setController(Fresco.newDraweeControllerBuilder()
                            .setOldController(holder.getController())
                            .setImageRequest(imageRequest)
                            .build());
        }
    }
}
