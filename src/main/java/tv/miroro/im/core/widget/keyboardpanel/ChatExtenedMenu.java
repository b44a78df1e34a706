/*
 * Shows a grid of tappable icon-and-label entries for the chat's extended panel. The constructor
 * reads the column count and spacings from XML attributes, defaulting to 4 columns and a spacing
 * of one thirteenth of the screen width. It then attaches a MenuAdapter that holds the same list
 * instance registerMenu appends to, so each registration appears after notifyDataSetChanged. Each
 * cell is a MenuView whose click passes the entry's id to that entry's listener.
 */
package tv.miroro.im.core.widget.keyboardpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.zues.utils.AppUtils;

public class ChatExtenedMenu extends GridView {
  private MenuAdapter menuAdapter;
  private int columnCount;
  private int horizontalSpacing;
  private int verticalSpacing;
  private Context context;
  /**
   * This list is shared by reference with menuAdapter; registerMenu adds to it, and the adapter
   * reads it directly.
   */
  private List<MenuModel> menuModels = new ArrayList<>();

  public ChatExtenedMenu(Context context) {
    this(context, null);
  }

  public ChatExtenedMenu(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ChatExtenedMenu(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;

    // The default spacing uses integer division; a 1080 px wide screen gives 83 px. It is used for
    // both directions unless the attributes override it.
    horizontalSpacing = AppUtils.getScreenSize(context).x / 13;
    verticalSpacing = horizontalSpacing;

    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatExtenedMenu);
    columnCount = ta.getInteger(R.styleable.ChatExtenedMenu_menu_nums, 4);
    horizontalSpacing = ta.getDimensionPixelSize(R.styleable.ChatExtenedMenu_horizontal_space, horizontalSpacing);
    verticalSpacing = ta.getDimensionPixelSize(R.styleable.ChatExtenedMenu_vertical_space, verticalSpacing);
    ta.recycle();

    setNumColumns(columnCount);
    setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    setGravity(Gravity.CENTER_VERTICAL);
    setVerticalSpacing(verticalSpacing);
    setHorizontalSpacing(horizontalSpacing);
    // Fixed 30 dp left and right padding with zero top and bottom; it is set after super, so it
    // replaces any padding from XML.
    setPadding(AppUtils.dpToPx(this.context, 30.0F), 0, AppUtils.dpToPx(this.context, 30.0F), 0);

    menuAdapter = new MenuAdapter(menuModels, this.context);
    setAdapter(menuAdapter);
  }

  /**
   * Entries appear in the order they are registered. Ids are not checked, so two entries with the
   * same id both show, and both report that id.
   */
  public void registerMenu(int id, int iconRes, String text, MenuClickListener menuClickListener) {
    MenuModel menuModel = new MenuModel();
    menuModel.id = id;
    menuModel.iconRes = iconRes;
    menuModel.text = text;
    menuModel.listener = menuClickListener;
    menuModels.add(menuModel);
    menuAdapter.notifyDataSetChanged();
  }

  public static class MenuModel {
    public int id;
    @DrawableRes
    public int iconRes;
    public String text;
    public MenuClickListener listener;
  }

  public static class MenuAdapter extends BaseAdapter {
    private List<MenuModel> menuModels;
    private Context context;

    public MenuAdapter(List<MenuModel> menuModels, Context context) {
      this.context = context;
      this.menuModels = menuModels;
    }

    @Override
    public int getCount() {
      return menuModels == null ? 0 : menuModels.size();
    }

    @Override
    public Object getItem(int position) {
      return menuModels.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // A given convertView is reused. The cast holds because this getView only ever produces
      // MenuView cells.
      MenuView menuView = convertView == null ? new MenuView(context) : (MenuView) convertView;
      final MenuModel model = menuModels.get(position);
      menuView.setImage(model.iconRes).setText(model.text);
      // A new listener is set on every call, replacing the one from the cell's earlier position,
      // so a recycled cell reports the current model's id.
      menuView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // An entry registered with a null listener is still drawn, but taps on it do nothing.
          if (model.listener != null) {
            model.listener.onMenuClick(model.id, v);
          }
        }
      });
      // When convertView is non-null it is the same object as menuView, so either branch returns
      // the cell just filled.
      return convertView == null ? menuView : convertView;
    }
  }

  public static class MenuView extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;

    public MenuView(Context context) {
      this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
      super(context, attrs);

      // With attachToRoot true, the item layout becomes children of this LinearLayout, which the
      // findViewById calls below rely on.
      LayoutInflater.from(context).inflate(R.layout.im_chat_extended_item, this, true);

      iconView = (ImageView) findViewById(R.id.iv_extended_item_image);
      nameView = (TextView) findViewById(R.id.tv_extended_item_name);
    }

    /**
     * Both setters return this so getView can chain them.
     */
    public MenuView setImage(@DrawableRes int resId) {
      iconView.setImageResource(resId);
      return this;
    }

    public MenuView setText(String text) {
      nameView.setText(text);
      return this;
    }
  }

  public interface MenuClickListener {
    void onMenuClick(int id, View view);
  }

}
