/*
 * Bottom-sheet dialog for picking a game to invite another user to, driven by a
 * GameInvitePresenter built from the uid and the optional GameInfo in its arguments. The presenter
 * is attached in createContentView and detached in onDestroyView. While attached it calls back
 * into showState, showGames and onInviteResult as the list loads and an invitation completes.
 * Loading starts in onViewCreated and again on the empty view's reload action. Picking a game
 * calls presenter.invite, and a successful invite closes the dialog.
 */
package tv.miroro.athena.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.miroro.athena.R;
import tv.miroro.athena.model.game.GameInfo;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.athena.widget.game.GameListLayout;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

public class GameInviteDialog extends IMBaseDialog {

    private GameInvitePresenter presenter;
    private GameListLayout gameListLayout;
    private IMEmptyLoadingView emptyLoadingView;

    /**
     * Arguments go through a Bundle so they survive fragment recreation; onCreate reads them back
     * under the same "uid" and "game" keys.
     */
    public static GameInviteDialog newInstance(String uid, GameInfo gameInfo) {
        GameInviteDialog dialog = new GameInviteDialog();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putParcelable("game", gameInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String uid = args.getString("uid");
        GameInfo gameInfo = args.getParcelable("game");
        // Created here so it exists before createContentView attaches it and before onViewCreated
        // starts the first load.
        presenter = new GameInvitePresenter(uid, gameInfo);
        setStyle(STYLE_NO_TITLE, R.style.im_game_alert_dialog);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.im_dialog_game_invite, container, false);
        gameListLayout = (GameListLayout) itemView.findViewById(R.id.game_list_layout);
        emptyLoadingView = (IMEmptyLoadingView) itemView.findViewById(R.id.empty_view);
        // Reload repeats the whole load through the presenter.
        emptyLoadingView.setReloadListener(v -> presenter.sendInvite());
        presenter.attachView(this);
        return itemView;
    }

    @Override
    public void onViewCreated(View view) {
        presenter.sendInvite();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fixed 310dp height is converted to pixels for the current density; the window fills
        // the width and sits at the bottom.
        int heightByDp = AppUtils.dp2px(context, 310.0F);
        setWindowParams(ViewGroup.LayoutParams.MATCH_PARENT, heightByDp, Gravity.BOTTOM, R.style.im_share_alert_dialog_animation);
    }

    @Override
    public void onDestroyView() {
        // Pairs with attachView in createContentView; the presenter's callbacks test
        // isViewAttached before touching this dialog.
        presenter.detachView();
        super.onDestroyView();
    }

    // 1 while loading, 2 once loaded, anything else shows the error state
    public void showState(int state) {
        // The presenter reports failure as 4, which lands in the default branch: empty-view mode 4
        // is shown and the list is hidden.
        switch (state) {
            case 1:
                emptyLoadingView.showView(1);
                gameListLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                emptyLoadingView.showView(2);
                gameListLayout.setVisibility(View.VISIBLE);
                break;
            default:
                emptyLoadingView.showView(4);
                gameListLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void showGames(GameInfo gameInfo) {
        // Skipped until createContentView has set the views; the presenter may call this twice,
        // first with any GameInfo it already holds and again with the loaded result.
        if (gameListLayout != null) {
            emptyLoadingView.setVisibility(View.GONE);
            gameListLayout.setVisibility(View.VISIBLE);
            gameListLayout.bindView(getChildFragmentManager(), gameInfo, (v, vo) -> presenter.invite(vo));
        }
    }

    public void onInviteResult(boolean success, String errorMsg) {
        // Success closes the dialog; on failure it stays open so another game can be picked.
        if (success) {
            dismiss();
        } else {
            // An empty or null server message falls back to the generic failure string.
            String msg = Utils.isEmpty(errorMsg) ? context.getString(R.string.im_game_invite_failure) : errorMsg;
            T.show(context, msg);
        }
    }
}
