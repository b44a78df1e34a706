/*
 * Gives one lazily created shared entry point for choosing gallery images, passing calls on to
 * RxGalleryFinalManage. It offers multi-select of up to 9 images and single-image selection
 * reported to a crop listener. The same selectedMedia list is passed to every multi-select call.
 */
package tv.miroro.im.core.widget.keyboardpanel;

import android.app.Activity;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import java.util.LinkedList;

import tv.miroro.rxgalleryfinal.RxGalleryFinalManage;
import tv.miroro.rxgalleryfinal.SimpleRxGalleryFinal;

public class PhotoSelectManager {

  /**
   * This instance is created on the first getInstance call. The constructor is public as well, so
   * a separately constructed manager has its own selectedMedia list.
   */
  private static PhotoSelectManager instance = null;

  final private int maxSelectCount = 9;

  /**
   * This one list goes to every selectImages call on this instance; how it is used or changed is
   * left to RxGalleryFinalManage.
   */
  private LinkedList<MediaBean> selectedMedia = new LinkedList<>();

  public PhotoSelectManager() {

  }

  public static PhotoSelectManager getInstance() {
    if (instance == null) {
      synchronized (PhotoSelectManager.class) {
        if (instance == null) {
          instance = new PhotoSelectManager();
        }
      }
    }
    return instance;
  }

  public void selectImages(Activity activity, RxBusResultDisposable<ImageMultipleResultEvent> resultDisposable) {
    // The cap of 9 is fixed in maxSelectCount, and results arrive through the given
    // resultDisposable.
    RxGalleryFinalManage.selectMultipleImages(activity, selectedMedia, maxSelectCount, resultDisposable);
  }

  public void selectImageWithCrop(Activity activity,
                                  SimpleRxGalleryFinal.RxGalleryFinalCropListener cropListener) {
    RxGalleryFinalManage.selectSingleImage(activity, false, cropListener);
  }
}
