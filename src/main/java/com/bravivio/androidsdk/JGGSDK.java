/*
 * Acts as the static entry point of a game SDK. It builds a floating menu ball, runs login,
 * purchase and credit flows through WebViewActivity pages, and keeps two polls running after a
 * login. Login checks the app version first, then opens a login page; that page's callback stores
 * the access token and starts a config poll, which reshapes the float menu, and a keep-alive poll,
 * which ends the process on a 401. Purchases and credits create a transaction with a request task,
 * then either record a Rewarded result or open a confirm page whose JSON answer goes to the
 * caller's listener. All state is in static fields shared by every call, and pollRound together
 * with the handler's removeCallbacks keeps only polls started since the latest login or logout
 * running.
 */
package com.bravivio.androidsdk;

import app.api.tasks.CreateTransactionFallbackRequest;
import app.api.tasks.CreateTransactionRequest;
import app.api.tasks.GetSdkConfigsRequest;
import app.api.tasks.KeepOnlineStatusTask;
import app.api.tasks.TransactionStatusTask;
import app.api.tasks.VersionCheckTask;
import app.network.ServerUrls;
import app.payment.overlay.FloatBallController;
import app.payment.ui.overlay.config.MenuConfig;

import com.google.gson.Gson;
import sdk.common.data.prefs.PrefsUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.CreateTransactionResult;
import com.bravivio.androidsdk.dataclasses.GetSdkConfigsResult;
import com.bravivio.androidsdk.dataclasses.KeepOnlineStatusResult;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.dataclasses.PurchaseResult;
import com.bravivio.androidsdk.dataclasses.Session;
import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.dataclasses.VersionCheckResult;
import com.bravivio.androidsdk.floatballwidget.floatball.FloatBall;
import com.bravivio.androidsdk.floatballwidget.floatball.StatusBarView;
import com.bravivio.androidsdk.floatballwidget.menu.FloatMenu;
import com.bravivio.androidsdk.networking.results.JGGError;

public class JGGSDK {
    private static final String VERSION = "1.1.5";
    private static final String TAG = "JGGSDK";

    /**
     * Set by init and added as the attributionId query value to the login, purchase and credit
     * page URLs.
     */
    public static String attributionId;
    /**
     * Set by init; every page URL built in this class starts its query with gameId.
     */
    public static String gameId;
    /**
     * Stored by the second init overload and replaced by each accepted makePurchase or makeCredit
     * call.
     */
    private static Context adContext;
    /**
     * Holds the login caller's context from login until the login page's callback sets it to null;
     * the version-check callback starts activities from it, so it must still be set when that
     * callback runs.
     */
    private static Context cachedContext;
    /**
     * Context of the pending purchase; the create-transaction callback starts the confirm page
     * from it, and that page's callback clears it.
     */
    private static Context purchaseContext;
    /**
     * Context of the pending credit, used and cleared in the same way as purchaseContext.
     */
    private static Context creditContext;
    /**
     * Set by the first init call of either overload; any later init call logs and returns without
     * changing a field.
     */
    private static boolean initialized;

    /**
     * Set by init; the config callback, the link helpers and in-app customer support use it, and
     * openLinkInApp and openLinkOutApp do nothing while it is null.
     */
    public static Activity mActivity;

    /**
     * Set by each login; the login page's callback writes the session through it, after
     * cachedContext may be gone.
     */
    public static Context mApplicationContext;

    /**
     * Taken from customerService.inApp in the latest config response; until then it is false, so
     * support pages open outside the app.
     */
    private static boolean customerServiceInApp;

    /**
     * Set only by the login page's callback; both polls send whatever value it holds when they
     * run.
     */
    private static String _accessToken;

    /**
     * 4*60*1000 + 40*1000 = 240000 + 40000 = 280000 ms, so a keep-alive request follows each
     * answer after 4 min 40 s.
     */
    private static long delayMillis = 4 * 60 * 1000 + 40 * 1000;

