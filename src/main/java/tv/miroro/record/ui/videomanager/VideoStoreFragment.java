/*
 * Lists locally stored videos in a vertical RecyclerView whose adapter reads the same videos list
 * the fragment edits, so each change is paired with a notify call. A VideoStorePresenter fills the
 * list through setVideos: once the view exists, and again on refresh. Empty or non-empty state is
 * reported to the host activity's overlay via VideoManagerCallback when data arrives and when the
 * page becomes visible. Tapping a row opens the editor, while the modify button offers edit or
 * delete. An editor result deletes the edited entry by id and appends the returned video.
 */
package tv.miroro.record.ui.videomanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.common.base.BaseFragment;
import tv.miroro.record.common.presenter.ListPresenter;
import tv.miroro.record.common.utils.CollectionUtils;
import tv.miroro.record.customview.dialog.AlertDialogBuilder;
import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.ui.localrecord.VideoEditActivity;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class VideoStoreFragment extends BaseFragment implements OnItemClickListener
{
    private       RecyclerView    recyclerView;
    private RecyclerAdapter adapter;

    /**
     * Vertical, non-reversed list layout.
     */
    private final int orientation = LinearLayoutManager.VERTICAL;
    private VideoManagerCallback listener;

    /**
     * Kept beside the base class's copy so that load and delete calls reach the concrete presenter
     * type.
     */
    private VideoStorePresenter presenter = null;

    /**
     * Backing list shared with the adapter; it is never replaced, only cleared and refilled, so
     * the adapter's reference stays valid.
     */
    private List<VideoInfo> videos = new ArrayList<>();

    public static VideoStoreFragment newInstance()
    {
        Bundle args = new Bundle();
        VideoStoreFragment fragment = new VideoStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.csrec_layout_video_manager_store, container, false);
    }

    @Override
    protected ListPresenter createPresenter()
    {
        presenter = new VideoStorePresenter(this);
        return presenter;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), orientation, false));
        // The adapter receives this fragment as its item-click listener, so row taps and
        // registered child clicks arrive in onItemClick.
        adapter = new RecyclerAdapter<VideoInfo>(videos, R.layout.csrec_item_video_manager_video_store, this)
        {
            @Override
            public void bindItem(ViewHolder holder, VideoInfo data)
            {
                File file = new File(data.filePath);
                FrescoThumbnailView imageView = (FrescoThumbnailView) holder.getView(R.id.csrec_video_thumbnail);
                String uri = "file://" + data.thumbnail;
                if (TextUtils.isEmpty(data.thumbnail))
                {
                    uri = Uri.fromFile(new File(data.filePath)).toString();
                }
                // The image is loaded only when the view has no tag or its tag equals this URI;
                // otherwise the previous image is left as it was.
                if (imageView.getTag() == null || imageView.getTag().equals(uri))
                {
                    holder.setImage(R.id.csrec_video_thumbnail, uri, 0, 0, 0);
                    imageView.loadImage(uri, 0, 250, 250);
                }

                holder.setText(R.id.csrec_video_title, file.getName());
                // Duration is stored in milliseconds and formatted in seconds, e.g. 65000 becomes
                // 65; the size comes from the file on disk and reads 0 if the file is missing.
                holder.setText(R.id.csrec_video_status_info, getString(R.string.csrec_video_file_info, ToastUtils.formatFileSize(file.length()), ToastUtils.formatDuration(data.duration / 1000L)));

                // Registers the modify button so its clicks also reach onItemClick, where the view
                // id tells them apart from a row tap.
                holder.addOnClickListener(R.id.btn_modify);
            }
        };
        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter exists, because setVideos notifies it.
        presenter.loadVideos();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The listener is set only if the host implements the callback; otherwise updateEmptyState
        // does nothing.
        if (activity instanceof VideoManagerCallback)
        {
            listener = (VideoManagerCallback) activity;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    /**
     * The pager calls this when the page becomes current, so the shared overlay reflects this
     * page's list and not another page's.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            updateEmptyState();
        }
    }

    public void updateEmptyState()
    {
        if (listener != null)
        {
            // A null adapter (view not yet created) counts as empty.
            if (adapter == null || adapter.getItemCount() <= 0)
            {
                listener.showEmpty();
            }
            else
            {
                listener.hideLoading();
            }
        }
    }

    @Override
    public void refresh()
    {
        super.refresh();
        if (presenter != null)
        {
            presenter.loadVideos();
        }
    }

    /**
     * Replaces the whole list; a null or empty list leaves it cleared, which shows the empty
     * overlay.
     */
    public void setVideos(List<VideoInfo> list)
    {
        videos.clear();
        if (!CollectionUtils.isEmpty(list))
        {
            videos.addAll(list);
        }
        adapter.notifyDataSetChanged();

        updateEmptyState();
    }

    private void editVideo(int position)
    {
        Intent intent = new Intent(getActivity(), VideoEditActivity.class);
        // The action string marks the store page as the caller; the video travels under the same
        // extra key the upload result uses.
        intent.setAction("com.jalvebex.miroro.lu.action.store_to_video_edit");
        intent.putExtra("com.jalvebex.miroro.lu.params.upload_video", videos.get(position));
        startActivityForResult(intent, 1);
    }

    private void confirmDelete(int position)
    {
        if (position >= 0)
        {
            // The entry is captured now, so confirming deletes this object even if positions shift
            // while the dialog is open.
            final VideoInfo videoInfo = videos.get(position);
            File file = new File(videoInfo.filePath);
            AlertDialogBuilder.create(getContext())
                    .setMessage(getString(R.string.csrec_delete_video_store_tip, file.getName()))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            presenter.deleteVideo(videoInfo);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Linear scan returning the first entry whose id matches, or null if none does.
     */
    private VideoInfo findVideoById(long videoId)
    {
        if (videos != null)
        {
            for (int i = 0; i < videos.size(); i++)
            {
                VideoInfo videoInfo = videos.get(i);
                if (videoInfo.id == videoId)
                {
                    return videoInfo;
                }
            }
            return null;
        }
        return null;
    }

    public void removeVideo(VideoInfo videoInfo)
    {
        if (videoInfo != null)
        {
            // indexOf matches by equals; a video that is not in the list is ignored.
            int indexOf = videos.indexOf(videoInfo);
            if (indexOf >= 0)
            {
                videos.remove(indexOf);
                // A single-item notify keeps the other rows bound and lets the removal animate.
                adapter.notifyItemRemoved(indexOf);
            }
        }
    }

    @Override
    public void onItemClick(View view, final int position)
    {
        if (view.getId() == R.id.btn_modify)
        {
            AlertDialog.Builder builder = AlertDialogBuilder.create(getContext())
                    .setItems(R.array.csrec_video_store_modify, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Menu entry 0 edits; any other entry asks to delete.
                            if (which == 0)
                            {
                                editVideo(position);
                            }
                            else
                            {
                                confirmDelete(position);
                            }

                        }
                    });
            builder.show();
        }
        else
        {
            editVideo(position);
        }
    }

    public void addVideo(VideoInfo videoInfo)
    {
        if (videoInfo != null)
        {
            videos.add(videoInfo);
            // The new row's index is the last one, e.g. a list of 3 grows to 4 and position 3 is
            // inserted.
            adapter.notifyItemInserted(videos.size() - 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1
                && data != null)
        {
            // -1 means the editor returned no id, so nothing is deleted, but the returned video is
            // still appended.
            long id = data.getLongExtra("_id", -1L);
            if (id >= 0)
            {
                VideoInfo videoInfo = findVideoById(id);
                if (videoInfo != null)
                {
                    presenter.deleteVideo(videoInfo);
                }
            }
            // addVideo ignores a missing extra, so a result without a video only performs the
            // deletion.
            addVideo((VideoInfo) data.getSerializableExtra("com.jalvebex.miroro.lu.params.upload_video"));
        }
    }
}
