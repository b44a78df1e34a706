package com.jalvebex.miroro.view.fragment.messagecenter;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.bean.MessageCenterBean;

import java.util.ArrayList;

import tv.miroro.widget.res.Res;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.Resize;

public class MessageCenterAdapter extends RecyclerAdapter<MessageCenterBean> {
    public MessageCenterAdapter(int layoutId, OnItemClickListener listener) {
        super(new ArrayList<MessageCenterBean>(), layoutId, listener);
    }

    @Override
    public void bindItem(ViewHolder holder, MessageCenterBean bean) {
        holder.setText(R.id.tv_name,bean.title);
        holder.setImage(R.id.iv, bean.icon, Res.getDefaultPlaceholder(), Resize.icon.size, Resize.icon.size);
        if (bean.unreadCount==0){
            holder.setVisible(false,R.id.tv_count_single);
            holder.setVisible(false,R.id.tv_count_multi);
            holder.setVisible(true,R.id.iv_arrow);
        }else if (bean.unreadCount<=9){
            holder.setVisible(true,R.id.tv_count_single);
            holder.setVisible(false,R.id.tv_count_multi);
            holder.setVisible(false,R.id.iv_arrow);
            holder.setText(R.id.tv_count_single,String.valueOf(bean.unreadCount));
        }else  if (bean.unreadCount<=99){
            holder.setVisible(false,R.id.tv_count_single);
            holder.setVisible(true,R.id.tv_count_multi);
            holder.setVisible(false,R.id.iv_arrow);
            holder.setText(R.id.tv_count_multi,String.valueOf(bean.unreadCount));
        }else  {
            holder.setVisible(false,R.id.tv_count_single);
            holder.setVisible(true,R.id.tv_count_multi);
            holder.setVisible(false,R.id.iv_arrow);
            holder.setText(R.id.tv_count_multi,"99+");
        }
    }
}
