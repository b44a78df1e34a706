/*
 * Shows a bottom-anchored detail panel over a grey click-catching mask and hosts a fresh
 * history-news detail fragment inside it. showMenu must run first: it inflates and adds the mask
 * and menu views once, then replaces any earlier fragment with a new one in the panel's fragment
 * container. updateDetail then passes an id and time to that fragment and shows the menu. The host
 * context, mask, menu view and added flag are state shared with KasBaseMenuView.
 */
package com.jalvebex.miroro.widget.menu;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.player.ui.View_His_News_Detail;
import com.jalvebex.miroro.player.ui.View_His_News_Detail_;

public class HisNewsDetailMenuView extends KasBaseMenuView{
    private View_His_News_Detail detailFragment;
    public HisNewsDetailMenuView(Context context){
        super(context);
    }

    public HisNewsDetailMenuView(Context context,  AttributeSet attrs){
        super(context, attrs);
    }
    public HisNewsDetailMenuView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
   /**
    * When showMenu has not yet created a fragment, nothing is loaded, but the menu is still shown.
    */
   public void updateDetail(String id,String time) {
    if(detailFragment!=null)
    	detailFragment.loadDetail(id, time);
    super.show();
   }
   public void showMenu(Context context,int nHeight) {
       hostContext = context;
       if(maskView==null)
       	maskView = LayoutInflater.from(context).inflate(R.layout.pao_guide_view, null, false);
       if(menuView==null)
      	 menuView = LayoutInflater.from(context).inflate(R.layout.his_news_detail_menu_view,  null, false);
	   // The flag keeps repeated showMenu calls from adding the mask and menu a second time: the
	   // mask fills this view and the menu is nHeight tall, aligned to the bottom.
	   if(!viewsAdded){
			viewsAdded = true;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,nHeight);
	        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        maskView.setOnClickListener(HisNewsDetailMenuView.this);
	        maskView.setBackgroundColor(Color.argb(600, 150, 150, 150));
	        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        HisNewsDetailMenuView.this.setLayoutParams(params1);
	        addView(maskView,params1);
	        addView(menuView,params);
		}
     // Each showMenu discards the previous fragment, so every call starts with a fresh detail
     // fragment. The host context must be a FragmentActivity, or these casts throw.
     if(detailFragment!=null){
   	     ((FragmentActivity)hostContext).getSupportFragmentManager().beginTransaction().remove(detailFragment).commitAllowingStateLoss();
   	     detailFragment = null;
    }
     if (detailFragment==null){
        detailFragment = View_His_News_Detail_.builder().build();
    	FragmentTransaction ft = ((FragmentActivity)hostContext).getSupportFragmentManager().beginTransaction();
        ft.add(R.id.hisnewsdetail_fragment, detailFragment);
        ft.commitAllowingStateLoss();
     }
   }
}