    /**
     * Built by the no-argument constructor when the class initializes, so it posts to the Looper
     * of that thread; on a thread with no Looper the constructor throws. Both polls run through
     * it.
     */
    private static Handler timePostHandler = new Handler();

    /** Login and logout count up, so an answer to a poll sent before them reschedules nothing. */
    private static int pollRound;

    private static Runnable checkATRunnable = new Runnable() {
        @Override
        public void run() {
            // Captures the round when the request is sent; a login or logout before the answer
            // changes pollRound, and the answer then schedules nothing.
            final int round = pollRound;
            Log.e(TAG,"提交服务器，查询accesstoken是否存在，存在，保持登录状态，不保存，直接退出");
            ResultListener<KeepOnlineStatusResult> successListener=new ResultListener<KeepOnlineStatusResult>() {
                @Override
                public void callback(KeepOnlineStatusResult result)
                {
                    Log.d(TAG,result.debugString());
                    if (round == pollRound) {
                        timePostHandler.postDelayed(checkATRunnable, delayMillis);
                    }
                }
            };

            ResultListener<JGGError> failureListener = new ResultListener<JGGError>() {
                @Override
                public void callback(JGGError result) {
                    // A 401 removes pending keep-alive runs and ends the process whatever the
                    // round, so a 401 answering a request sent before a logout still ends it.
                    if(result.statusCode==401){
                        Log.d(TAG,result.debugString());
                        timePostHandler.removeCallbacks(checkATRunnable);
                        System.exit(0);
                    }
                    else if (round == pollRound)
                    {
                        // Any status other than 401 keeps the poll going at the same 280000 ms
                        // interval.
                        timePostHandler.postDelayed(checkATRunnable, delayMillis);
                    }
                }
            };

            // Reads _accessToken when the run starts, so a run after a new login sends the new
            // token.
            keepOnlineStatus(_accessToken,successListener,failureListener);
        }
    };

    /**
     * Starts at 30*1000 = 30000 ms; each config response carrying showSdkBtn replaces it with
     * chatSleep times 1000, so chatSleep 15 gives 15000 ms.
     */
    private static long configDelayMillis = 30 * 1000;

    private static Runnable configRunnable = new Runnable() {
        @Override
        public void run() {
            getConfig();
        }
    };

