/*
 * Declares an empty interface that SimpleImageLoadingListener implements.
 */
package tv.miroro.record.network.imageloader;

public interface ImageLoadingListener {
}
