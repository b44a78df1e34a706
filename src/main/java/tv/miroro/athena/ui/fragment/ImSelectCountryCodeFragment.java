/*
 * Lets the user pick a country dialing code from a list. The presenter owns the countryCodes list,
 * and the adapter shows that same list; initData attaches the view and starts the load, and the
 * presenter calls refreshList once the list is filled. A tap posts the chosen area code on the
 * RxBus and closes the activity. onDestroyView detaches the presenter so late callbacks skip the
 * view.
 */
package tv.miroro.athena.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.miroro.athena.R;
import tv.miroro.athena.model.CountryCode;
import tv.miroro.athena.model.event.ImCountryCodeEvent;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;

public class ImSelectCountryCodeFragment extends IMBaseFragment {

    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private ImCountryCodePresenter presenter;


    public static ImSelectCountryCodeFragment newInstance() {
        return new ImSelectCountryCodeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate so it exists before createView, where the MyAdapter constructor reads
        // presenter.countryCodes.
        presenter = new ImCountryCodePresenter();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_select_country, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycle_view);
        LinearLayoutManager mgr = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mgr);
        recyclerView.setClipToPadding(false);
        adapter = new MyAdapter(R.layout.im_item_country_code, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the presenter's list, the same one the adapter draws from.
                CountryCode countryCode = presenter.countryCodes.get(position);
                if(countryCode != null){
                    ImCountryCodeEvent ev = new ImCountryCodeEvent();
                    ev.areaCode = countryCode.areaCode;
                    // Receivers get only the area code; the activity closes right after posting.
                    RxBusHelper.post(ev);
                    getActivity().finish();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    protected void initData() {
        // Attach before loading so the presenter's isViewAttached checks pass when results arrive.
        presenter.attachView(this);
        presenter.loadCountryCodes();
    }


    @Override
    public void onDestroyView() {
        // Detached before the view is torn down, so callbacks after this point leave the view
        // alone.
        presenter.detachView();
        super.onDestroyView();
    }

    public void refreshList(){
        // The null check covers a call made before createView has built the adapter.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    class MyAdapter extends RecyclerAdapter<CountryCode> {


        public MyAdapter(int itemLayoutId, OnItemClickListener onItemClickListener) {
            super(presenter.countryCodes, itemLayoutId, onItemClickListener);
        }

        @Override
        public void bindItem(ViewHolder holder, CountryCode countryCode) {
            if (countryCode != null) {
                holder.setText(R.id.tv_country, countryCode.country);
                // The "+" prefix shows the code in dialing form, so areaCode 44 reads "+44".
                holder.setText(R.id.tv_country_code, "+" + countryCode.areaCode);
            }
        }
    }


}