    /**
     * Sends one config request with _accessToken, applies the answer to the float ball and menu,
     * and posts configRunnable for the next fetch. The login callback calls it directly, so the
     * first fetch has no delay.
     */
    private static void getConfig() {
        final int round = pollRound;
        ResultListener<GetSdkConfigsResult> successListener=new ResultListener<GetSdkConfigsResult>() {
            @Override
            public void callback(GetSdkConfigsResult result) {
                // When result or showSdkBtn is null, the menu and the stored links keep their
                // earlier values and only the reschedule below happens.
                if(result != null && result.showSdkBtn != null){
                    if(result.showSdkBtn.android) {
                        FloatBallController.Holder.INSTANCE.show();
                    } else {
                        FloatBallController.Holder.INSTANCE.hide(false);
                    }

                    int[] isShow = result.isShow;
                    FloatBallController controller = FloatBallController.Holder.INSTANCE;
                    // The chat item is first shown for any chatMessage of 0 or more; further down,
                    // a chat flag other than 1 hides it again.
                    controller.floatMenu.setChatItemVisibility(result.chatMessage>=0);
                    // Flags by index: 0 support, 1 account, 2 credit, 3 chat, 4 APK, 5 notice.
                    // They apply only when the array has at least 7 entries; a shorter array
                    // leaves item visibility, isChatItemShow and isNoticeItemShow as they were.
                    if(isShow.length>6){
                        isChatItemShow = isShow[3] == 1;
                        // Example: chatMessage 3 with isShow[3] equal to 1 turns on the chat red
                        // dot and stores isShowChatRed as true; these lines only ever store true.
                        if(result.chatMessage>0 && isChatItemShow){
                            controller.floatMenu.setChatItemRedDot(true);
                            // Uses mActivity, so init must have run before a config answer
                            // arrives.
                            PrefsUtil.putValue(mActivity.getApplicationContext(), "isShowChatRed", true);
                        }

                        isNoticeItemShow = isShow[5] == 1;
                        if(result.noticeMessage>0 && isNoticeItemShow){
                            controller.floatMenu.setNoticeItemRedDot(true);
                            PrefsUtil.putValue(mActivity.getApplicationContext(), "isShowNoticeRed", true);
                        }

                        controller.floatMenu.setSupportItemVisibility(isShow[0] == 1);
                        controller.floatMenu.setAccountItemVisibility(isShow[1] == 1);
                        controller.floatMenu.setCreditItemVisibility(isShow[2] == 1);
                        if(!isChatItemShow) {
                            controller.floatMenu.setChatItemVisibility(false);
                        }
                        controller.floatMenu.setAPKItemVisibility(isShow[4] == 1);
                        if(!isNoticeItemShow) {
                            controller.floatMenu.setNoticeItemVisibility(false);
                        }
                    }
                    //读取chatSleep的配置，用来设置刷新的间隔时间
                    configDelayMillis = result.chatSleep * 1000;

                    // Read from customerService with no null check, so an answer with showSdkBtn
                    // must also carry customerService, chatLinks, apkDownload and noticeLinks.
                    customerType = result.customerService.customerType;

                    // Example: chatMessage 0, noticeMessage 2 and isNoticeItemShow true show the
                    // ball's red dot; it stays off only when neither item has a count above zero
                    // while enabled.
                    controller.setRedDotShown(
                            (result.chatMessage>0&&isChatItemShow)||
                            (result.noticeMessage>0&&isNoticeItemShow));
                    chatUrl=result.chatLinks.url;
                    chatOpenInApp=result.chatLinks.inApp;
                    downloadUrl=result.apkDownload.url;
                    downloadOpenInApp=result.apkDownload.inApp;
                    customerServiceInApp = result.customerService.inApp;
                    noticeUrl=result.noticeLinks.url;
                    noticeInApp=result.noticeLinks.inApp;

                    // Each answer with showSdkBtn installs a new FloatBallClickHandler in place of
                    // the previous listener.
                    setFloatBallItemClick();
                }
                // The poll is rescheduled on every response to a request sent since the last login
                // or logout, so it stops when they remove the callback.
                if (round == pollRound) {
                    timePostHandler.postDelayed(configRunnable, configDelayMillis);
                }
            }
        };

        ResultListener<JGGError> failureListener = new ResultListener<JGGError>() {
            @Override
            public void callback(JGGError result) {
                // A failed fetch retries after the current configDelayMillis, so errors keep the
                // poll alive at the last interval received.
                if (round == pollRound) {
                    timePostHandler.postDelayed(configRunnable, configDelayMillis);
                }
            }
        };

        getSdkConfigs(_accessToken,successListener,failureListener);
    }

    private static ResultListener<Session> sessionResultListener;

    /**
     * Starts as the "" literal; a Rewarded create-transaction result stores its id here, and from
     * then on makePurchase and makeCredit accept a call only 20 s or more after the last accepted
     * one.
     */
    private static String rewardTransactionId= "";

    /**
     * Token of the last create-transaction request that succeeded, set on both the Rewarded and
     * the confirm-page path.
     */
    private static String rewardAccessToken = "";

    /**
     * Listeners of the pending purchase; the confirm page's callback reads and clears
     * purchaseResultListener.
     */
    public static ResultListener<JGGError> purchaseResultListenerOnError;
    public static ResultListener<PurchaseResult> purchaseResultListener;

    /**
     * Listeners of the pending credit, kept apart from the purchase listeners.
     */
    public static ResultListener<JGGError> creditResultListenerOnError;
    public static ResultListener<PurchaseResult> creditResultListener;

