package tv.miroro.play.data.bean;

/** One page of the play blacklist. */
public class BlackListBean extends DataFlow<UserBean> {
}
