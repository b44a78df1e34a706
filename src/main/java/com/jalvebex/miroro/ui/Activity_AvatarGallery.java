/*
 * Screen listing a user's avatars in a two-column grid, where the user can add, replace or delete
 * one. The grid adapter shares the avatars list passed in as an extra; while there are fewer than
 * four real avatars, a placeholder item is appended to serve as the add tile. Add and replace
 * first upload the cropped file: a token request, a file upload, then a server call with the
 * returned key, picked by uploadState. Delete calls the server directly. Each server change
 * returns the full avatar list, which replaces the grid contents, and finish posts the list
 * without the placeholder on the bus.
 */
package com.jalvebex.miroro.ui;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.ImageInfo;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.ui.dialog.ChooseAvatarDialog;
import com.jalvebex.miroro.ui.dialog.ManageAvatarDialog;
import com.jalvebex.miroro.uploadmanager.AbstractHttpFileUpload;
import com.jalvebex.miroro.uploadmanager.QiniuFileUpload;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.utils.adapter.CommonAdapter;
import com.jalvebex.miroro.utils.adapter.CommonViewHolder;
import com.jalvebex.miroro.widget.KasGridView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class Activity_AvatarGallery extends Activity_Base {
    @ViewById
    public KasGridView avatarGrid;
    @ViewById
    public ImageView closeButton;
    /**
     * Shared with the adapter and changed in place; it may hold addPlaceholder as its last item.
     */
    @Extra
    public ArrayList<ImageInfo> avatars;

    private CommonAdapter<ImageInfo> adapter;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private ProgressDialog progressDialog;
    private ManageAvatarDialog manageDialog;
    private ManageAvatarDialog replaceDialog;
    private ChooseAvatarDialog chooseDialog;
    private MyHttpHandler avatarHandler;
    // 1 = add avatar, 2 = replace avatar, 3 = delete avatar
    private int uploadState = -1;
    /**
     * Grid position of the last tapped item; replace and delete read avatars at this index, so it
     * must still point at the same entry when their calls run.
     */
    private int selectedIndex = -1;
    /**
     * Placeholder compared by reference, never by content, to mark the add tile.
     */
    private final ImageInfo addPlaceholder = new ImageInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KasLog.info("Activity_AvatarGallery", "onCreate <-----");
        super.onCreate(savedInstanceState);
        this.mContext = this;
        // The activity closes at once if the app is not initialised.
        if (!MiroRoTVApp.mbInited) {
            this.finish();
        } else {
            KasLog.info("Activity_AvatarGallery", "onCreate ----->");
        }
    }

    @AfterViews
    public void initViews() {
        if (!isReady()) {
            finish();
        } else {
            initAdapter();
            setupListeners();

            Resources res = getResources();
            Point point = KasUtil.getScreenSize(mContext);
            // Example: with a margin dimension of 10 px, spacing of 8 px and a screen 1080 px
            // wide, margin = 10*2+8 = 28 and each square tile is (1080-28)/2 = 526 px.
            int margin = res.getDimensionPixelSize(R.dimen.avatar_gv_margin)
                    * 2 + res.getDimensionPixelSize(R.dimen.avatar_gv_spaceing);
            int w = (point.x - margin) / 2;
            // Square tiles sized so two fit side by side across the screen.
            itemLayoutParams = new RelativeLayout.LayoutParams(w, w);
        }
    }

    protected void initAdapter() {
        // Four is the tile cap: the add tile appears only while there are fewer than four avatars.
        if (avatars.size() < 4) {
            avatars.add(addPlaceholder);
        }
        adapter = new CommonAdapter<ImageInfo>(mContext, avatars,
                R.layout.item_avatar_gallery) {
            @Override
            public void bindView(CommonViewHolder holder, ImageInfo item) {
                FrescoThumbnailView ivAvatar = (FrescoThumbnailView) holder
                        .findView(R.id.iv_avatar);
                ImageView ivAdd = (ImageView) holder.findView(R.id.iv_add);
                ivAvatar.setLayoutParams(itemLayoutParams);
                // Reference check against the placeholder; a real avatar with empty fields still
                // renders as an image.
                if (item == addPlaceholder) {
                    ivAdd.setVisibility(View.VISIBLE);
                    // Clears any image the tile showed before it became the add tile.
                    ivAvatar.setImageResource(0);
                    ivAvatar.loadImage("", "",
                            R.color.avatar_gallery_border);
                } else {
                    ivAdd.setVisibility(View.GONE);
                    String thumbnail = KasUtil.getThumbnailUrl(item.avatar);
                    ivAvatar.loadImage(item.avatar, thumbnail,
                            R.color.avatar_gallery_border);
                }
            }
        };
        avatarGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // One handler serves add, replace and delete, since each returns the full avatar list in
        // data.
        avatarHandler = new MyHttpHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response, JSONObject obj) {
                hideProgress();
                KasLog.debug("Activity_AvatarGallery", obj.toString());
                int code = obj.optInt("code", -1);
                String msg = obj.optString("message", "");
                JSONArray array = obj.optJSONArray("data");
                // A missing data array counts as failure even when the code is 0.
                if (array != null && code == 0) {
                    ArrayList<ImageInfo> tmpList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject ii = array.optJSONObject(i);
                        if (ii != null) {
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.uid = ii.optString("uid", "");
                            imageInfo.id = ii.optString("id", "");
                            imageInfo.avatar = ii.optString("avatar", "");
                            tmpList.add(imageInfo);
                        }
                    }
                    // Contents are replaced in place so the adapter's list reference stays valid;
                    // the placeholder is added back below if there is room.
                    avatars.clear();
                    avatars.addAll(tmpList);
                    if (avatars.size() < 4) {
                        avatars.add(addPlaceholder);
                    }
                    adapter.notifyDataSetChanged();
                } else if (code == 401) {
                    onFailure(code, msg);
                    KasUtil.startLogin(mContext, msg);
                } else {
                    onFailure(code, msg);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                hideProgress();
                // Uses the generic update-failed text when the server sent no message.
                if (KasUtil.isEmpty(message)) {
                    message = getString(R.string.update_userinfo_failed);
                }
                T.show(mContext, message);
            }
        };
    }

    /**
     * Example: three avatars plus the placeholder gives a size of 4 and a count of 3.
     */
    private int getAvatarCount() {
        return avatars.contains(addPlaceholder) ? avatars.size() - 1
                : avatars.size();
    }

    protected void setupListeners() {
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedIndex = position;
                ImageInfo ii = avatars.get(position);
                if (ii == addPlaceholder) {
                    showChooseAvatarDialog();
                } else {
                    // With exactly one avatar the replace dialog (mode 2) opens; otherwise the
                    // manage dialog (mode 1) opens.
                    if (getAvatarCount() == 1) {
                        showManageDialog(2);
                    } else {
                        showManageDialog(1);
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showChooseAvatarDialog() {
        // The dialog is reused across taps, and its listener is set again each time.
        if (chooseDialog == null) {
            chooseDialog = new ChooseAvatarDialog();
        }
        chooseDialog.setOnSelectListener(new ChooseAvatarDialog.OnSelectListener() {
            @Override
            public void onImageSelected(Uri uri) {
                uploadCroppedAvatar();
                // Marks this upload as an add, which the upload listener reads to call
                // setAvatarByKey.
                uploadState = 1;
            }
        });
        chooseDialog.show(getSupportFragmentManager(), "choose");
    }

    private void showManageDialog(int which) {
        if (which == 2) {
            if (replaceDialog == null) {
                replaceDialog = ManageAvatarDialog.newInstance(which);
            }
            // Both dialogs get the same actions: delete goes straight to the server, and crop
            // uploads with state 2 for replace.
            replaceDialog.setAvatarAction(new AvatarAction() {

                @Override
                public void onDelete() {
                    deleteAvatar();
                    // State 3 is recorded, but delete results come back through avatarHandler, not
                    // the upload listener.
                    uploadState = 3;
                }

                @Override
                public void onCropped(Uri uri) {
                    uploadCroppedAvatar();
                    uploadState = 2;
                }
            });
            replaceDialog.show(getSupportFragmentManager(), "replace");
        } else if (which == 1) {
            if (manageDialog == null) {
                manageDialog = ManageAvatarDialog
                        .newInstance(1);
            }
            manageDialog.setAvatarAction(new AvatarAction() {

                @Override
                public void onDelete() {
                    deleteAvatar();
                    uploadState = 3;
                }

                @Override
                public void onCropped(Uri uri) {
                    uploadCroppedAvatar();
                    uploadState = 2;
                }

            });
            manageDialog.show(getSupportFragmentManager(), "manage");
        }
    }

    /**
     * Offline, the spinner started by the upload is hidden here, because avatarHandler will never
     * run.
     */
    private void setAvatarByKey(String key) {
        if (KasUtil.isNetworkAvailable()) {
            MyHttpMgr.getInstance().addAvatar(key, avatarHandler);
        } else {
            hideProgress();
            T.show(mContext, R.string.s_no_available_network);
        }
    }

    private void replaceAvatar(String key) {
        if (KasUtil.isNetworkAvailable()) {
            // Reads the avatar at selectedIndex, so the list must not have changed since the tap.
            ImageInfo avatarInfo = avatars.get(selectedIndex);
            String avatarId = avatarInfo.id;
            MyHttpMgr.getInstance().replaceAvatar(avatarId, key, avatarHandler);
        } else {
            hideProgress();
            T.show(mContext, R.string.s_no_available_network);
        }
    }

    private void deleteAvatar() {
        if (KasUtil.isNetworkAvailable()) {
            ImageInfo avatarInfo = avatars.get(selectedIndex);
            String avatarId = avatarInfo.id;
            MyHttpMgr.getInstance().deleteAvatar(avatarId, avatarHandler);
        } else {
            // Offline delete shows only the toast; no spinner was shown for delete.
            T.show(mContext, R.string.s_no_available_network);
        }
    }

    private void uploadCroppedAvatar() {
        // The upload always reads a fixed file named cropped in the account thumbnail folder,
        // which must already be written; if it is missing, this ends with a failure toast.
        final File file = new File(StoragePaths.accountThumbnailDir, "cropped");
        if (!file.exists()) {
            T.show(mContext, R.string.update_userinfo_failed);
            return;
        }
        final String type = "2";
        MyHttpMgr.getInstance().getQiniuUploadToken(new MyHttpHandler() {

            @Override
            public void onStart() {
                // The spinner starts with the token request and stays until avatarHandler or
                // showUploadError hides it.
                showProgress();
            }

            @Override
            public void onSuccess(String response, JSONObject obj) {
                KasLog.debug("Activity_AvatarGallery", "getQiNiuUpdateToken success response=" + obj);
                int code = obj.optInt("code", -1);
                String token = obj.optString("data", null);
                // The token comes as the data string; a non-zero code or an empty token stops the
                // upload.
                if (code != 0 || KasUtil.isEmpty(token)) {
                    showUploadError();
                    return;
                }
                final String path = file.getAbsolutePath();
                QiniuFileUpload qiniuFileUpload = new QiniuFileUpload();
                qiniuFileUpload.setUploadListener(uploadListener);
                MyUserInfo user = LoginManager.getInstance()
                        .getUserInfo();
                // The upload is keyed by a non-zero uid; otherwise the user is sent to login.
                if (user != null && user.uid != 0) {
                    qiniuFileUpload.upload(path, token,
                            String.valueOf(user.uid));
                } else {
                    showUploadError();
                    KasUtil.startLogin(mContext, "");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                showUploadError();
            }
        }, type);
    }

    private void showProgress() {
        // The dialog is built once and reused.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
            CharSequence message = mContext.getText(R.string.update_userinfo_ing);
            progressDialog.setMessage(message);
            // Cancelable, so the user can dismiss the spinner while the request carries on.
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Receives the file upload result and sends its key to the add or replace call, based on
     * uploadState.
     */
    private AbstractHttpFileUpload.HttpFileUploadListener uploadListener = new AbstractHttpFileUpload.HttpFileUploadListener() {

        @Override
        public void onProgress(Object data, int pos) {
        }

        @Override
        public void onSuccess(Object data, Object res) {
            JSONObject jsonObject = (JSONObject) res;
            if (jsonObject == null) {
                showUploadError();
            } else {
                // The key returned by the upload is what the avatar API uses to find the file.
                String key = jsonObject.optString("key", null);
                KasLog.debug("Activity_AvatarGallery", "key");
                if (key != null) {
                    if (uploadState == 2) {
                        replaceAvatar(key);
                    } else if (uploadState == 1) {
                        setAvatarByKey(key);
                    } else {
                        showUploadError();
                    }
                } else {
                    showUploadError();
                }
            }
        }

        @Override
        public void onFailure(Object data, Object res) {
            showUploadError();
        }

    };

    private void showUploadError() {
        hideProgress();
        T.show(mContext, R.string.update_userinfo_failed);
    }

    @Override
    public void finish() {
        // Removes the placeholder so receivers get only real avatars.
        if (avatars.contains(addPlaceholder)) {
            avatars.remove(addPlaceholder);
        }
        BusProvider.post(new MessageEvent(
                2, avatars));
        super.finish();
    }

    /**
     * Callbacks from the manage dialogs for deleting or cropping the selected avatar.
     */
    public interface AvatarAction {
        void onDelete();

        void onCropped(Uri file);
    }
}