    /**
     * issdkcallback holds the issdk value of the latest accepted makeCredit call, and the credit
     * callback reads it when the answer arrives, not when the call was made.
     */
    private static Boolean rewardCompleted = false, showRewardVideo = false, rewardLoading = false, issdkcallback = false;

    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    /**
     * Starts 10000 ms in the past so the first purchase or credit passes the 1000 ms check; only
     * accepted calls move it.
     */
    private static long clickTimer = System.currentTimeMillis()-10000;
    //聊天服务地址
    public static String chatUrl;
    public static boolean chatOpenInApp;
    //下载apk地址(资源文件地址、下载地址)
    public static String downloadUrl;
    public static boolean downloadOpenInApp;
    public static boolean noticeInApp;
    public static String noticeUrl;
    /**
     * Stays 1 until a config answer sets it from customerService.customerType.
     */
    public static int customerType = 1;
    /**
     * Kept between config answers, so an answer whose isShow array is too short reuses the
     * previous chat and notice flags in the red-dot check.
     */
    public static boolean isChatItemShow;
    public static boolean isNoticeItemShow;

    public static String getVersionCode() {
        return VERSION;
    }

    /**
     * Sends one version check; login uses it as its first step.
     */
    public static void checkVersion(Context context, ResultListener<VersionCheckResult> successListener, ResultListener<JGGError> failureListener) {
        VersionCheckTask task =new VersionCheckTask(context,successListener,failureListener);
        task.execute();
    }

    /**
     * Each call builds a new task and executes it once; answers arrive through the two listeners.
     */
    public static void getSdkConfigs(String accessToken, ResultListener<GetSdkConfigsResult> successListener, ResultListener<JGGError> failureListener) {
        GetSdkConfigsRequest task =new GetSdkConfigsRequest(accessToken,successListener,failureListener);
        task.execute();
    }


    public static void keepOnlineStatus(String accessToken, ResultListener<KeepOnlineStatusResult> successListener, ResultListener<JGGError> failureListener) {
        KeepOnlineStatusTask task =new KeepOnlineStatusTask(accessToken,successListener,failureListener);
        task.execute();
    }

    /**
     * Stores the ids and the activity, then builds the float ball views without showing them; a
     * config answer or showFloatBall shows the ball later. This overload leaves adContext unset.
     */
    public static void init(String gameId, String attributionId, Environment environment, Activity mActivity) {
        if (initialized) {
            Log.e(TAG, "The SDK should not be initialized twice!");
            return;
        }

        JGGSDK.attributionId = attributionId;
        JGGSDK.gameId = gameId;
        // reading a field of ServerUrls makes its static setup run
        int environmentCode = ServerUrls.envMode;
        initialized = true;
        JGGSDK.mActivity = mActivity;

        // Passes false for both attachWebView and autoAdsorb2Left.
        initFloatBall(mActivity,false,false);
    }

    /**
     * Same as the first overload, but also stores adContext.
     */
    public static void init(String gameId, String attributionId, Environment environment, Activity mActivity,
                            Context adContext) {
        if (initialized) {
            Log.e(TAG, "The SDK should not be initialized twice!");
            return;
        }

        JGGSDK.attributionId = attributionId;
        JGGSDK.gameId = gameId;
        // reading a field of ServerUrls makes its static setup run
        int environmentCode = ServerUrls.envMode;
        JGGSDK.adContext = adContext;
        JGGSDK.mActivity = mActivity;
        initialized = true;

        initFloatBall(mActivity,false,false);
    }

    /**
     * The controller's activity, context and windowManager are set before updateScreenSize and
     * before the views are built, because those views receive the controller. A second call builds
     * new ball, menu and status bar views on the same shared controller.
     */
    public static void initFloatBall(Activity activity, boolean attachWebView, boolean autoAdsorb2Left) {
        PrefsUtil.init(activity);
        // Ball size is 50 dp turned into pixels for this activity's screen.
        int size = PrefsUtil.dp2px(activity, 50.0F);
        MenuConfig menuConfig = new MenuConfig(size, attachWebView, autoAdsorb2Left, MenuConfig.Position.LEFT_CENTER, 0);

        FloatBallController controller = FloatBallController.Holder.INSTANCE;

        controller.activity = activity;
        controller.context = activity;
        controller.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        controller.updateScreenSize();
        controller.floatBall = new FloatBall(controller.activity, controller, menuConfig);
        controller.floatMenu = new FloatMenu(controller.activity, controller, menuConfig);
        controller.statusBarView = new StatusBarView(controller.activity, controller);
    }

