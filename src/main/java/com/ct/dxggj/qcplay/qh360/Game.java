/*
 * Hosts the native game in a cocos2d-x activity and gives the native side static entry points for
 * device information, storage path selection, embedded web views, a resumable self-update
 * download, analytics and the Matrix game-center SDK (login, logout, payment, real-name,
 * anti-addiction and quit). onCreate must run before any static method, because it sets the static
 * context, the preferences, mHandlerDownload and mAlipayClient that those methods dereference. A
 * self-update flows from downloadPackage to a Download worker thread, which reports progress as
 * messages to mHandlerDownload on the main thread and keeps its resume offset under the
 * "DllastPos" key through Tools. Login results store the access token in the shared pay object,
 * which payment fills with order fields and getPayIntent copies into the SDK intent.
 */
package com.ct.dxggj.qcplay.qh360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.corntree.Utils;
import com.corntree.alipay.AlipayClient;
import com.corntree.alipay.AlipayListener;
import com.ct.dxggj.qcplay.qihoo.qh360.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity whose single live instance is published through the static context field, so the
 * native code can reach it from static methods.
 */
public class Game extends Cocos2dxActivity {
    static {
        // Runs in the static initializer, so the native methods exitApp and setFailTag are bound
        // before any instance exists or the native side calls back.
        System.loadLibrary("game");
    }

    /**
     * The name of the base resource list, exposed publicly for other code to read.
     */
    public static final String s_listFile = "base_res";
    /**
     * Chosen by initSdcardPath during onCreate; it stays null when neither mounted external
     * storage nor any storage volume is found.
     */
    public static String sdcardPath;
    /**
     * Also serves as the SharedPreferences file name that onCreate opens.
     */
    private static final String GAMETAG = "com.ct.dxggj.qcplay" + ".qh360";
    private static final String CompanyProduction = "com.ct.dxggj.qcplay";
    private static final String PartnerPlatform = "qh360";
    private static final int REQUEST_CODE = 998;
    /**
     * 0 until InitGamePathInSdcard finds mounted external storage and sets it to 1; native code
     * reads it through getSdcardType.
     */
    private static int sdcardtype = 0;
    private static int PartnerPlatformTag = 1;
    /**
     * Stays "/" when external storage is not mounted at startup; otherwise becomes the game folder
     * path with a trailing slash.
     */
    private static String GamePathInSdcard = "/";
    private final static String AppVersionInfo = "1.6.3";
    private final static String ResVersionInfo = "1.1.4";

    /**
     * The initial 1 holds only until onCreate calls InitGameVersion, which overwrites both version
     * fields.
     */
    private static int KidsAppVersion = 1;
    private static int KidsResVersion = 1;
    /**
     * Assigned in onCreate; every static helper dereferences it, so calling one before onCreate
     * throws a NullPointerException.
     */
    public static Game context;
    public static int s_percent = 0;
    public static int s_total = 0;
    public static int s_count = 0;
    /**
     * Set by setFail; nothing in this class resets it to false.
     */
    public static boolean s_isFail = false;
    /**
     * Byte count that CheckFailReason converts to whole megabytes before comparing it with free
     * space.
     */
    public static long s_needSpace = 0;

    /**
     * Failure reasons handed to setFail and from there to the native setFailTag.
     */
    public final static int NOSDCARD = 1;
    public final static int NOSPACE = 2;
    public final static int UNKWON = 3;
    public final static int FILEERROR = 4;


    /**
     * Built in onCreate; its Ok button kills the whole process and its Cancel button only
     * dismisses it.
     */
    private static AlertDialog mDialog = null;
    /**
     * Held only between onResume and onPause, and released and nulled in onPause.
     */
    private PowerManager.WakeLock mWakeLock;
    private static ClipboardManager clipboard = null;
    //支付
    public static QihooPayInfo pay = new QihooPayInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native side gets the class name in slash form, e.g. com/ct/dxggj/qcplay/qh360/Game,
        // which is the form JNI class lookup expects.
        Utils.nativeSetJniClassName(getClass().getName().replace('.', '/'));
        // Published before anything else in onCreate uses it, since StorageList and the static
        // helpers read context.
        context = this;
        Tools.init(this);
        // Must be assigned before initSdcardPath, which commits the chosen storage path into these
        // preferences.
        preferences = getSharedPreferences(GAMETAG, MODE_PRIVATE);
        initSdcardPath();

        TalkingDataGA.sPlatformType = 1;
        TalkingDataGA.DEBUG = true;

        // The version and path setup run before Matrix.init, so native code sees final values once
        // it starts querying them.
        InitGameVersion();
        sdcardtype = 0;
        InitGamePathInSdcard();
        // Initialises the game-center SDK; login, logout, payment and quit all go through Matrix
        // afterwards, and onDestroy pairs this with Matrix.destroy.
        Matrix.init(this);

