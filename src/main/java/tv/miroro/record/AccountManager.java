package tv.miroro.record;

import android.content.Context;

import java.util.HashMap;

import tv.miroro.record.rtc.Account;
import tv.miroro.record.rtc.RtcMicInfo;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.record.utils.ShaPreUtil;

/**
 * The clients of the record module (by name, e.g. "CSAndroid" for the mic room service), each
 * with its mic room session, and the logged-in user's account values.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private final HashMap<String, Account> accounts = new HashMap<>();

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * null when no client of that name was created.
     */
    public Account getAccount(String name) {
        return accounts.get(name);
    }

    /**
     * The session of the named client, created on first use.
     */
    public synchronized RtcMicInfo createRtcEngine(String name) {
        Account account = accounts.get(name);
        if (account == null) {
            account = new Account(name);
            accounts.put(name, account);
        }
        return account.getMicInfo();
    }

    public RtcMicInfo createRtc(String name) {
        return createRtcEngine(name);
    }

    /**
     * null when the named client has no session yet.
     */
    public RtcMicInfo getMicInfo(String name) {
        Account account = accounts.get(name);
        return account != null ? account.getMicInfo() : null;
    }

    public Context getContext() {
        return RecordManager.getInstance().getApplication();
    }

    public String getToken() {
        return ShaPreUtil.getInstance().getToken();
    }

    public String getVersion() {
        return CommonUtils.getVersionName(getContext());
    }
}
