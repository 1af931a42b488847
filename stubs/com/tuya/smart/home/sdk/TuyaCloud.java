// Stand-in for the Tuya home SDK (not served): the in-memory cloud of one process, written from the calls in
// tw.rendalia.kikit. Accounts, validation codes (written to the log, the only way a user learns them), sessions,
// homes, device shares, pairing tokens and simulated thermostats. Every answer is posted on the main looper.
package com.tuya.smart.home.sdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.user.api.ICheckAccountCallback;
import com.tuya.smart.android.user.api.IGetRegionCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.Region;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.home.sdk.bean.ShareReceivedUserDetailBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** The user, home manager, member, share, data and activator instances of TuyaHomeSdk. */
public final class TuyaCloud {
    static final TuyaCloud INSTANCE = new TuyaCloud();
    private static final String TAG = "TuyaCloud";
    /** The product id of the simulated thermostats: the first model of the app's oem_model string. */
    private static final String PRODUCT_ID = "nst_thermo_p6";
    private static final long CODE_LIFETIME = 10 * 60_000L;
    private static final long PAIRING_TIME = 2_000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Account {
        final long id;
        final String countryCode;
        final String name;
        String password;

        Account(long id, String countryCode, String name, String password) {
            this.id = id;
            this.countryCode = countryCode;
            this.name = name;
            this.password = password;
        }
    }

    private static final class Home {
        final long id;
        final String name;
        final Account owner;
        final List<Thermostat> devices = new ArrayList<>();