        // 创建一个AlertDialog
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 点击"Ok"后关闭程序
                Log.d("aaaaa", "AlertDialog.Builder1 --------");
                exitGame();
            }
        });
        mDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}

        });
        // Created on the main thread inside onCreate, so handleMessage runs on the main looper
        // even though the Download thread posts to it; it touches the dialog views, which must
        // only be used on that thread.
        mHandlerDownload = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // downloadPackage always sends START before any other message and a Handler
                    // delivers in order, so the dialog and its views exist before a POSITION,
                    // COMPLETE or ERROR message arrives.
                    case MSG_DOWNLOAD_START:
                        LayoutInflater factory = LayoutInflater.from(Game.this);
                        final View view = factory.inflate(R.layout.dialog_download_progress, null);

                        Log.d("aaaaa", "AlertDialog.Builder2 --------");
                        AlertDialog.Builder builder = new AlertDialog.Builder(Game.this); // 创建对话框构建器
                        Log.d("aaaaa", "AlertDialog.Builder3 --------");
                        mDlgDownload = builder.setTitle(R.string.download_res_ing)
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Cancel raises the flag the Download loop polls,
                                                // saves the in-memory position as the resume offset,
                                                // and then kills the process.
                                                Game.cancel();
                                                mDlgDownload = null;
                                                Tools.setIntegerForKey("DllastPos", iDownloadFilePosition);

                                                exitGame();
                                            }
                                        })
                                .setView(view).show();
                        Log.d("aaaaa", "AlertDialog.Builder4 --------");
                        mDlgDlTv = (TextView) view.findViewById(R.id.tv_download);
                        mDlgDlProgressBar = (ProgressBar) view.findViewById(R.id.pb_download);
                        mDlgDlProgressBar.setProgress(0);
                        // Back-press dismissal is disabled, so the only way out of the dialog is
                        // the cancel button.
                        mDlgDownload.setCancelable(false);
                        break;
                    // Both values come in bytes and are shown in KB; for pos 512000 and fileSize
                    // 2048000 the text shows 500 and 2000 and the bar gets 100*512000/2048000 =
                    // 25. Multiplying before dividing keeps integer precision, and Download never
                    // sends a size of zero or less because it returns early on that.
                    case MSG_DOWNLOAD_POSITION:
                        Bundle b = msg.getData();
                        long fileSize = b.getLong(MSG_KEY_DOWNLOAD_FILESIZE);
                        long pos = b.getLong(MSG_KEY_DOWNLOAD_POSITION);

                        String content = String.format(Game.context.getString(R.string.download_res_position),pos / 1024, fileSize / 1024);
                        mDlgDlTv.setText(content);

                        long progress = (100 * pos / fileSize);
                        mDlgDlProgressBar.setProgress((int) progress);
                        break;
                    // Complete and error only change the text; the dialog stays up until the
                    // process exits or the user cancels.
                    case MSG_DOWNLOAD_COMPLETE:
                        content = Game.context.getString(R.string.download_res_complete);
                        mDlgDlTv.setText(content);

                        break;
                    case MSG_DOWNLOAD_ERROR:
                        content = Game.context.getString(R.string.download_res_error);
                        mDlgDlTv.setText(content);
                        break;
                    default:
                        break;
                }
            }
        };


        // Each listener callback that shows a toast posts it through runOnUiThread, so it appears
        // on the main thread whichever thread calls the listener; success and endGetTradNo show
        // nothing.
        mAlipayClient = new AlipayClient(this, new AlipayListener() {
            /**
             * 支付成功
             */
            public void success() {
            }

            /**
             * 支付失败，返回码为mCode
             *
             * @param mCode
             */
            public void fail(final int mCode) {
                Game.context.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Game.context, Game.context.getResources().getString(R.string.payerrobymsg), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

            /**
             * 异常
             */
            public void exception() {
                Game.context.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Game.context, Game.context.getResources().getString(R.string.payerrobymsg), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

            /**
             * 支付服务器通信出错
             *
             * @param mCode
             */
            public void erro(final int mCode) {
                Game.context.runOnUiThread(new Runnable() {
                    public void run() {
                        // The server error code is appended to the localized message so the user
                        // sees the numeric code.
                        Toast.makeText(Game.context, Game.context.getResources().getString(R.string.payerrobycode) + mCode,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 开始从服务器获取订单信息
             */
            public void startGetTradNo() {
                Game.context.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Game.context, Game.context.getResources().getString(R.string.paywaiting), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

            /**
             * 获取订单结束
             */
            public void endGetTradNo() {
            }

            /**
             * 调起支付
             */
            public void startAlipay() {
                Game.context.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Game.context, Game.context.getResources().getString(R.string.startpay), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

            /**
             * 支付非正常结束
             *
             * @param mCode
             */
            public void endUnnormal(final int mCode) {
                Game.context.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Game.context, Game.context.getResources().getString(R.string.payerrobymsg), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        // This Game acquires a resource which should be released when the
        // activity
        // goes away, so we will acquire it here and release it in onPause().
        super.onResume();
        // A fresh wake lock is made on every resume; with reference counting turned off, the
        // single release in onPause frees it however many times acquire was called.
        mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "pet");
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
        TalkingDataGA.onResume(this);

    }

    //暂停时停止。
    @Override
    protected void onPause() {
        // This Game acquires a resource which should be released when the
        // activity
        // goes away, so we will release it here and acquire it in onResume().
        super.onPause();
        // Native music is paused whenever the activity leaves the foreground.
        Utils.nativePauseMusic();
        // The null check and nulling make a second onPause without a resume harmless.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        TalkingDataGA.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK set up by Matrix.init; mQuitCallback also calls onDestroy directly
        // before killing the process.
        Matrix.destroy(this);
    }

    /**
     * Replaces the initial value 1 with the fixed packed integers that native code reads through
     * getKidsAppVersion and getKidsResVersion.
     */
    private void InitGameVersion() {
        // Versions packed as major << 16 | minor << 8 | patch
        KidsAppVersion = 67075;
        KidsResVersion = 65796;
    }

    /**
     * Returns whatever TelephonyManager reports as the device id, which can be null.
     */
    public static String getIMEI() {
        String deviceIMEI = ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        return deviceIMEI;
    }

    /**
     * Reads versionName from the installed package's manifest; returns null if the package lookup
     * fails.
     */
    public static String getAppVersion() {
        PackageManager pm = context.getPackageManager();
        String ver = null;
        try {
            PackageInfo info =pm.getPackageInfo(context.getPackageName(), 0);
            ver = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * When Wi-Fi reports no MAC address, the current time in milliseconds is returned as a string
     * instead, so that fallback differs on every call.
     */
    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String addreString = info.getMacAddress();
        if (addreString == null) {
            addreString = String.valueOf(System.currentTimeMillis());
        }

        return addreString;
    }

    /**
     * Returns an empty string when external storage is not mounted; otherwise it builds a fixed
     * folder plus strPlatForm under the storage root, creates it if absent and returns it with a
     * trailing slash.
     */
    public static String createGameResDir(String strPlatForm)
    {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(!sdCardExist)
        {
            return "";
        }

        File sdDir = Environment.getExternalStorageDirectory();
        String strResDir = sdDir.toString() + "/com.corntree.hl.uc/" + strPlatForm;
        File resDir = new File(strResDir);
        if (!resDir.exists()) {
            resDir.mkdirs();
        }
        strResDir+="/";
        return strResDir;

    }
    public static String GetGamePathInSdcard()
    {
        return GamePathInSdcard;
    }

    /**
     * Builds the game folder as the storage root plus CompanyProduction.PartnerPlatform, the same
     * text as GAMETAG. It creates the folder if missing and only then marks sdcardtype as 1; with
     * no mounted storage both fields keep their defaults.
     */
    private void InitGamePathInSdcard()
    {

        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(!sdCardExist)
        {
            return ;
        }

        File sdDir = Environment.getExternalStorageDirectory();
        String strResDir = sdDir.toString() + "/" + CompanyProduction + "." + PartnerPlatform;
        File resDir = new File(strResDir);
        if (!resDir.exists()) {
            resDir.mkdirs();
        }
        GamePathInSdcard = strResDir+"/";
        System.out.println(GamePathInSdcard);
        sdcardtype = 1;
    }

    /**
     * 0 means no mounted external storage was found at startup, and 1 means GamePathInSdcard
     * points at the game folder.
     */
    public static int getSdcardType(){
        return sdcardtype;
    }

    public static int getKidsAppVersion() {
        return KidsAppVersion;
    }
    public static int getKidsResVersion() {
        return KidsResVersion;
    }
    public static String GetPartnerPlatform()
    {
        return PartnerPlatform;

    }


    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, usually a browser; the activity
     * keeps running.
     */
    public static void UpdateVersionbyWeb(String strWebUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(strWebUrl);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    /**
     * Starts the package installer on a local APK file, launched from the activity context.
     */
    public static void setupAPK(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Opens the URL in a separate full-screen WebActivity, which receives it as the "data" extra.
     */
    public static void OpenWebViewFullScreen(String url)
    {
        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        intent.putExtra("data",url);
        context.startActivity(intent);
    }


    /**
     * The last requested geometry is kept in statics so the UI-thread Runnable posted by
     * openWebView can read it.
     */
    static String openWeb_url;
    static int openWeb_x;
    static int openWeb_y;
    static int openWeb_width;
    static int openWeb_height;
    public static native void exitApp();
    /**
     * The view currently added to framelayout for the embedded page; closeWebView removes
     * whichever view was stored here last.
     */
    static View publicView;
    /**
     * Callable from any thread: it stores the request and then builds and attaches the WebView on
     * the UI thread, with JavaScript enabled. x, y, width and height are pixels within
     * framelayout.
     */
    public static void openWebView(String url,int x,int y,int width, int height)
    {

        openWeb_url = url;
        openWeb_x = x;
        openWeb_y = y;
        openWeb_width = width;
        openWeb_height = height;

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(context);
                webView.setVisibility(View.GONE);
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                    }
                });
                WebSettings settings = webView.getSettings();
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setJavaScriptEnabled(true);
                RelativeLayout rl;
                RelativeLayout.LayoutParams rlpw ;
                // Build.VERSION.SDK is a string, so it is parsed before comparing with Honeycomb
                // (API 11).
                if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
                    rl = new RelativeLayout(context);
                    // Below API 11 the page sits in a black container reaching from the origin to
                    // the rect's far corner, with the web view pinned to its bottom right. For
                    // x=100, y=50, w=300, h=200 on an 800-pixel-tall screen the container is
                    // 400x250, the web view 306x206, and bottomMargin 800-200-50 = 550.
                    FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                            openWeb_x + openWeb_width, openWeb_y + openWeb_height, Gravity.BOTTOM);
                    rlpw = new RelativeLayout.LayoutParams(openWeb_width + 6, openWeb_height + 6);
                    rlpw.alignWithParent = true;
                    rlpw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlpw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rl.setBackgroundColor(0);
                    Display display = context.getWindowManager().getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    rlpw.bottomMargin = metrics.heightPixels - openWeb_height - openWeb_y;

                    WebSettings webSettings = webView.getSettings();
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    rl.addView(webView, rlpw);
                    rl.setBackgroundColor(Color.BLACK);
                    framelayout.addView(rl, rlp);
                    publicView = rl;
                }else {
                    publicView = webView;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(openWeb_width, openWeb_height);
                    params.leftMargin = openWeb_x;
                    params.topMargin = openWeb_y;
                    framelayout.addView(publicView, params);
                }
                // The view becomes visible and starts loading only after it has been attached to
                // the layout.
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(openWeb_url);
            }
        });
    }

    /**
     * Posts the removal to the UI thread; it does nothing when no page is open or framelayout is
     * not set.
     */
    public static void closeWebView()
    {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (publicView != null && framelayout != null) {
                    publicView.setVisibility(View.GONE);
                    framelayout.removeView(publicView);
                    publicView = null;
                }
            }
        });
    }

    /**
     * Kills this process at once, so no lifecycle callbacks or finally blocks in other threads run
     * afterwards; callers do any saving first.
     */
    public static void exitGame() {
        android.os.Process.killProcess(android.os.Process.myPid()); // 获取PID
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only results for REQUEST_CODE reach the superclass; results for any other request code
        // are dropped here.
        switch (requestCode) {
            case REQUEST_CODE:
                super.onActivityResult(requestCode, resultCode, data);
                break;

            default:
                break;
        }
    }



    /**
     * Passes the reason to native code first, then raises the Java-side flag.
     */
    public static void setFail(int tag) {
        setFailTag(tag);
        s_isFail = true;
    }

    //判断某个目录的空间是否够用，目录必须存在。否则返回空间为0
    public static long getAvailableMemoryByPath(String Path) {

        // Free space is available blocks times block size in whole megabytes, truncated: 100000
        // blocks of 4096 bytes are 409,600,000 bytes, which gives 390. A path that does not exist,
        // including an empty string, gives 0.
        File file = new File(Path);
        long memory = 0;
        if (file.exists()) {
            final StatFs stat = new StatFs(Path);
            final long blockSize = stat.getBlockSize();
            final long availableBlocks = stat.getAvailableBlocks();
            memory = blockSize * availableBlocks / 1024 / 1024; //MByte
        }

        return memory;
    }

    public static native void setFailTag(int tag);

    //get sdcard
    private StorageManager mStorageManager;
    /**
     * Looked up by reflection in StorageList; getVolumePaths must only run after that lookup, or
     * the invoke call hits a null method.
     */
    private Method mMethodGetPaths;

    /**
     * Returns null when the reflective call fails; StorageList is the only caller shown.
     */
    public String[] getVolumePaths() {
        String[] paths = null;
        try {
            paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Reads the volume list through StorageManager's getVolumePaths by reflection; the result is
     * null if context is unset or the method cannot be found.
     */
    public String[] StorageList(Activity activity) {
        String[] paths = null;
        if (context != null) {
            mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
                paths = getVolumePaths();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return paths;

    }

    /**
     * The preferences key under which initSdcardPath stores the chosen path.
     */
    private String read_path = "sdcard_path";
    private SharedPreferences preferences;
    /**
     * The external storage root is the default. When it has under 300 MB free, every storage
     * volume is scanned and the one with the most free space wins, for example a root with 120 MB
     * against a volume with 2048 MB picks the volume. The result is kept in sdcardPath and
     * committed to preferences; if there is neither a root nor any volume, nothing is stored.
     */
    public void initSdcardPath(){
        String defaultsdcardPath = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            defaultsdcardPath = Environment.getExternalStorageDirectory().toString();
        }
        String[] paths = StorageList(this);
        if (!TextUtils.isEmpty(defaultsdcardPath) || !(paths == null || paths.length <= 0)) {
            long size = getAvailableMemoryByPath(defaultsdcardPath);
            // With an empty default path size is 0, so any volume with space replaces it.
            if (size < 300 && paths != null) {
                for (String path : paths) {
                    long tempSize = getAvailableMemoryByPath(path);
                    if (tempSize > size) {
                        size = tempSize;
                        defaultsdcardPath = path;
                    }
                }
            }
            sdcardPath = defaultsdcardPath;
            preferences.edit().putString(read_path, sdcardPath).commit();
        }
    }
    /**
     * Free megabytes of the chosen path as a string, or "0" when that path does not exist.
     */
    public static String getDefaultSDcardFreeSize(){
        long size = getAvailableMemoryByPath(sdcardPath);
        return "" + size;
    }

    /**
     * Records NOSDCARD when external storage is unmounted. Otherwise it records NOSPACE when the
     * needed megabytes exceed 1.1 times the free megabytes: s_needSpace = 524,288,000 bytes is 500
     * MB, and 400 MB free gives 440, so NOSPACE is set. If neither case applies, no failure is
     * recorded.
     */
    public static void CheckFailReason() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            setFail(NOSDCARD);
        } else {
            long space = getAvailableMemoryByPath(sdcardPath);
            if ((s_needSpace / 1024 / 1024) > (space * 1.1)) {
                setFail(NOSPACE);
            }
        }
    }

    /**
     * A static handler that ignores message contents: any message it receives starts the SDK quit
     * flow.
     */
    private static Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            doSdkQuit();
            return true;
        }

    });

    /**
     * The string array is attached but never read; sending any message is what triggers doSdkQuit.
     */
    public static void sayHello(String[] values) {
        Message mes = new Message();
        mes.obj = values;
        mHandler.sendMessage(mes);
    }

    /**
     * The price goes to mAlipayClient as a two-decimal string, e.g. 6.0f becomes "6.00"; the call
     * is made on the UI thread and needs mAlipayClient to have been created in onCreate.
     */
    public static void buy(final String subject, final String desp, final float price,
                           final String orderId, int token, final String callbackUrl) {
        Log.d("aaaaa", "buy --------");
        context.runOnUiThread(new Runnable() {
            public void run() {
                mAlipayClient.pay(subject, desp, String.format("%.2f", price),
                        orderId, callbackUrl);
            }
        });
    }

    /**
     * Created in onCreate with a listener that turns payment progress and failures into toasts.
     */
    public static AlipayClient mAlipayClient;

    /**
     * Launches the installer for the APK with FLAG_ACTIVITY_NEW_TASK; used both when an existing
     * APK matches and after a download finishes.
     */
    private static void openFile(String fileName) {
        Log.e("OpenFile", fileName);
        File file = new File(fileName);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * Only http or https style network URLs are opened, and the activity then finishes; any other
     * string is ignored.
     */
    public static void download(String downloadUrl) {
        if (URLUtil.isNetworkUrl(downloadUrl)) {
            Uri uri = Uri.parse(downloadUrl);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
            context.finish();
        }
    }

    /**
     * Offers plain text to any app that accepts ACTION_SEND.
     */
    public static void shareToSns(String shareContent) {
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain"); // 纯文本
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        context.startActivity(intent);
    }

    /**
     * Sets the flag the Download thread checks before opening the stream and after every read.
     */
    public static void cancel() {
        mCanceled = true;
    }

    /**
     * Loads the saved resume offset and shows the progress dialog first, so even argument errors
     * have a dialog to report into. An empty url or path reports an error and returns. An
     * exception here, including a null newVersion or an APK with no versionName making compareTo
     * throw, is reported as a download error.
     */
    public static void downloadPackage(String url, String path, String newVersion) {
        iDownloadFilePosition = Tools.getIntegerForKey("DllastPos", 0);
        mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_START);
        if (url == null || url.length() == 0) {
            mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
            return;
        }
        if (path == null || path.length() == 0) {
            mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
            return;
        }
        try {
            mCanceled = false;
            // path is used as a directory prefix, so it must end with a separator for the file to
            // land inside it.
            String absPath = path + APK_NAME;
            File file = new File(absPath);
            // An APK already on disk with this app's package name and a versionName equal to
            // newVersion is installed directly without downloading; any other APK there is
            // deleted.
            if (file.exists()) {
                // 已下载的安装包与目标版本一致时直接安装
                PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
                if (pkgInfo != null) {
                    String packageName = pkgInfo.packageName;
                    String version = pkgInfo.versionName;
                    if (context.getPackageName().equals(packageName) && newVersion.compareTo(version) == 0) {
                        mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
                        openFile(absPath);
                        exitGame();
                        return;
                    }
                }
                file.delete();
            }
            // The network transfer runs on its own thread; this method returns as soon as it
            // starts.
            Thread thread = new Download(url, path);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
        }
    }

    /**
     * Shared between the UI thread, which sets it through cancel, and the Download thread, which
     * polls it.
     */
    private static boolean mCanceled = false;
    /**
     * Bytes already in the temp file, including any resumed offset; it is stored as "DllastPos" on
     * cancel and when the download stream closes.
     */
    private static int iDownloadFilePosition = 0;
    private AlertDialog mDlgDownload;
    private TextView mDlgDlTv;
    private ProgressBar mDlgDlProgressBar;
    public static final int MSG_DOWNLOAD_START = 200;
    public static final int MSG_DOWNLOAD_POSITION = 201;
    public static final int MSG_DOWNLOAD_COMPLETE = 202;
    public static final int MSG_DOWNLOAD_ERROR = 203;
    public static final String MSG_KEY_DOWNLOAD_FILESIZE = "downloadsize";
    public static final String MSG_KEY_DOWNLOAD_POSITION = "downloadpos";
    private static Handler mHandlerDownload;
    /**
     * The finished download; APK_TMP holds the partial file while bytes are still arriving.
     */
    public static final String APK_NAME = "pet2.apk";
    public static final String APK_TMP = "pet2.tmp";
    /**
     * Downloads to APK_TMP under the given directory, resuming from the saved "DllastPos" offset,
     * renames it to APK_NAME, checks its package name and starts the installer.
     */
    public static class Download extends Thread{
        private String mPath ="";
        private String mUrl="";
        public Download(String url, String path) {
            mUrl=url;
            mPath=path;
        }
        public void run() {
            InputStream is = null;
            RandomAccessFile raf= null;
            try {
                URL url = new URL(mUrl);
                URLConnection conn = url.openConnection();

                File dir = new File(mPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filePath = mPath + APK_TMP;
                File tmpFile = new File(filePath);
                // A missing temp file means a fresh start at offset 0; an existing one makes the
                // request ask only for bytes from the saved offset onward.
                if(!tmpFile.exists()){
                    tmpFile.createNewFile();
                    Tools.setIntegerForKey("DllastPos", 0);
                }else {
                    // 断点续传：从上次的位置继续下载
                    conn.setRequestProperty("RANGE", "bytes=" + Tools.getIntegerForKey("DllastPos", 0) + "-");
                    Log.d("aaaaa","1 lastPos " + Tools.getIntegerForKey("DllastPos", 0));
                }
                conn.connect();
                // A plain 200 reply means the server is sending the whole file rather than a
                // partial range, so the offset resets to 0 and writing restarts at the beginning.
                if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Tools.setIntegerForKey("DllastPos", 0);
                }
                // For a range reply this is only the remaining length; an unknown length (-1) or 0
                // is treated as an error.
                long fileSize = conn.getContentLength();

                if( fileSize <= 0 ){
                    Game.mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                    return ;
                }

                if(Game.mCanceled) {
                    return;
                }
                is = conn.getInputStream();

                if (is == null) {
                    Game.mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                    return ;
                }
                raf = new RandomAccessFile(filePath,"rw");
                // Writing starts at the saved offset, which is 0 after a fresh start or a 200
                // reply.
                raf.seek(Tools.getIntegerForKey("DllastPos", 0));
                byte[] buf = new byte[4096];
                int iReadNum = 0;
                iDownloadFilePosition = Tools.getIntegerForKey("DllastPos", 0);

                // fileSize becomes the full size for progress: 1,000,000 bytes saved plus
                // 3,000,000 remaining gives 4,000,000, so the bar starts at 25%.
                fileSize += Tools.getIntegerForKey("DllastPos", 0);

                while (true) {
                    iReadNum = is.read(buf);
                    if (iReadNum == -1 ) {
                        break;
                    }
                    // On cancel the current position is saved and the thread returns; the finally
                    // block closes the file and saves the same position again.
                    if (Game.mCanceled) {
                        Tools.setIntegerForKey("DllastPos", iDownloadFilePosition);
                        return;
                    }
                    raf.write(buf, 0, iReadNum);
                    iDownloadFilePosition += iReadNum;

                    // One progress message is posted per read chunk of up to 4096 bytes.
                    Message msg = new Message();
                    msg.what = MSG_DOWNLOAD_POSITION;
                    Bundle b = new Bundle();
                    b.putLong(MSG_KEY_DOWNLOAD_FILESIZE, fileSize);
                    b.putLong(MSG_KEY_DOWNLOAD_POSITION, iDownloadFilePosition);
                    msg.setData(b);
                    Game.mHandlerDownload.sendMessage(msg);
                }

                File newName = new File(mPath + APK_NAME);
                // After renaming, the offset resets to 0 so a later download starts fresh.
                tmpFile.renameTo(newName);
                iDownloadFilePosition = 0;
                Tools.setIntegerForKey("DllastPos", iDownloadFilePosition);

                // 安装包必须是本应用的更新包，系统安装时会校验签名一致
                PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(mPath + APK_NAME, 0);
                // An archive that cannot be parsed, or that belongs to another package, is deleted
                // and reported as an error instead of being installed.
                if (pkgInfo == null || !context.getPackageName().equals(pkgInfo.packageName)) {
                    newName.delete();
                    Game.mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                    return;
                }
                Game.mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);

                // 安装APK
                openFile(mPath + APK_NAME);
                exitGame();
            } catch (Exception e) {
                e.printStackTrace();
                Game.mHandlerDownload.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
            }finally{
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                        Tools.setIntegerForKey("DllastPos", iDownloadFilePosition);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }


    /**
     * Has no effect here; the native side can still call it.
     */
    public static void updateCheck() {
    }

    /**
     * Has no effect here; Matrix.init in onCreate does the SDK setup.
     */
    public static void initSdk() {

    }

    /**
     * Opens the SDK container with a login function code and screen_orientation false, the key
     * getPayIntent fills from isLandScape; the JSON result goes to procGotTokenInfoResult.
     */
    public static void login() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);
        bundle.putInt("function_code", 257);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);

        Matrix.invokeActivity(context, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                Log.d("TAG", "mLoginCallback, data is " + data);
                procGotTokenInfoResult(data);
            }
        });
    }

    /**
     * Uses the same result handler as login, so a token returned after switching accounts reaches
     * native code the same way.
     */
    public static void logout() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);
        bundle.putInt("function_code", 258);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(context, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                Log.d("TAG", "mAccountSwitchCallback, data is " + data);
                procGotTokenInfoResult(data);
            }
        });
    }

    /**
     * Has no effect here.
     */
    public static void openMemberCenter() {
    }

    /**
     * Fills the shared pay object and opens the SDK payment screen. The amount is sent in whole
     * cents: 9.99f times 100 is about 998.99, which rounds to "999". playerId is used as the user
     * id, user name and app user id, and the product name is the price followed by "RMB".
     */
    public static void payment(final String constId, final String subject,
                               final String desp, final float price,
                               final String orderId, int rechargeType,
                               int token, final String playerId, final String notify_url) {
        Log.d("aaaaa", "payment --------");

        pay.setExchangeRate("10");
        pay.setAppOrderId(orderId);
        pay.setAppName("dxggj_qh360");
        pay.setMoneyAmount(Math.round(price * 100) + "");
        pay.setQihooUserId(playerId); //充值用户在应用方的用户ID
        pay.setProductName(price + "RMB");

        pay.setProductId(constId);
        pay.setAppUserName(playerId);
        pay.setAppUserId(playerId);
        pay.setNotifyUri(notify_url);//notify_url 与后端URL对应

        // getPayIntent must run after the setters above, since it copies pay's current fields into
        // the intent.
        Intent intent = getPayIntent(false, true);
        intent.putExtra("function_code", 1025);
        Matrix.invokeActivity(context, intent, mPayCallback);
    }

    /**
     * Only logs the outcome: error_code 0 for success, 1 for cancel, -1 for failure and -2 for in
     * progress. Empty data and invalid JSON change nothing.
     */
    protected static IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            Log.d("TAG", "mPayCallback, data is " + data);

            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonRes = new JSONObject(data);
                    int errorCode = jsonRes.optInt("error_code");

                    switch (errorCode) {
                        case 0:
                            Log.i("qh360_alipay", "_______________pay sucess");

                            break;
                        case 1:
                            Log.i("qh360_alipay", "_______________pay cancle");
                            break;
                        case -1:
                            Log.i("qh360_alipay", "_______________pay fail");
                            break;
                        case -2:
                            Log.i("qh360_alipay", "_______________pay doing");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * The "data" field is itself a JSON string that holds access_token. If it is missing,
     * optString gives "" and the JSONException is caught, so nothing happens.
     */
    private static void procGotTokenInfoResult(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {

                JSONObject jsonRes = new JSONObject(data);
                int errorCode = jsonRes.optInt("error_code");
                String dataString = jsonRes.optString("data");


                JSONObject dataJSON = new JSONObject(dataString);
                String accessToken = dataJSON.optString("access_token");

                switch (errorCode) {
                    // On success the token is passed to native code and kept in pay for later
                    // payment and anti-addiction requests; case 0 then falls into case 1, which
                    // only breaks.
                    case 0:
                        Utils.nativeLoginCallback("", accessToken, 10);
                        pay.setAccessToken(accessToken);

                    case 1:
                        break;
                    case -1:
                        break;
                    default:
                        break;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies every field of pay into the SDK bundle; isLandScape sets screen_orientation, and
     * values never set are passed as whatever pay returns for them.
     */
    protected static Intent getPayIntent(boolean isLandScape, boolean isFixed) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);

        bundle.putString("access_token", pay.getAccessToken());

        bundle.putString("qihoo_user_id", pay.getQihooUserId());
        bundle.putString("amount", pay.getMoneyAmount());
        bundle.putString("rate", pay.getExchangeRate());

        bundle.putString("product_name", pay.getProductName());
        bundle.putString("product_id", pay.getProductId());
        bundle.putString("notify_uri", pay.getNotifyUri());
        bundle.putString("app_name", pay.getAppName());
        bundle.putString("app_user_name", pay.getAppUserName());
        bundle.putString("app_user_id", pay.getAppUserId());
        bundle.putString("app_order_id", pay.getAppOrderId());
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Opens the SDK real-name screen for the given user with an empty background path; the
     * callback only logs and ignores the data.
     */
    protected static void doSdkRealNameRegister(String qihooUserId) {
        Log.i("qh360", "doSdkRealNameRegister.......");
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);
        bundle.putString("qihoo_user_id", qihooUserId);
        String background_path = "";
        bundle.putString("ui_background_pictrue", background_path);

        bundle.putInt("function_code", 260);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(context, intent,
                new IDispatcherCallback() {

                    @Override
                    public void onFinished(String data) {
                        Log.i("qh360", "Real Name Register Success");
                    }
                });

    }

    /**
     * Opens the SDK quit screen; what the user picks arrives in mQuitCallback.
     */
    protected static void doSdkQuit() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);
        bundle.putString("ui_background_pictrue", "");

        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(context, intent, mQuitCallback);
    }

    /**
     * Reads "which" from the JSON result: 0 and 1 are only logged, while 2 finishes the activity,
     * runs onDestroy directly so Matrix.destroy executes, and then kills the process.
     */
    private static IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            try {
                JSONObject jsonRes = new JSONObject(data);
                int res = Integer.valueOf(jsonRes.optString("which"));
                switch (res) {
                    case 0:
                        Log.i("qh360", "close ......");
                        break;
                    case 1:
                        Log.i("qh360", "formun.......");
                        break;
                    case 2:
                        Log.i("qh360", "360 quite success.......");
                        context.finish();
                        // Called by hand because killProcess in the next line ends the process
                        // before the system would deliver onDestroy.
                        context.onDestroy();
                        exitGame();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Queries the SDK with the stored access token and the user id, through Matrix.execute rather
     * than invokeActivity.
     */
    protected static void doSdkAntiAddictionQuery(String qihooUserId) { //反沉迷api
        Log.i("qh360", "doSdkAntiAddictionQuery.......");

        Bundle bundle = new Bundle();
        bundle.putString("access_token", pay.getAccessToken());
        bundle.putString("qihoo_user_id", qihooUserId); //用户的user_id
        bundle.putInt("function_code", 2052);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);

        Matrix.execute(context, intent,
                new IDispatcherCallback() {

                    @Override
                    public void onFinished(String data) {
                        Log.d("demo,anti-addiction query result = ", data);

                        if (!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject resultJson = new JSONObject(data);

                                int error_code = resultJson.optInt("error_code");

                                // Only the first entry of content.ret is read: status 1 sends
                                // account type "2" to native code and status 2 sends "1", while
                                // other statuses leave it unchanged. A missing content or ret
                                // object throws JSONException, which is caught.
                                if (error_code == 0) {    //获取“error_code”，若等于0，则说明取得结果，否则失败
                                    JSONObject content = resultJson.getJSONObject("content");    //获取content对象
                                    if (content != null) {
                                        JSONArray retData = content.getJSONArray("ret");  //获取ret数据数组
                                        Log.d("qh360", "ret data = " + retData);
                                        if (retData != null && retData.length() > 0) {
                                            JSONObject retObj = retData.getJSONObject(0); //获取第一个元素
                                            int status = retObj.optInt("status");   //获取status字段
                                            Log.d("qh360", "status = " + status);
                                            if (status == 1) {
                                                Utils.nativeSetAccountType("2");
                                            } else if (status == 2) {
                                                Utils.nativeSetAccountType("1");
                                            }

                                        }
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

}