    /**
     * 主动显示floatBall
     */
    public static void showFloatBall() {
        FloatBallController.Holder.INSTANCE.show();
    }

    /**
     * 被动显示floatBall
     */
    public static void showFloatBallFromAttach() {
        FloatBallController controller = FloatBallController.Holder.INSTANCE;
        // The default -1 means the ball shows only when a stored last_status of 1 exists; a null
        // controller.context, before initFloatBall, also keeps it hidden.
        if (controller.context != null && (int) PrefsUtil.getValue(controller.context, "last_status", -1) == 1) {
            controller.show();
        }
    }

    /**
     * 动态显示聊天选项
     */

    public static void setChatItemVisibility(boolean visible){
       // Needs floatMenu, built by initFloatBall; the next config answer may set the chat item
       // again.
       FloatBallController.Holder.INSTANCE.floatMenu.setChatItemVisibility(visible);
    }

    public static void showRedPointFloatBall(boolean isShowRedPoint) {
        FloatBallController.Holder.INSTANCE.setRedDotShown(isShowRedPoint);
    }

    /**
     * 主动隐藏floatBall
     */
    public static void hideFloatBall() {
        FloatBallController.Holder.INSTANCE.hide(false);
    }

    /**
     * 被动隐藏floatBall
     */
    public static void hideFloatBallFromAttach() {
        FloatBallController.Holder.INSTANCE.hide(true);
    }

    //是否显示
    public static boolean isShowFloatBall() {
        // Reports the controller's attached flag, not whether a config answer enabled the ball.
        return FloatBallController.Holder.INSTANCE.attached;
    }

    /** Receives the float ball's menu clicks; the credit listeners of items 13 and 14 hold it. */
    public static class FloatBallClickHandler implements FloatBallController.FloatBallClickListener {
    }

    private static void setFloatBallItemClick() {
        // Called after each config answer, so the click listener exists only once a config fetch
        // has succeeded.
        FloatBallController.Holder.INSTANCE.setOnFloatBallClickListener(new FloatBallClickHandler());
    }

    private static void toast(Context context, String value){
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
    }

    /** Hides access tokens in text written to the log. */
    private static String maskToken(String text) {
        // Null input returns null, so log calls can pass text straight through.
        if (text == null) {
            return null;
        }
        // Example: "?gameId=7&accessToken=abc&x=1" becomes "?gameId=7&accessToken=***&x=1", and
        // {"accessToken":"abc"} becomes {"accessToken":"***"}; the first pattern stops at the next
        // &, and the second keeps the key, colon and opening quote through $1.
        return text.replaceAll("accessToken=[^&]*", "accessToken=***")
                .replaceAll("(\"accessToken\"\\s*:\\s*\")[^\"]*", "$1***");
    }

