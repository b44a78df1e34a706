/*
 * List fragment that inflates its own layout and shows load status on its own LoadStatusView,
 * without touching the host activity's contentMode.
 */
package tv.miroro.record.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.miroro.record.common.R;
import tv.miroro.record.common.widget.LoadStatusView;

public class BasePtrLmLoadFragment<T> extends BasePtrLmFragment<T> {

    protected LoadStatusView statusView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_fragment_ptr_lm_load, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusView = (LoadStatusView) view.findViewById(R.id.view_load_status);
    }

    @Override
    public void setLoadStatus(int mode) {
        // statusView is set in onViewCreated, so initList and loadData must not run before it.
        // Because super is not called, getContentMode keeps returning the host's unchanged value.
        statusView.showStatus(mode);
    }
}
