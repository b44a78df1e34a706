/*
 * Lists the videos that UploadService is uploading and keeps the list in step with the service.
 * onAttach binds to the service. When it connects, the fragment copies the service's task map into
 * two parallel lists, one of identities and one of VideoInfo, and registers itself as the
 * service's UploadListener. Each listener callback finds a row by identity, edits or removes it,
 * and notifies the adapter. Tapping a row opens a dialog chosen by its upload status, and the
 * dialog calls back into the service to pause, resume or delete. The hosting activity, when it
 * implements VideoManagerCallback, is told whether to show the empty state.
 */
package tv.miroro.record.ui.videomanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.UploadService;
import tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider.DividerBuilder;
import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.MiroroItemsDialog;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class NoPubVideoFragment extends Fragment implements UploadService.UploadListener {
    private final String TAG = "NoPubVideoFragment";
    private RecyclerView recyclerView = null;
    private VideoAdapter adapter = null;
    /**
     * Parallel to uploadIds: index i in both lists always refers to the same upload task, and
     * every add or remove touches both.
     */
    private List<VideoInfo> videoList = null;
    /**
     * Task identities from the service; indexOf on this list is how every listener callback finds
     * its row.
     */
    private List<String> uploadIds = null;
    private UploadService uploadService = null;
    private ServiceConnection serviceConnection = null;
    private LinearLayoutManager layoutManager = null;
    private VideoManagerCallback callback;

    public NoPubVideoFragment() {
    }

    public static NoPubVideoFragment newInstance() {
        NoPubVideoFragment fragment = new NoPubVideoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        LogUtils.debug(TAG, "onCreate");
        videoList = new LinkedList<>();
        uploadIds = new LinkedList<>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is optional; without it refreshEmptyState does nothing.
        if (activity instanceof VideoManagerCallback) {
            callback = (VideoManagerCallback) activity;
        }
        Intent intent = new Intent(activity, UploadService.class);
        // Each connection replaces both lists with a fresh copy of the service's map, so
        // reconnecting does not create duplicate rows.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                uploadService = null;
                LogUtils.debug(TAG, "onServiceDisconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                uploadService = ((UploadService.UploadBinder) service).getService();
                uploadService.setListener(NoPubVideoFragment.this);
                ArrayMap<String, VideoInfo> map = uploadService.getVideoInfos();
                uploadIds.clear();
                videoList.clear();
                int size = map.size();
                for (int i = 0; i < size; ++i) {
                    uploadIds.add(map.keyAt(i));
                    videoList.add(map.valueAt(i));
                }
                // Both lists are reversed together so their indexes stay aligned; rows from
                // onTaskAdded are appended at the end instead.
                Collections.reverse(uploadIds);
                Collections.reverse(videoList);
                // The service can connect before onViewCreated has built the adapter; in that case
                // the filled lists are read later when the adapter is created.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // notifyDataSetChanged does not reach adapterObserver, which only handles
                    // inserts and removals, so the empty state is refreshed here directly.
                    if (getUserVisibleHint()) {
                        refreshEmptyState();
                    }
                }
                LogUtils.debug(TAG, "onServiceConnected");
            }
        };
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared only when a service is connected; the binding made in onAttach
        // is always released.
        if (uploadService != null) {
            uploadService.setListener(null);
        }
        getActivity().unbindService(serviceConnection);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.csrec_no_publish_video_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.csrec_video_info_list);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
        // With no item animator, the frequent notifyItemChanged calls from progress updates rebind
        // rows in place instead of animating them.
        recyclerView.setItemAnimator(null);
        int padding = getResources().getDimensionPixelOffset(R.dimen.csrec_w_2);
        RecyclerView.ItemDecoration decoration = new DividerBuilder(getActivity())
                .colorResId(R.color.csrec_division_bg_title)
                .build();
        recyclerView.addItemDecoration(decoration);
        // Paired with the unregister call in onDestroyView, so each new view registers on its own
        // new adapter.
        adapter.registerAdapterDataObserver(adapterObserver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes the visible one, the host's empty or loading state is brought up
        // to date.
        if (isVisibleToUser) {
            refreshEmptyState();
        }
    }

    /**
     * A list with items hides the host's loading view; a missing adapter or an empty list shows
     * the empty view.
     */
    public void refreshEmptyState() {
        if (callback != null) {
            if (adapter != null && adapter.getItemCount() > 0) {
                callback.hideLoading();
            } else {
                callback.showEmpty();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.unregisterAdapterDataObserver(adapterObserver);
    }

    /**
     * Only insertions and removals change whether the list is empty, so item changes are not
     * observed; the state is refreshed only while this page is visible.
     */
    RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            if (getUserVisibleHint()) {
                refreshEmptyState();
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            if (getUserVisibleHint()) {
                refreshEmptyState();
            }
        }
    };


    @Override
    public void onTaskAdded(String identity, VideoInfo videoInfo) {
        LogUtils.debug(TAG, "onInsertVideo = " + videoInfo);
        uploadIds.add(identity);
        videoList.add(videoInfo);
        int size = uploadIds.size();
        adapter.notifyItemInserted(size - 1);
    }

    @Override
    public void onTaskRemoved(String identity) {
        LogUtils.debug(TAG, "onDeleteVideo = " + identity);
        // indexOf returns -1 for an identity that is not in the list, so unknown tasks are
        // ignored; with duplicate identities only the first match is affected.
        int index = uploadIds.indexOf(identity);
        if (index >= 0) {
            uploadIds.remove(index);
            videoList.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    @Override
    public void onTaskPaused(String identity) {
        LogUtils.debug(TAG, "onPauseVideo = " + identity);
        int index = uploadIds.indexOf(identity);
        if (index >= 0) {
            // Status 1 is the value bindHolder shows with the paused icon and text.
            videoList.get(index).uploadStatus = 1;
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onTaskResumed(String identity) {
        LogUtils.debug(TAG, "onContinueUploadVideo = " + identity);
        int index = uploadIds.indexOf(identity);
        if (index >= 0) {
            // Status 4 is the value bindHolder shows as uploading, with the size and progress bar
            // visible.
            videoList.get(index).uploadStatus = 4;
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onTaskProgress(String identity, double percent) {
        LogUtils.debug(TAG, "onUploadProgress = " + identity + ", percent=" + percent);
        int index = uploadIds.indexOf(identity);
        if (index >= 0) {
            VideoInfo videoInfo = videoList.get(index);
            // The fraction is scaled to a whole percent and truncated, so 0.457 becomes 45; any
            // progress report also marks the row as uploading.
            videoInfo.uploadProcess = (int) (percent * 100);
            videoInfo.uploadStatus = 4;
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onTaskFinished(String identity) {
        LogUtils.debug(TAG, "onUploadFinished = " + identity);
        int index = uploadIds.indexOf(identity);
        if (index >= 0) {
            uploadIds.remove(index);
            videoList.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    @Override
    public void onTaskFailed(String identity) {
        LogUtils.debug(TAG, "onUploadFailure = " + identity);
        int index = uploadIds.indexOf(identity);
        if (index >= 0) {
            // Status 2 is the value bindHolder shows as failed, with the progress bar hidden.
            videoList.get(index).uploadStatus = 2;
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Sets the status icon and text of a row and shows or hides its progress bar;
     * isProgressDisAppear true hides the bar.
     */
    private void updateItemStatus(VideoViewHolder holder, int icon, int text, boolean isProgressDisAppear) {
        Resources resources = getResources();
        Drawable dr = resources.getDrawable(icon);
        int w_h = resources.getDimensionPixelSize(R.dimen.csrec_upload_status_icon_w_h);
        // setCompoundDrawables draws nothing without bounds, so the icon is given a square size
        // from resources first.
        dr.setBounds(0, 0, w_h, w_h);
        holder.statusView.setCompoundDrawables(dr, null, null, null);
        int padding = resources.getDimensionPixelSize(R.dimen.csrec_upload_status_icon_padding);
        holder.statusView.setCompoundDrawablePadding(padding);
        holder.statusView.setText(getString(text));
        if (isProgressDisAppear) {
            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView thumbnail = null;
        TextView titleView = null;
        TextView statusView = null;
        TextView sizeView = null;
        ProgressBar progressBar = null;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.csrec_video_title);
            statusView = (TextView) itemView.findViewById(R.id.csrec_video_status_info);
            sizeView = (TextView) itemView.findViewById(R.id.csrec_video_size);
            progressBar = (ProgressBar) itemView.findViewById(R.id.csrec_upload_progress);
            thumbnail = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_video_thumbnail);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the VideoInfo that bindHolder stored on this row view, so it
                    // always matches the row's current binding.
                    VideoInfo videoInfo = (VideoInfo) v.getTag();
                    // Without a network connection no dialog opens, only a toast.
                    if (!ToastUtils.isNetworkAvailable((Context) getActivity())) {
                        ToastUtils.showToast(getActivity(), getString(R.string.csrec_check_network_status));
                        return;
                    }
                    // Paused or failed rows offer resume or delete, uploading rows offer pause,
                    // and waiting rows offer delete; any other status does nothing.
                    if (videoInfo.uploadStatus == 1 || videoInfo.uploadStatus == 2) {
                        showDeleteDialog(videoInfo);
                    } else if (videoInfo.uploadStatus == 4) {
                        showPauseDialog(videoInfo);
                    } else if (videoInfo.uploadStatus == 0) {
                        showDeleteUploadDialog(videoInfo);
                    }
                }
            });
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter {

        /**
         * One shared paint, a 0.5dp line in the divider color; getDividerPaint returns it for
         * every position.
         */
        Paint dividerPaint = new Paint();

        public VideoAdapter() {
            dividerPaint.setAntiAlias(true);
            dividerPaint.setColor(getResources().getColor(R.color.csrec_division_bg_title));
            float dividerHeightOrWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics());
            dividerPaint.setStrokeWidth(dividerHeightOrWidth);
        }

        public Paint getDividerPaint(int position, RecyclerView parent) {
            return dividerPaint;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((VideoViewHolder) holder, position);
        }

        public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.csrec_no_publish_video_item, parent, false));
        }

        public void bindHolder(VideoViewHolder holder, int position) {
            VideoInfo videoInfo = videoList.get(position);
            if (videoInfo != null) {
                holder.titleView.setText(videoInfo.title);
                holder.sizeView.setText(ToastUtils.formatFileSize(videoInfo.fileSize));
                holder.thumbnail.setImageResource(R.drawable.csrec_record_video_info_defaul_icon);
                // When the VideoInfo has no thumbnail path, the URI of the video file itself is
                // loaded instead, at 250 by 250.
                String fileUri = "file://" + videoInfo.thumbnail;
                if (TextUtils.isEmpty(videoInfo.thumbnail)) {
                    fileUri = Uri.fromFile(new File(videoInfo.filePath)).toString();
                }
                holder.thumbnail.loadImage(fileUri, 0, 250, 250);
            }
            // Because row views are recycled, each status branch sets the size and progress
            // visibility explicitly instead of relying on the previous binding.
            if (videoInfo.uploadStatus == 4) {
                if (holder.progressBar.getVisibility() == View.GONE) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                if (holder.sizeView.getVisibility() == View.GONE) {
                    holder.sizeView.setVisibility(View.VISIBLE);
                }
                holder.sizeView.setText(ToastUtils.formatFileSize(videoInfo.fileSize));
                updateItemStatus(holder, R.drawable.csrec_uploading_icon, R.string.csrec_uploading, false);
            } else if (videoInfo.uploadStatus == 0) {
                holder.sizeView.setVisibility(View.GONE);
                updateItemStatus(holder, R.drawable.csrec_waiting_upload_icon, R.string.csrec_waiting_upload, false);
            } else if (videoInfo.uploadStatus == 2) {
                updateItemStatus(holder, R.drawable.csrec_upload_failed_icon, R.string.csrec_upload_failed, true);
                holder.sizeView.setVisibility(View.GONE);
            } else if (videoInfo.uploadStatus == 1) {
                updateItemStatus(holder, R.drawable.csrec_pasue_upload_icon, R.string.csrec_upload_paused, false);
                holder.sizeView.setVisibility(View.GONE);
            }
            // The progress value is applied whatever the status, using the percent stored by
            // onTaskProgress.
            holder.progressBar.setProgress(videoInfo.uploadProcess);
            holder.itemView.setTag(videoInfo);
        }

        @Override
        public int getItemCount() {
            // The row count comes from uploadIds, which depends on it staying the same length as
            // videoList.
            return uploadIds == null ? 0 : uploadIds.size();
        }
    }

    //暂停
    private void showPauseDialog(final VideoInfo videoInfo) {
        final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(getString(R.string.csrec_click_incorrect_str),
                getString(R.string.csrec_pause), getString(R.string.csrec_confirm_pause_current_upload));
        dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive() {
                // The list is not changed here; the row only updates when the service reports back
                // through a listener callback.
                uploadService.pauseUpload(videoInfo.key);
                dialog.dismissAllowingStateLoss();
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        dialog.show(fragmentManager, "");
    }

    //重新继续
    private void showDeleteDialog(final VideoInfo videoInfo) {
        final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(getString(R.string.csrec_delete_str),
                getString(R.string.csrec_goon), getString(R.string.csrec_upload_again_tip));
        dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
            @Override
            public void onNegative() {
                MiroroItemsDialog itemsDialog = new MiroroItemsDialog();
                itemsDialog.setItems(getResources().getTextArray(R.array.csrec_arr_delete_video), new MiroroItemsDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Item 0 deletes the task and the local file, item 1 deletes only the
                        // task, and any later item does nothing.
                        if (position < 2) {
                            boolean deleteVideo = position == 0;
                            deleteLocalVideo(videoInfo, deleteVideo);
                        }
                    }
                });
                FragmentManager fragmentManager = getFragmentManager();
                itemsDialog.show(fragmentManager, "delete");
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive() {
                // Resuming only asks the service; the row turns to uploading when onTaskResumed or
                // onTaskProgress arrives.
                uploadService.resumeUpload(videoInfo.key);
                dialog.dismissAllowingStateLoss();
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        dialog.show(fragmentManager, "");
    }

    //删除
    private void showDeleteUploadDialog(final VideoInfo videoInfo) {
        final MiroRoDialog dialog = MiroRoDialog.newInstanceWithTexts(getString(R.string.csrec_click_incorrect_str),
                getString(R.string.csrec_confirm), getString(R.string.csrec_delete_upload_tip));
        dialog.setButtonListener(new MiroRoDialog.ButtonListener() {
            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive() {
                // Confirming leads to the same delete-options menu as the resume dialog.
                final MiroroItemsDialog itemsDialog = new MiroroItemsDialog();
                itemsDialog.setItems(getResources().getTextArray(R.array.csrec_arr_delete_video), new MiroroItemsDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position < 2) {
                            boolean deleteVideo = position == 0;
                            deleteLocalVideo(videoInfo, deleteVideo);
                        }
                    }
                });
                FragmentManager fragmentManager = getFragmentManager();
                itemsDialog.show(fragmentManager, "delete");
                dialog.dismissAllowingStateLoss();
            }
        });

        FragmentManager fragmentManager = getFragmentManager();
        dialog.show(fragmentManager, "");
    }

    private void deleteLocalVideo(VideoInfo videoInfo, boolean deleteLocal) {
        // The VideoInfo is matched by id against the rows currently attached to the RecyclerView,
        // using each row's tag.
        int count = recyclerView.getChildCount();
        VideoInfo data = null;
        for (int i = 0; i < count; ++i) {
            View view = recyclerView.getChildAt(i);
            data = (VideoInfo) view.getTag();
            if (videoInfo.id == data.id) {
                // The service is told to drop the task, and the file is deleted only when asked
                // for and when it still exists; the row leaves the list when the service reports
                // onTaskRemoved.
                uploadService.deleteUpload(data.key);
                File file = new File(videoInfo.filePath);
                if (deleteLocal) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
