package tv.miroro.record.ui.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The VIP tab of AdminManagerActivity. The app has no VIP list source and the add panel does
 * nothing on this tab, so the page stays empty.
 */
public class VipFragment extends Fragment {

  private int tabIndex;

  public static VipFragment newInstance(int tab) {
    VipFragment f = new VipFragment();
    f.tabIndex = tab;
    return f;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return new FrameLayout(inflater.getContext());
  }
}