    /**
     * Logs in the user.
     *
     * @param sessionResultListener - a function called when request is complete
     */
    public static void login(ResultListener<Session> sessionResultListener, ResultListener<JGGError> failureListener, Context context) {
        // Kept in a static field, so a second login before the first page answers replaces this
        // listener and the earlier caller is never called.
        JGGSDK.sessionResultListener = sessionResultListener;
        cachedContext = context;
        mApplicationContext = context.getApplicationContext();

        //暂停token是否过期的查询
        timePostHandler.removeCallbacks(checkATRunnable);
        timePostHandler.removeCallbacks(configRunnable);
        // Bumping the round means answers to requests already sent schedule nothing, so after this
        // login's callback only its own polls run.
        pollRound++;

        ResultListener<VersionCheckResult> successListener = new ResultListener<VersionCheckResult>() {
            @Override
            public void callback(VersionCheckResult result) {
                Log.d(TAG,result.debugString());
                // The update path casts cachedContext to Activity, so login needs an Activity
                // context when an update is required; the login page is not opened then.
                if(result.requireUpdate){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.updateUrl));
                    cachedContext.startActivity(intent);
                    ((Activity) cachedContext).finish();
                } else {
                    Intent intent = new Intent(cachedContext, WebViewActivity.class);
                    Session session = PrefsUtil.getSession(cachedContext);

                    // Example: the login site URL followed by "/?gameId=G&attributionId=A".
                    String url = ServerUrls.getSiteUrl("login") + String.format("/?%s=%s&%s=%s",
                            "gameId", gameId,
                            "attributionId", attributionId);
                    // Added only when PrefsUtil holds a session, giving
                    // "...&attributionId=A&accessToken=T".
                    if (session != null) {
                        url += "&accessToken=" + session.accessToken;
                    }
                    intent.putExtra("uri", url);
                    Log.d(TAG,maskToken(url));
                    intent.putExtra("callback", new ResultListener<String>() {
                        @Override
                        public void callback(String result) {
                            Log.d(TAG,maskToken(result));
                            Gson mapper = new Gson();
                            // The page's answer must be a JSON Session; the fields below read it
                            // right away.
                            Session session = mapper.fromJson(result, Session.class);
                            _accessToken = session.accessToken;

                            // _accessToken is set first because both polls read it; the config
                            // fetch runs now and the first keep-alive after 280000 ms.
                            getConfig();
                            timePostHandler.postDelayed(checkATRunnable, delayMillis);

                            // Saves the session as JSON under CACHED_JGG_TOKEN in JGG_SDK_STORAGE;
                            // logout clears that file.
                            mApplicationContext.getSharedPreferences("JGG_SDK_STORAGE", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("CACHED_JGG_TOKEN", mapper.toJson(session))
                                    .apply();
                            // The listener is called once and then cleared together with
                            // cachedContext, so a repeat callback reaches no caller.
                            if (JGGSDK.sessionResultListener != null) {
                                JGGSDK.sessionResultListener.callback(session);
                            }
                            JGGSDK.sessionResultListener = null;
                            cachedContext = null;
                        }
                    });
                    cachedContext.startActivity(intent);
                }
            }
        };