        Home(long id, String name, Account owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    /** Devices of one home that its owner shares with another account. */
    private static final class Share {
        final long id;
        final long homeId;
        final Account from;
        final Account to;
        final Set<String> devIds = new LinkedHashSet<>();

        Share(long id, long homeId, Account from, Account to) {
            this.id = id;
            this.homeId = homeId;
            this.from = from;
            this.to = to;
        }
    }

    private static final class Fail extends Exception {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface OnError {
        void onError(String code, String message);
    }

    /** The work of a call: changes the state and gives the success answer, or fails. */
    private interface Work {
        Runnable run() throws Fail;
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();   // by "countryCode account"
    private static final Map<String, Object[]> CODES = new HashMap<>();     // by account key + purpose: {code, time}
    private static final Map<Long, Home> HOMES = new LinkedHashMap<>();
    private static final List<Share> SHARES = new ArrayList<>();
    private static final Map<String, Thermostat> DEVICES = new HashMap<>();
    private static final Map<String, List<IDevListener>> LISTENERS = new HashMap<>();
    private static final Map<String, Long> TOKENS = new HashMap<>();        // unused pairing token -> home id
    private static long nextId = 1;
    private static Account session;
    static Context context;
    static INeedLoginListener needLoginListener;

    private TuyaCloud() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The work runs at once on the calling thread, so the in-memory state has already changed when
     * this returns; only the answer is posted to the main looper. The real SDK sends each of these
     * calls to Tuya's cloud over the network and answers later.
     */
    private static void call(OnError callback, Work work) {
        Runnable answer;
        try {
            answer = work.run();
        } catch (Fail f) {
            answer = () -> callback.onError(f.code, f.getMessage());
        }
        post(answer);
    }

    private static Account me() throws Fail {
        if (session == null) {
            if (needLoginListener != null) {
                post(() -> needLoginListener.onNeedLogin(context));
            }
            throw new Fail("USER_SESSION_INVALID", "Please log in");
        }
        return session;
    }

    private static Account account(String countryCode, String name) throws Fail {
        Account a = ACCOUNTS.get(countryCode + " " + name);
        if (a == null) {
            throw new Fail("USER_NOT_EXISTS", "No account " + name + " with country code " + countryCode);
        }
        return a;
    }

    private static void absent(String countryCode, String name) throws Fail {
        if (ACCOUNTS.containsKey(countryCode + " " + name)) {
            throw new Fail("USER_EXISTS", "The account " + name + " already exists");
        }
    }

    // ---- validation codes: purpose "1" register by e-mail, "3" reset by e-mail, "sms" either by phone

    private static void sendCode(String countryCode, String name, String purpose, boolean perMinute) throws Fail {
        String key = countryCode + " " + name + "#" + purpose;
        Object[] old = CODES.get(key);
        if (perMinute && old != null && SystemClock.elapsedRealtime() - (Long) old[1] < 60_000) {
            throw new Fail("SMS_SEND_REACH_LIMIT_PER_MINUTE", "A code was sent less than a minute ago");
        }
        // The code only goes to the log under TAG and is never e-mailed or texted, unlike the real
        // service, which sends it to the account's e-mail address or phone.
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        CODES.put(key, new Object[] {code, SystemClock.elapsedRealtime()});
        Log.i(TAG, "validation code for " + name + ": " + code);
    }

    private static void checkCode(String countryCode, String name, String purpose, String code, String failCode) throws Fail {
        Object[] sent = CODES.get(countryCode + " " + name + "#" + purpose);
        if (sent == null || !sent[0].equals(code) || SystemClock.elapsedRealtime() - (Long) sent[1] > CODE_LIFETIME) {
            throw new Fail(failCode, "The validation code is wrong or has expired");
        }
    }

    private static void useCode(String countryCode, String name, String purpose, String code, String failCode) throws Fail {
        checkCode(countryCode, name, purpose, code, failCode);
        CODES.remove(countryCode + " " + name + "#" + purpose);
    }

    // ---- user instance

    public boolean isLogin() {
        return session != null;
    }

    public User getUser() {
        return session == null ? null : new User(session.name, session.countryCode);
    }

    public void logout(ILogoutCallback callback) {
        call(callback::onError, () -> {
            session = null;
            return callback::onSuccess;
        });
    }

    public void getRegisterEmailValidateCode(String countryCode, String email, IResultCallback callback) {
        call(callback::onError, () -> {
            absent(countryCode, email);
            sendCode(countryCode, email, "1", false);
            return callback::onSuccess;
        });
    }

    public void getEmailValidateCode(String countryCode, String email, IValidateCallback callback) {
        call(callback::onError, () -> {
            account(countryCode, email);
            sendCode(countryCode, email, "3", false);
            return callback::onSuccess;
        });
    }

    public void getValidateCode(String countryCode, String phone, IValidateCallback callback) {
        call(callback::onError, () -> {
            sendCode(countryCode, phone, "sms", true);
            return callback::onSuccess;
        });
    }

    /**
     * The country code is ignored here: every caller gets the same single region, named local. The
     * real SDK looks up the region from the country code.
     */
    public void getRegionListWithCountryCode(String countryCode, IGetRegionCallback callback) {
        // one server for every country: this process
        post(() -> callback.onSuccess(new Region("local")));
    }

    /**
     * The region and the user name's kind are ignored; only the code stored for this country code,
     * user name and purpose (the type as text) is checked, and it is not used up.
     */
    public void checkCodeWithUserName(String userName, String region, String countryCode, String code, int type,
            IResultCallback callback) {
        call(callback::onError, () -> {
            checkCode(countryCode, userName, String.valueOf(type), code, "EMAIL_CODE_WRONG");
            return callback::onSuccess;
        });
    }

    public void checkPhoneCode(String countryCode, String phone, String code, ICheckAccountCallback callback) {
        call(callback::onError, () -> {
            checkCode(countryCode, phone, "sms", code, "SMS_CODE_NOT_RIGHT");
            return callback::onSuccess;
        });
    }

    private static Runnable register(String countryCode, String name, String password, IRegisterCallback callback) {
        Account a = new Account(nextId++, countryCode, name, password);
        ACCOUNTS.put(countryCode + " " + name, a);
        session = a;
        User user = new User(name, countryCode);
        return () -> callback.onSuccess(user);
    }

    public void registerAccountWithEmail(String countryCode, String email, String password, String code,
            IRegisterCallback callback) {
        call(callback::onError, () -> {
            absent(countryCode, email);
            useCode(countryCode, email, "1", code, "EMAIL_CODE_WRONG");
            return register(countryCode, email, password, callback);
        });
    }

    public void registerAccountWithPhone(String countryCode, String phone, String password, String code,
            IRegisterCallback callback) {
        call(callback::onError, () -> {
            absent(countryCode, phone);
            useCode(countryCode, phone, "sms", code, "SMS_CODE_NOT_RIGHT");
            return register(countryCode, phone, password, callback);
        });
    }

    public void resetEmailPassword(String countryCode, String email, String code, String newPassword,
            IResetPasswordCallback callback) {
        call(callback::onError, () -> {
            Account a = account(countryCode, email);
            useCode(countryCode, email, "3", code, "EMAIL_CODE_WRONG");
            a.password = newPassword;
            return callback::onSuccess;
        });
    }

    public void resetPhonePassword(String countryCode, String phone, String code, String newPassword,
            IResetPasswordCallback callback) {
        call(callback::onError, () -> {
            Account a = account(countryCode, phone);
            useCode(countryCode, phone, "sms", code, "SMS_CODE_NOT_RIGHT");
            a.password = newPassword;
            return callback::onSuccess;
        });
    }

    private static Runnable login(String countryCode, String name, String password, ILoginCallback callback) throws Fail {
        Account a = account(countryCode, name);
        if (!a.password.equals(password)) {
            throw new Fail("USER_PASSWD_WRONG", "The password is wrong");
        }
        session = a;
        User user = new User(name, countryCode);
        return () -> callback.onSuccess(user);
    }

    public void loginWithEmail(String countryCode, String email, String password, ILoginCallback callback) {
        call(callback::onError, () -> login(countryCode, email, password, callback));
    }

    public void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callback) {
        call(callback::onError, () -> login(countryCode, phone, password, callback));
    }

    /** Deletes the logged-in account with its homes, their devices and its shares, and ends the session. */
    public void cancelAccount(IResultCallback callback) {
        call(callback::onError, () -> {
            Account a = me();
            for (Home h : new ArrayList<>(HOMES.values())) {
                if (h.owner == a) {
                    dismiss(h);
                }
            }
            SHARES.removeIf(s -> s.to == a);
            ACCOUNTS.values().remove(a);
            session = null;
            return callback::onSuccess;
        });
    }

    // ---- homes and members

    private static HomeBean bean(Home h) {
        List<DeviceBean> devices = new ArrayList<>();
        for (Thermostat t : h.devices) {
            devices.add(t.bean);
        }
        return new HomeBean(h.id, h.name, h.owner == session, devices);
    }

    private static Home myHome(long homeId) throws Fail {
        Home h = HOMES.get(homeId);
        if (h == null || h.owner != me()) {
            throw new Fail("HOME_NOT_EXISTS", "No home " + homeId + " of this account");
        }
        return h;
    }

    public void queryHomeList(ITuyaGetHomeListCallback callback) {
        call(callback::onError, () -> {
            Account a = me();
            List<HomeBean> list = new ArrayList<>();
            for (Home h : HOMES.values()) {
                if (h.owner == a) {
                    list.add(bean(h));
                }
            }
            return () -> callback.onSuccess(list);
        });
    }

    /**
     * The latitude, longitude, place name and room names are dropped, unlike the real SDK, which
     * keeps them with the home; the home carries only its id, name and owner.
     */
    public void createHome(String name, double lat, double lon, String geoName, List<String> rooms,
            ITuyaHomeResultCallback callback) {
        call(callback::onError, () -> {
            Home h = new Home(nextId++, name, me());
            HOMES.put(h.id, h);
            HomeBean bean = bean(h);
            return () -> callback.onSuccess(bean);
        });
    }

    /** The only member of a home is its owner (nothing invites others), and the owner can't be removed. */
    public void queryMemberList(long homeId, ITuyaGetMemberListCallback callback) {
        call(callback::onError, () -> {
            Account owner = myHome(homeId).owner;
            List<MemberBean> list = new ArrayList<>();
            list.add(new MemberBean(owner.id, owner.name, true));
            return () -> callback.onSuccess(list);
        });
    }

    public void removeMember(long memberId, IResultCallback callback) {
        call(callback::onError, () -> {
            throw new Fail(me().id == memberId ? "PERMISSION_DENIED" : "MEMBER_NOT_EXISTS",
                    "Only the owner is a member of a home, and can't be removed");
        });
    }

    /**
     * Every invitation is refused with INVITATION_NOT_EXISTS once a session exists, because this
     * stub never creates invitations.
     */
    public void processInvitation(long homeId, boolean accept, IResultCallback callback) {
        call(callback::onError, () -> {
            me();
            throw new Fail("INVITATION_NOT_EXISTS", "No invitation to home " + homeId);
        });
    }

    private static void dismiss(Home h) {
        for (Thermostat t : new ArrayList<>(h.devices)) {
            remove(t);
        }
        SHARES.removeIf(s -> s.homeId == h.id);
        HOMES.remove(h.id);
    }

    /** What TuyaHomeSdk.newHomeInstance hands out. */
    public static final class HomeInstance {
        private final long homeId;

        HomeInstance(long homeId) {
            this.homeId = homeId;
        }

        public void getHomeDetail(ITuyaHomeResultCallback callback) {
            call(callback::onError, () -> {
                HomeBean bean = bean(myHome(homeId));
                return () -> callback.onSuccess(bean);
            });
        }

        public void dismissHome(IResultCallback callback) {
            call(callback::onError, () -> {
                dismiss(myHome(homeId));
                return callback::onSuccess;
            });
        }

        /** Any existing home, also another account's; admin tells whether the logged-in user owns it. */
        public HomeBean getHomeBean() {
            Home h = HOMES.get(homeId);
            return h == null ? null : bean(h);
        }
    }

    // ---- device shares

    private static Share share(long shareId) throws Fail {
        Account a = me();
        for (Share s : SHARES) {
            if (s.id == shareId && (s.to == a || s.from == a)) {
                return s;
            }
        }
        throw new Fail("SHARE_NOT_EXISTS", "No share " + shareId);
    }

    public void addShareWithHomeId(long homeId, String countryCode, String userAccount, List<String> devIds,
            ITuyaResultCallback<SharedUserInfoBean> callback) {
        call(callback::onError, () -> {
            Home h = myHome(homeId);
            Account to = account(countryCode, userAccount);
            if (to == h.owner) {
                throw new Fail("SHARE_TO_SELF", "The devices are already yours");
            }
            for (String devId : devIds) {
                Thermostat t = DEVICES.get(devId);
                if (t == null || t.homeId != homeId) {
                    throw new Fail("DEVICE_NOT_EXISTS", "No device " + devId + " in home " + homeId);
                }
            }
            Share share = null;
            for (Share s : SHARES) {
                if (s.homeId == homeId && s.to == to) {
                    share = s;
                }
            }
            if (share == null) {
                share = new Share(nextId++, homeId, h.owner, to);
                SHARES.add(share);
            }
            share.devIds.addAll(devIds);
            SharedUserInfoBean bean = new SharedUserInfoBean(share.id, homeId, to.name);
            return () -> callback.onSuccess(bean);
        });
    }

    /** The accounts the logged-in user shares this device with. */
    public void queryDevShareUserList(String devId, ITuyaResultCallback<List<SharedUserInfoBean>> callback) {
        call(callback::onError, () -> {
            Account a = me();
            List<SharedUserInfoBean> list = new ArrayList<>();
            for (Share s : SHARES) {
                if (s.from == a && s.devIds.contains(devId)) {
                    list.add(new SharedUserInfoBean(s.id, s.homeId, s.to.name));
                }
            }
            return () -> callback.onSuccess(list);
        });
    }

    /** Ends a share the logged-in user gives (all its devices). */
    public void removeUserShare(long memberId, IResultCallback callback) {
        call(callback::onError, () -> {
            Share s = share(memberId);
            if (s.from != session) {
                throw new Fail("PERMISSION_DENIED", "Only the owner can end this share");
            }
            SHARES.remove(s);
            return callback::onSuccess;
        });
    }

    /** The accounts that share devices with the logged-in user. */
    public void queryShareReceivedUserList(ITuyaResultCallback<List<SharedUserInfoBean>> callback) {
        call(callback::onError, () -> {
            Account a = me();
            List<SharedUserInfoBean> list = new ArrayList<>();
            for (Share s : SHARES) {
                if (s.to == a) {
                    list.add(new SharedUserInfoBean(s.id, s.homeId, s.from.name));
                }
            }
            return () -> callback.onSuccess(list);
        });
    }

    public void getReceivedShareInfo(long memberId, ITuyaResultCallback<ShareReceivedUserDetailBean> callback) {
        call(callback::onError, () -> {
            List<DeviceBean> devices = new ArrayList<>();
            for (String devId : share(memberId).devIds) {
                devices.add(DEVICES.get(devId).bean);
            }
            ShareReceivedUserDetailBean bean = new ShareReceivedUserDetailBean(devices);
            return () -> callback.onSuccess(bean);
        });
    }

    /** Gives back a device shared with the logged-in user. */
    public void removeReceivedDevShare(String devId, IResultCallback callback) {
        call(callback::onError, () -> {
            Account a = me();
            boolean found = false;
            for (Share s : SHARES) {
                found |= s.to == a && s.devIds.remove(devId);
            }
            if (!found) {
                throw new Fail("SHARE_NOT_EXISTS", "The device " + devId + " is not shared with this account");
            }
            SHARES.removeIf(s -> s.devIds.isEmpty());
            return callback::onSuccess;
        });
    }

    // ---- devices

    /** The one live bean of a device, its status dp brought up to the clock; null if there is no such device. */
    public DeviceBean getDeviceBean(String devId) {
        Thermostat t = DEVICES.get(devId);
        if (t == null) {
            return null;
        }
        t.refresh();
        return t.bean;
    }

    private static void remove(Thermostat t) {
        String devId = t.bean.getDevId();
        HOMES.get(t.homeId).devices.remove(t);
        DEVICES.remove(devId);
        for (Share s : SHARES) {
            s.devIds.remove(devId);
        }
        SHARES.removeIf(s -> s.devIds.isEmpty());
        for (IDevListener l : LISTENERS.getOrDefault(devId, new ArrayList<>())) {
            post(() -> l.onRemoved(devId));
        }
    }

    private static void report(String devId, Map<String, Object> dps) {
        String json = JSON.toJSONString(dps);
        for (IDevListener l : LISTENERS.getOrDefault(devId, new ArrayList<>())) {
            post(() -> l.onDpUpdate(devId, json));
        }
    }

    private static Thermostat device(String devId) throws Fail {
        Thermostat t = DEVICES.get(devId);
        if (t == null) {
            throw new Fail("DEVICE_NOT_EXISTS", "No device " + devId);
        }
        return t;
    }

    static ITuyaDevice newDevice(String devId) {
        return new ITuyaDevice() {
            private IDevListener listener;

            @Override
            public void registerDevListener(IDevListener l) {
                unRegisterDevListener();
                listener = l;
                LISTENERS.computeIfAbsent(devId, k -> new ArrayList<>()).add(l);
            }

            @Override
            public void unRegisterDevListener() {
                LISTENERS.getOrDefault(devId, new ArrayList<>()).remove(listener);
                listener = null;
            }

            @Override
            public void removeDevice(IResultCallback callback) {
                call(callback::onError, () -> {
                    Thermostat t = device(devId);
                    if (HOMES.get(t.homeId).owner != me()) {
                        throw new Fail("PERMISSION_DENIED", "Only the owner can remove the device");
                    }
                    remove(t);
                    return callback::onSuccess;
                });
            }

            @Override
            public void renameDevice(String name, IResultCallback callback) {
                call(callback::onError, () -> {
                    device(devId).bean.setName(name);
                    return callback::onSuccess;
                });
            }

            // The value is sent to the registered listeners through onDpUpdate after dp 103 is
            // refreshed, and that dp alone is reported. The callback's success says nothing about
            // the value.
            @Override
            public void getDp(String dpId, IResultCallback callback) {
                call(callback::onError, () -> {
                    Thermostat t = device(devId);
                    t.refresh();
                    Map<String, Object> dp = new HashMap<>();
                    dp.put(dpId, t.bean.getDps().get(dpId));
                    report(devId, dp);
                    return callback::onSuccess;
                });
            }

            /** Applies the values to the simulated thermostat, which reports back through onDpUpdate. */
            @Override
            public void publishDps(String dps, IResultCallback callback) {
                call(callback::onError, () -> {
                    Map<String, Object> changed = device(devId).apply(JSON.parseObject(dps));
                    return () -> {
                        callback.onSuccess();
                        report(devId, changed);
                    };
                });
            }
        };
    }

    // ---- pairing

    public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
        call(callback::onFailure, () -> {
            myHome(homeId);
            String token = Long.toHexString(RANDOM.nextLong() >>> 1);
            TOKENS.put(token, homeId);
            Log.i(TAG, "pairing token for home " + homeId + ": " + token);
            return () -> callback.onSuccess(token);
        });
    }

    /** Pairing adds a new simulated thermostat to the token's home once the Wi-Fi name and its password are given. */
    public ITuyaActivator newActivator(ActivatorBuilder builder) {
        Handler handler = new Handler(Looper.getMainLooper());
        ITuyaSmartActivatorListener listener = builder.getListener();
        return new ITuyaActivator() {
            @Override
            public void start() {
                String ssid = builder.getSsid();
                String password = builder.getPassword();
                if (ssid == null || ssid.isEmpty() || password == null || password.isEmpty()) {
                    handler.post(() -> listener.onError("WIFI_INFO_MISSING", "The Wi-Fi name and password are needed"));
                    return;
                }
                // the thermostat joins the network only with the password the phone keeps for it (any where it keeps none)
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi.getConfiguredNetworks().stream().filter(c -> c.SSID.equals('"' + ssid + '"'))
                        .reduce((a, b) -> b).map(c -> c.preSharedKey).map(k -> !k.equals('"' + password + '"')).orElse(false)) {
                    handler.postDelayed(() -> listener.onError("WIFI_PASSWORD_WRONG", "The thermostat can't join " + ssid
                            + " with that password"), PAIRING_TIME);
                    return;
                }
                // A token works only once because it is removed here, before the delayed step, so
                // a second start with the same token fails at once.
                Long homeId = TOKENS.remove(builder.getToken());
                if (homeId == null) {
                    handler.post(() -> listener.onError("TOKEN_INVALID", "The pairing token is unknown or used"));
                    return;
                }
                handler.postDelayed(() -> {
                    Home h = HOMES.get(homeId);
                    if (h == null) {
                        listener.onError("HOME_NOT_EXISTS", "The home of the pairing token is gone");
                        return;
                    }
                    Thermostat t = new Thermostat(new DeviceBean("dev" + nextId++, "Thermostat", PRODUCT_ID,
                            TimeZone.getDefault().getID()), homeId);
                    h.devices.add(t);
                    DEVICES.put(t.bean.getDevId(), t);
                    listener.onActiveSuccess(t.bean);
                }, PAIRING_TIME);
            }

            // This drops every pending answer of this activator, including a pairing that has not
            // yet been added.
            @Override
            public void onDestroy() {
                handler.removeCallbacksAndMessages(null);
            }
        };
    }
}
