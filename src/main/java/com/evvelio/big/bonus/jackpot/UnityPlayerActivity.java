/*
 * Hosts the Unity player, forwarding lifecycle, input, memory and configuration events to it, and
 * also gathers install attribution for the game to query. On a launch with no stored referrer it
 * asks the Play Install Referrer service asynchronously, URL-decodes the answer, extracts
 * utm_source and utm_medium, and persists everything in the "preference_channel_info" preferences
 * through saveChannelReffer. The Get* accessors read those preferences back, and IsCompileComplete
 * reports progress. It also records the installer package name and can start LocalService.
 */
package com.evvelio.big.bonus.jackpot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer mUnityPlayer;

    private InstallReferrerClient referrerClient;
    public String reffer = "";
    public String decodeReffer = "";
    private String channel = "";
    private String sub_ch = "";
    /**
     * -1 while pending, 1 once the referrer setup callback has run, 2 when onCreate found a
     * referrer already stored. A failure in buildReffer itself or a disconnect leaves it at -1.
     */
    private int m_compileChannelComplete = -1;
    private String utm_source = "";
    private String utm_medium = "";
    private String m_installPkgName = "";
    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Rewriting the "unity" extra before constructing UnityPlayer lets the player see the
        // adjusted arguments.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Every failure path stores an empty referrer, so a later launch queries the service
        // again.
        if(TextUtils.isEmpty(getReffer()))
        {
            buildReffer();
        }
        else {
            Log.i("Unity","getReffer() is not empty");
            m_compileChannelComplete = 2;
        }

        LoadInstallerPackageName();
    }

    private void buildReffer()
    {
        try {
            referrerClient = InstallReferrerClient.newBuilder(this).build();
            // Callbacks arrive after onCreate returns, so the referrer fields are not ready yet;
            // callers should poll IsCompileComplete.
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                if (response != null) {
                                    // The raw referrer is still URL-encoded, for example
                                    // "utm_source%3Dgoogle-play%26utm_medium%3Dorganic".
                                    reffer = response.getInstallReferrer();
                                    CompileReferer();
                                }
                            } catch (Exception e) {
                                saveChannelReffer();
                                Log.e("Unity", e.getMessage());
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            saveChannelReffer();
                            Log.i("Unity", "reffer not support");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            saveChannelReffer();
                            Log.i("Unity", "reffer could not be established");
                            break;
                    }
                    // This runs for every response code. Codes not listed fall through the switch
                    // without saving, yet completion is still marked 1.
                    referrerClient.endConnection();
                    m_compileChannelComplete = 1;
                }
                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // A disconnect saves the current values but leaves m_compileChannelComplete
                    // unchanged.
                    saveChannelReffer();
                    Log.i("Unity", "reffer ServiceDisconnected");
                }
            });
        } catch (Exception e) {
            saveChannelReffer();
            Log.e("Unity", e.getMessage());
        }
    }

    private void CompileReferer()
    {
        try
        {
            // Decoding turns "%3D" and "%26" into "=" and "&"; the example above becomes
            // "utm_source=google-play&utm_medium=organic", giving utm_source "google-play" and
            // utm_medium "organic".
            decodeReffer = URLDecoder.decode(reffer, "UTF-8");
            Map<String, String> splitResult = convertToMap(decodeReffer);
            // A missing key yields null, and putString with null removes the key, so the getters
            // then return "".
            utm_source = splitResult.get("utm_source");
            utm_medium = splitResult.get("utm_medium");

            saveChannelReffer();
            m_compileChannelComplete = 1;
        } catch (Exception e) {
            saveChannelReffer();
            e.printStackTrace();
        }
    }

    private Map<String, String> convertToMap(String query) {
        Map<String, String> result = new HashMap<String, String>();
        // Pairs without exactly two parts are dropped: "flag", "a=b=c" and "a=" (split discards
        // the trailing empty part) are all skipped. For duplicate keys the last value wins.
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            String[] keyValuePair = pair.split("=");
            //make sure split create two element
            if (keyValuePair.length == 2) {
                result.put(keyValuePair[0], keyValuePair[1]);
            }
        }
        return result;
    }

    public void StartLocalService()
    {
        // On API 26+ the start is deferred 5000 ms. new Handler() binds to the calling thread's
        // Looper, so this must be called from a thread that has one, such as the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //When start Service,Compat 8.0
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // start LocalService once after 5 seconds
                    startForegroundService(new Intent(UnityPlayerActivity.this, LocalService.class));
                }
            },5000);
        }
        else
        {
            try {
                // Before API 26 a plain start suffices; any exception is only logged.
                startService(new Intent(UnityPlayerActivity.this, LocalService.class));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        // Hook for subclasses to adjust the Unity command line
        return cmdLine;
    }

    /**
     * All getters read the same preferences file and return "" when a key is absent.
     */
    public String getReffer() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preference_channel_info", Context.MODE_PRIVATE);
        return preferences.getString("reffer", "");
    }

    public String GetChannel() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preference_channel_info", Context.MODE_PRIVATE);
        return preferences.getString("channel", "");
    }

    public String GetSubChannel() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preference_channel_info", Context.MODE_PRIVATE);
        return preferences.getString("sub_ch", "");
    }

    public String GetUtmMedium(){
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preference_channel_info", Context.MODE_PRIVATE);
        return preferences.getString("utm_medium", "");
    }

    public String GetUtmSource(){
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preference_channel_info", Context.MODE_PRIVATE);
        return preferences.getString("utm_source", "");
    }

    public int IsCompileComplete()
    {
        return m_compileChannelComplete;
    }

    public String getInstaller() {
        PackageManager pm = getPackageManager();
        // Unlike LoadInstallerPackageName, this is not cached and may return null when the
        // installer is unknown.
        String installerPackageName = pm.getInstallerPackageName(getPackageName());

        return installerPackageName;
    }
    @Override
    public void onUnityPlayerUnloaded() {
        // When Unity unloads, the task is sent to the background rather than the activity
        // finishing.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override protected void onNewIntent(Intent intent)
    {
        // Keep the latest intent available to the player.
        setIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        mUnityPlayer.newIntent(intent);
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        // The player is destroyed before the activity's own teardown.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical trim level is forwarded as low memory; milder levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events carry batched key input and are sent straight to Unity; single
        // presses reach it through onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/ public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Writes all five values in one commit from whichever thread calls it, including the referrer
     * callback. channel and sub_ch keep their initial empty strings in this class, and "reffer"
     * stores the decoded form.
     */
    public void saveChannelReffer() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preference_channel_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("reffer", decodeReffer);
        editor.putString("channel", channel);

        editor.putString("sub_ch", sub_ch);
        editor.putString("utm_source", utm_source);
        editor.putString("utm_medium", utm_medium);
        // commit writes synchronously, so the values are on disk before the completion flag is
        // set.
        editor.commit();
    }

    public void LoadInstallerPackageName()
    {
        // Above Q means API 30 and later, where getInstallSourceInfo is available.
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ){
            //android系统api>=30
            try{
                InstallSourceInfo installSourceInfo = getPackageManager().getInstallSourceInfo(getPackageName());
                // The installing package can be null, for example for sideloaded installs;
                // GetInstallPkgName maps null to "".
                m_installPkgName = installSourceInfo.getInstallingPackageName();
                Log.i("Unity", "installer api>=30 "+ m_installPkgName);
            }catch (PackageManager.NameNotFoundException            e)
            {
                e.printStackTrace();
            }
        }else {
                //获取app安装来源版本<30.
                m_installPkgName = getPackageManager().getInstallerPackageName(getPackageName());
            Log.i("Unity", "installer api<30 "+ m_installPkgName);
            }
    }

    public  int GetAppVersionCode()
    {
        PackageManager manager = this.getPackageManager();
        int code = 0;
        try {
            // Returns 0 if the package lookup fails.
            code = manager.getPackageInfo(this.getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public String GetInstallPkgName()
    {
        if(m_installPkgName == null)
            return "";
        else
            return m_installPkgName;
    }

}