        // Failures of the version check go straight to failureListener, and no page opens.
        checkVersion(cachedContext,successListener,failureListener);
    }

    /**
     * 退出登录用
     * @param context
     */
    public static void logout(Context context) {
        //暂停token是否过期的查询
        timePostHandler.removeCallbacks(checkATRunnable);
        timePostHandler.removeCallbacks(configRunnable);
        // Stops both polls and bumps the round, as login does, so answers in flight schedule
        // nothing.
        pollRound++;

        // Clears every key of JGG_SDK_STORAGE, including CACHED_JGG_TOKEN.
        context.getSharedPreferences("JGG_SDK_STORAGE", Context.MODE_PRIVATE).edit().clear().apply();

        // Calls PrefsUtil.init with the logout caller's context.
        PrefsUtil.init(context);
    }

    /**
     * Verifies an existing purchase.
     *
     * @param transactionId - the ID of the transaction to be verified
     */
    public static void verifyPurchase(String transactionId,ResultListener<TransactionStatus> successListener,
                                      ResultListener<JGGError> failureListener) {

        // Answers reach only the given listeners; no static state changes here.
        TransactionStatusTask task = new TransactionStatusTask(transactionId,successListener,failureListener);

        task.execute();
    }

    /**
     * Creates and starts the in-app purchase process.
     *
     * @param purchaseResultListener - a function called when a transaction has been created
     * @param purchaseRequest        - a PurchaseRequest model with product ID and price
     * @param context                - host context
     */
    public static void makePurchase(PurchaseRequest purchaseRequest, ResultListener<PurchaseResult> purchaseResultListener
            ,ResultListener<JGGError> purchaseResultListenerOnError, Context context) {

        // Drops the call when it comes within 1000 ms of the last accepted one, or within 20000 ms
        // once rewardTransactionId holds a Rewarded id. Example: 5000 ms after an accepted call it
        // goes ahead with no reward id, but returns with one; at 25000 ms it goes ahead either
        // way.
        if (System.currentTimeMillis() - clickTimer < 1000 || rewardTransactionId != "") {
            if (System.currentTimeMillis() - clickTimer < 20000) {
                return;
            }
        }

        clickTimer = System.currentTimeMillis();
        JGGSDK.purchaseResultListener = purchaseResultListener;
        JGGSDK.purchaseResultListenerOnError = purchaseResultListenerOnError;
        purchaseContext = context;
        adContext = context;

        // With no stored session the request goes out with an empty token.
        Session session = PrefsUtil.getSession(context);
        String accessToken = "";
        if (session != null) {
            accessToken = session.accessToken;
        }
        // Final copy so the callbacks below see the token this request used.
        final String requestToken = accessToken;

        // Failures of the create request go straight to the purchaseResultListenerOnError
        // argument.
        CreateTransactionRequest task = new CreateTransactionRequest(accessToken, purchaseRequest,
            new ResultListener<CreateTransactionResult>() {
                @Override
                public void callback(CreateTransactionResult result) {
                    rewardAccessToken = requestToken;
                    Log.d(TAG,result.debugString());
                    // A Rewarded result only records the reward state; no page opens and no
                    // purchase listener is called here.
                    if (result.status != null&&result.status.equals("Rewarded")){
                        showRewardVideo = true;
                        rewardTransactionId=result.transactionId;
                    } else {
                        Intent intent = new Intent(purchaseContext, WebViewActivity.class);
                        String url = ServerUrls.getSiteUrl("confirm-purchase") + String.format("/?%s=%s&%s=%s",
                                "gameId", gameId,
                                "attributionId", attributionId);
                        // An empty token is left off the URL, giving
                        // "...&attributionId=A&transactionId=X".
                        if (requestToken != null && !requestToken.isEmpty()) {
                            url += "&accessToken="+requestToken;
                        }
                        url = url + "&transactionId="+result.transactionId;
                        intent.putExtra("uri", url);
                        Log.d(TAG,maskToken(url));
                        intent.putExtra("callback", new ResultListener<String>() {
                            @Override
                            public void callback(String result) {
                                Gson mapper = new Gson();
                                PurchaseResult purchaseResult = mapper.fromJson(result, PurchaseResult.class);
                                ResultListener<PurchaseResult> listener = JGGSDK.purchaseResultListener;
                                // The field is cleared before the call, so a listener that starts
                                // another purchase keeps the new listener it sets.
                                JGGSDK.purchaseResultListener = null;
                                purchaseContext = null;

                                listener.callback(purchaseResult);
                            }
                        });
                        purchaseContext.startActivity(intent);
                    }

                }
            }, purchaseResultListenerOnError);
        task.execute();
    }

    public static void makeCredit(PurchaseRequest purchaseRequest, ResultListener<PurchaseResult> purchaseResultListener,
                                  ResultListener<JGGError> purchaseResultListenerOnError, Context context, Boolean issdk) {
        // Same guard as makePurchase over the shared clickTimer, so an accepted purchase also
        // blocks a credit for 1000 ms.
        if(System.currentTimeMillis() - clickTimer < 1000 || rewardTransactionId !=""){
            if (System.currentTimeMillis() - clickTimer < 20000) {
                return;
            }
        }

        clickTimer= System.currentTimeMillis();
        JGGSDK.creditResultListener = purchaseResultListener;
        JGGSDK.creditResultListenerOnError = purchaseResultListenerOnError;
        creditContext = context;
        issdkcallback = issdk;
        adContext = context;

        Session session = PrefsUtil.getSession(context);
        String accessToken = "";
        if (session != null) {
            accessToken = session.accessToken;
        }
        final String requestToken = accessToken;

        // Uses the fallback create request; its failures go straight to the error listener
        // argument.
        CreateTransactionFallbackRequest task = new CreateTransactionFallbackRequest(accessToken, purchaseRequest,
            new ResultListener<CreateTransactionResult>() {
                @Override
                public void callback(CreateTransactionResult result) {
                    rewardAccessToken = requestToken;
                    Log.d(TAG,result.debugString());
                    if (result.status != null
                        &&result.status.equals("Rewarded")) {
                        showRewardVideo = true;
                        rewardTransactionId=result.transactionId;
                    } else {
                        Intent intent = new Intent(creditContext, WebViewActivity.class);
                        String url = ServerUrls.getSiteUrl("confirm-purchase");
                        // With issdkcallback set, the sdk-callback page replaces confirm-purchase.
                        if (issdkcallback) {
                            url = ServerUrls.getSiteUrl("sdk-callback");
                        }
                        url += String.format("/?%s=%s&%s=%s",
                                "gameId", gameId,
                                "attributionId", attributionId);
                        if (requestToken != null && !requestToken.isEmpty()) {
                            url += "&accessToken="+requestToken;
                        }
                        url = url + "&transactionId="+result.transactionId;
                        // Example with issdk true: the sdk-callback URL followed by
                        // "/?gameId=G&attributionId=A&transactionId=X&showReturnBtn=1".
                        if(issdkcallback) url += "&showReturnBtn="+1;
                        intent.putExtra("uri", url);
                        Log.d(TAG,maskToken(url));
                        intent.putExtra("callback", new ResultListener<String>() {
                            @Override
                            public void callback(String result) {
                                Gson mapper = new Gson();
                                PurchaseResult purchaseResult = mapper.fromJson(result, PurchaseResult.class);
                                // Uses the credit listener fields, so a credit flow never
                                // overwrites the listener of a pending purchase. clickTimer,
                                // adContext and the reward fields are still shared.
                                ResultListener<PurchaseResult> listener = JGGSDK.creditResultListener;
                                // Cleared before the call, for the same reason as in makePurchase.
                                JGGSDK.creditResultListener = null;
                                creditContext = null;

                                listener.callback(purchaseResult);
                            }
                        });
                        creditContext.startActivity(intent);
                    }

                }
            }, purchaseResultListenerOnError);
        task.execute();
    }

    //************************************************** JGG FloatBall URI Jump Start **************************************************************

    /** 打开内嵌WebView */
    public static void openLinkInApp(String url) {
        // Does nothing before init or for a null or empty url.
        if (mActivity != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("uri", url);
            Log.d(TAG,url);
            mActivity.startActivity(intent);
        }
    }

    public static void openLinkOutApp(String url) {
        if (mActivity != null && !TextUtils.isEmpty(url)) {
            // Opens the url with ACTION_VIEW, leaving the choice of app to the system.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        }
    }

    /**客服中心*/
    public static void showCustomerSupport(Context context) {
        String url = ServerUrls.getSiteUrl("game-support");
        Session session = PrefsUtil.getSession(context);
        // Example: the game-support URL followed by "/?gameId=G", then "&accessToken=T" when
        // PrefsUtil holds a session.
        url += String.format("/?%s=%s", "gameId", gameId);
        if (session != null) {
            url += "&accessToken=" + session.accessToken;
        }

        Intent intent;
        // Follows the latest config answer; the in-app intent names mActivity but is started from
        // the given context.
        if (customerServiceInApp) {
            intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("uri", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        context.startActivity(intent);
    }

    /**客服中心2*/
    public static void showCustomerSupport2(Context context) {
        // Builds the same URL and intent as showCustomerSupport, but from the game-support2 page.
        String url = ServerUrls.getSiteUrl("game-support2");
        Session session = PrefsUtil.getSession(context);
        url += String.format("/?%s=%s", "gameId", gameId);
        if (session != null) {
            url += "&accessToken=" + session.accessToken;
        }

        Intent intent;
        if (customerServiceInApp) {
            intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra("uri", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        context.startActivity(intent);
    }

    //***********************************************************************************************************
}
