/*
 * Shows the user's gallery of up to four avatars in a grid and lets them add, replace or delete
 * one. A single placeholder item stands for the add cell and sits at the end of the list while
 * there are fewer than four real avatars. Tapping a cell opens a dialog. A chosen picture is
 * uploaded from the cropped file on disk, and the returned URL is then sent as an add or replace
 * request, depending on pendingAction. Delete goes straight to the server. Each response to these
 * requests carries the full new list, which replaces the local one. On finish the list, without
 * the placeholder, is posted on the event bus.
 */
package com.jalvebex.miroro.view.activity;

import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.ImageInfo;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.uploadmanager.FileUploadTask;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.ui.dialog.ChooseAvatarDialog;
import com.jalvebex.miroro.ui.dialog.ManageAvatarDialog;
import com.jalvebex.miroro.widget.KasGridView;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvatarGalleryActivity extends BaseActivity {

    private KasGridView gridView;
    private CommonAdapter<ImageInfo> adapter;
    private RelativeLayout.LayoutParams itemLayoutParams;

    /**
     * Position of the last tapped cell. Replace and delete read the avatar id at this position, so
     * a click must set it before either runs.
     */
    private int selectedPosition = -1;
    // 1 = add, 2 = replace, 3 = delete
    private int pendingAction = -1;
    // Placeholder item shown while fewer than four avatars exist; tapping it adds a new one
    private final ImageInfo addItem = new ImageInfo();
    private ArrayList<ImageInfo> avatars = new ArrayList<>();
    private ManageAvatarDialog manageDialog, replaceDialog;
    private ChooseAvatarDialog chooseDialog;

    /**
     * Shared by the add, replace and delete requests, since all three are answered with the full
     * avatar list.
     */
    private MyHttpHandler httpHandler;

    @Override
    public void initView() {
        setContentView(R.layout.activity_avatar_gallery);
        gridView = (KasGridView) findViewById(R.id.gv_avatar_gallery);
    }

    @Override
    public void initData() {
        @SuppressWarnings("unchecked")
        List<ImageInfo> list = (List<ImageInfo>) getIntent().getSerializableExtra("avatarlist");
        if (!KasUtil.isEmpty(list)) {
            avatars.clear();
            avatars.addAll(list);
        }

        Resources resources = getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.avatar_gv_margin);
        int spaceing = resources.getDimensionPixelSize(R.dimen.avatar_gv_spaceing);
        // Side of each square cell: half of the screen width left after both margins and one
        // spacing gap. For example, a 1080 px screen with 30 px margins and 20 px spacing gives
        // (1080 - 60 - 20) / 2 = 500 px.
        int size = (KasUtil.getScreenSize(context).x - margin * 2 - spaceing) / 2;
        itemLayoutParams = new RelativeLayout.LayoutParams(size, size);

        // Four is the cap on real avatars. Once it is reached, no add cell is appended.
        if (avatars.size() < 4) {
            avatars.add(addItem);
        }
        adapter = new CommonAdapter<ImageInfo>(context, avatars, R.layout.item_avatar_gallery) {
            @Override
            public void convert(ViewHolder helper, ImageInfo item) {
                FrescoThumbnailView avatarView = (FrescoThumbnailView) helper.getView(R.id.iv_avatar);
                ImageView addView = (ImageView) helper.getView(R.id.iv_add);
                avatarView.setLayoutParams(itemLayoutParams);
                // Compared by identity, so only the one addItem instance shows the plus icon, even
                // if another ImageInfo had equal fields. Clearing the resource and loading empty
                // paths replaces whatever a reused cell showed before.
                if (item == addItem) {
                    addView.setVisibility(View.VISIBLE);
                    avatarView.setImageResource(0);
                    avatarView.loadImage("", "", R.color.avatar_gallery_border);
                } else {
                    addView.setVisibility(View.GONE);
                    // The view gets both the full avatar URL and a thumbnail URL derived from it.
                    String path = KasUtil.getThumbnailUrl(item.avatar);
                    avatarView.loadImage(item.avatar, path, R.color.avatar_gallery_border);
                }
            }
        };
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                ImageInfo item = avatars.get(position);
                if (item == addItem) {
                    showChooseDialog();
                } else {
                    // A sole remaining avatar opens the type 2 dialog and any other count opens
                    // type 1. Both dialogs route delete and picture choice to the same handlers.
                    if (countAvatars() == 1) {
                        showManageDialog(2);
                    } else {
                        showManageDialog(1);
                    }
                }
            }
        });

        httpHandler = new MyHttpHandler() {
            @Override
            public void onStart() {
                if (!isFinishing()) {
                    showProgress(true);
                }
            }

            @Override
            public void onSuccess(String url, JSONObject response) {
                if (!isFinishing()) {
                    showProgress(false);
                    if (response == null) {
                        // A null body is treated as failure with code -1 and no message, which
                        // leads to the generic failure text.
                        onFailure(-1, null);
                    } else {
                        KasLog.debug(tag, response.toString());
                        int code = response.optInt("code", -1);
                        String msg = response.optString("message", "");
                        JSONArray array = response.optJSONArray("data");
                        // Only code 0 together with a data array counts as success. Any other
                        // code, or a missing array, goes to onFailure with the server code and
                        // message.
                        if (array != null && code == 0) {
                            List<ImageInfo> infos = new ArrayList<ImageInfo>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                // Entries that are not objects are skipped, and missing fields
                                // become empty strings.
                                if (obj != null) {
                                    ImageInfo info = new ImageInfo();
                                    info.uid = obj.optString("uid", "");
                                    info.id = obj.optString("id", "");
                                    info.avatar = obj.optString("avatar", "");
                                    infos.add(info);
                                }
                            }
                            avatars.clear();
                            avatars.addAll(infos);
                            // clear() also removed the placeholder, so it is appended again when
                            // fewer than four avatars came back.
                            if (avatars.size() < 4) {
                                avatars.add(addItem);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            onFailure(code, msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errInfo) {
                if (!isFinishing()) {
                    showProgress(false);
                    // A 401 sends the user to re-login and passes on the server text. Other codes
                    // show the server message or the generic failure text.
                    if (errCode == 401) {
                        KasUtil.relogin(context, errInfo);
                    } else {
                        if (KasUtil.isEmpty(errInfo)) {
                            errInfo = getString(R.string.update_userinfo_failed);
                        }
                        T.showText(context, errInfo);
                    }
                }
            }
        };
    }

    @Override
    public void finish() {
        // The placeholder is removed first so that listeners receive only real avatars. The posted
        // list is this activity's own list object.
        if (avatars.contains(addItem)) {
            avatars.remove(addItem);
        }
        BusProvider.post(new MessageEvent(2, avatars));
        super.finish();
    }

    /**
     * For example, three avatars plus the placeholder give a size of 4 and a count of 3. Four
     * avatars have no placeholder and count 4.
     */
    private int countAvatars() {
        if (avatars.contains(addItem)) {
            return avatars.size() - 1;
        } else {
            return avatars.size();
        }
    }

    private void showChooseDialog() {
        if (chooseDialog == null) {
            chooseDialog = new ChooseAvatarDialog();
        }
        // The listener is set again on every show. Picking an image marks the action as add before
        // the upload starts.
        chooseDialog.setOnSelectListener(new ChooseAvatarDialog.OnSelectListener() {
            @Override
            public void onImageSelected(Uri uri) {
                pendingAction = 1;
                uploadCroppedAvatar();
            }
        });
        chooseDialog.show(getSupportFragmentManager(), "choose");
    }

    private void showManageDialog(int type) {
        if (type == 2) {
            if (replaceDialog == null) {
                replaceDialog = ManageAvatarDialog.newInstance(2);
            }
            replaceDialog.setAvatarAction(new AvatarAction() {
                @Override
                public void onDelete() {
                    // Delete needs no upload and its request goes out at once. pendingAction
                    // becomes 3, so any upload success arriving afterwards reports failure rather
                    // than adding or replacing.
                    deleteAvatar();
                    pendingAction = 3;
                }

                @Override
                public void onPictureSelected(Uri uri) {
                    pendingAction = 2;
                    uploadCroppedAvatar();
                }
            });
            replaceDialog.show(getSupportFragmentManager(), "replace");
        } else if (type == 1) {
            if (manageDialog == null) {
                manageDialog = ManageAvatarDialog.newInstance(1);
            }
            manageDialog.setAvatarAction(new AvatarAction() {
                @Override
                public void onDelete() {
                    deleteAvatar();
                    pendingAction = 3;
                }

                @Override
                public void onPictureSelected(Uri uri) {
                    pendingAction = 2;
                    uploadCroppedAvatar();
                }
            });
            manageDialog.show(getSupportFragmentManager(), "manage");
        }
    }

    private void setAvatar(String url) {
        if (KasUtil.isNetworkAvailable()) {
            MyHttpMgr.getInstance().addGalleryAvatar(url, httpHandler);
        } else {
            T.show(context, R.string.s_no_available_network);
        }
    }

    private void replaceAvatar(String url) {
        if (KasUtil.isNetworkAvailable()) {
            // The id sent is that of the avatar at selectedPosition, which is the cell tapped
            // last.
            String id = avatars.get(selectedPosition).id;
            MyHttpMgr.getInstance().replaceGalleryAvatar(id, url, httpHandler);
        } else {
            T.show(context, R.string.s_no_available_network);
        }
    }

    private void deleteAvatar() {
        if (KasUtil.isNetworkAvailable()) {
            String id = avatars.get(selectedPosition).id;
            MyHttpMgr.getInstance().deleteGalleryAvatar(id, httpHandler);
        } else {
            T.show(context, R.string.s_no_available_network);
        }
    }

    private void uploadCroppedAvatar() {
        // The uri from the dialog is not read here. The upload always takes the file named
        // "cropped" in the account thumbnail directory, and that file must already exist.
        File file = new File(StoragePaths.accountThumbnailDir, "cropped");
        if (!file.exists()) {
            T.show(context, R.string.update_userinfo_failed);
        } else {
            String uid = null;
            // The upload proceeds only when user info is present. Without it, nothing is sent and
            // no message is shown.
            if (LoginManager.getInstance().getUserInfo() != null) {
                uid = "" + LoginManager.getInstance().getUserInfo().uid;
                if (uid != null) {
                    FileUploadTask task = new FileUploadTask();
                    MyHttpHandler handler = new MyHttpHandler() {
                        @Override
                        public void onStart() {
                            if (!isFinishing()) {
                                showProgress(true);
                            }
                        }

                        @Override
                        public void onSuccess(String url, JSONObject response) {
                            if (!isFinishing()) {
                                if (url != null) {
                                    final String uploadedUrl = url;
                                    // The follow-up request is issued on the main thread:
                                    // pendingAction 2 replaces, 1 adds, and any other value
                                    // reports failure.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pendingAction == 2) {
                                                replaceAvatar(uploadedUrl);
                                            } else if (pendingAction == 1) {
                                                setAvatar(uploadedUrl);
                                            } else {
                                                onUploadFailed();
                                            }
                                        }
                                    });
                                } else {
                                    // A success without a URL is treated the same as an upload
                                    // failure.
                                    onUploadFailed();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errInfo) {
                            if (!isFinishing()) {
                                onUploadFailed();
                            }
                        }
                    };
                    task.upload("2", uid, file, handler);
                }
            }
        }
    }

    /**
     * Hides the progress started by the upload handler's onStart; on the main thread, as the
     * uploader reports from its own.
     */
    private void onUploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                T.show(context, R.string.update_userinfo_failed);
            }
        });
    }

    /**
     * Callbacks the manage dialogs invoke, one for a picked picture and one for a delete request.
     */
    public interface AvatarAction {
        void onPictureSelected(Uri uri);
        void onDelete();
    }
}
