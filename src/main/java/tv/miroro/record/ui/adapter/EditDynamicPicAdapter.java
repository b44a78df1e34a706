/*
 * Adapts a list of photo infos to a grid of thumbnails with delete buttons, plus one "add" cell
 * after the last photo while fewer than maxCount are shown. getItemCount recomputes addPosition on
 * each call, and getItemViewType and binding rely on that value, so the count must be read before
 * the types. The caller's click listeners are shared by all cells, and the cell position is stored
 * in the view tag so a listener can tell which item was tapped. The inner layout manager gives the
 * grid a fixed height that fits every row as square cells and disables vertical scrolling.
 */
package tv.miroro.record.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import tv.miroro.record.AccountManager;
import tv.miroro.record.R;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class EditDynamicPicAdapter extends RecyclerView.Adapter<EditDynamicPicAdapter.PicViewHolder> {
  private final int TYPE_ADD = 1;

  private final int TYPE_PIC = 2;

  private List<tv.galleryfinal.model.PhotoInfo> items;

  /**
   * Upper bound on photos before the add cell disappears.
   */
  private int maxCount = 9;

  /**
   * Index of the add cell, or -1 when none is shown.
   */
  private int addPosition = -1;

  private View.OnClickListener addClickListener = null;

  private View.OnClickListener itemClickListener = null;

  private View.OnClickListener deleteClickListener = null;

  /**
   * Cell width in pixels, written by DynamicPicLayoutManager.onMeasure.
   */
  private int itemSize = 0;

  /**
   * Only the three-listener constructor is accessible from outside.
   */
  private EditDynamicPicAdapter() {
  }

  public EditDynamicPicAdapter(View.OnClickListener addListener, View.OnClickListener itemListener,
      View.OnClickListener deleteListener) {
    this.addClickListener = addListener;
    this.itemClickListener = itemListener;
    this.deleteClickListener = deleteListener;
  }

  public void setMaxCount(int max) {
    this.maxCount = max;
  }

  public void setData(List<tv.galleryfinal.model.PhotoInfo> infoList) {
    this.items = infoList;
    notifyDataSetChanged();
  }

  @Override public int getItemCount() {
    int count = items == null ? 0 : items.size();
    // Reserve one extra slot for the "add" button while there is room for more pictures
    if (count < maxCount && count > 0) {
      addPosition = count;
      count += 1;
    } else {
      addPosition = -1;
    }
    return count;
  }

  @Override public int getItemViewType(int position) {
    if (position == addPosition) {
      return TYPE_ADD;
    } else {
      return TYPE_PIC;
    }
  }

  private String toFileUri(String filename) {
    return "file://" + filename;
  }

  public PicViewHolder newViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.csrec_edit_dynamic_pic_item, parent, false);
    PicViewHolder picViewHolder = new PicViewHolder(itemView);
    picViewHolder.viewType = viewType;
    return picViewHolder;
  }

  @Override public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(PicViewHolder holder, int position) {
    bindPicture(holder, position);
  }

  /**
   * Relies on getItemCount having run, so a TYPE_PIC position is always inside items.
   */
  public void bindPicture(PicViewHolder holder, int position) {
    if (holder.viewType == TYPE_PIC) {
      FrescoThumbnailView thumbnail = holder.thumbnail;
      // Listeners read this tag to find the tapped photo; the add cell gets no tag.
      thumbnail.setTag(position);
      tv.galleryfinal.model.PhotoInfo data = items.get(position);
      // With no context, the thumbnail is tagged but nothing loads, and the listeners and delete
      // state stay as they were.
      if (AccountManager.getInstance().getContext() != null) {
        thumbnail.loadImage(toFileUri(data.getPhotoPath()), 0, 150, 150);
        thumbnail.setOnClickListener(itemClickListener);

        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(deleteClickListener);
      }
    } else if (holder.viewType == TYPE_ADD) {
      holder.thumbnail.loadResource(R.drawable.csrec_bg_add_pic_select);
      holder.thumbnail.setOnClickListener(addClickListener);
      holder.deleteButton.setVisibility(View.GONE);
    }
  }

  static class PicViewHolder extends RecyclerView.ViewHolder {
    private int viewType;

    private FrescoThumbnailView thumbnail;

    private ImageView deleteButton;

    public PicViewHolder(View itemView) {
      super(itemView);
      thumbnail = (FrescoThumbnailView)itemView.findViewById(R.id.csrec_iv_icon);
      deleteButton = (ImageView)itemView.findViewById(R.id.csrec_im_delete);
    }
  }

  /**
   * Inner rather than static, so it can write its adapter's itemSize.
   */
  public class DynamicPicLayoutManager extends GridLayoutManager {
    public DynamicPicLayoutManager(Context context, int spanCount) {
      super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
        int heightSpec) {
      // The parent's height spec is replaced. Example: width 900, span 3 and 7 items give 3 rows
      // of 300, so the height is exactly 900.
      int width = View.MeasureSpec.getSize(widthSpec);
      int count = getSpanCount();
      int number = state.getItemCount();
      int row = number / count;
      if (number % count != 0) {
        row += 1;
      }
      int iconWidth = width / count;
      itemSize = iconWidth;

      heightSpec = View.MeasureSpec.makeMeasureSpec(iconWidth * row, View.MeasureSpec.EXACTLY);

      super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    /**
     * The full height is laid out at once, so the grid never scrolls by itself.
     */
    @Override public boolean canScrollVertically() {
      return false;
    }
  }
}
