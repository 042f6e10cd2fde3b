/*
 * Application-wide state holder and startup sequence for the app's main process. onCreate sets the
 * static instance, installs a crash-logging handler, and only in the process named after the
 * package builds the content API manager, ads, cast, configuration, push and UI handler. It then
 * registers itself for foreground/background changes. onAppBackgroundStateChanged drives the rest:
 * coming to the foreground starts a self-rescheduling location refresh, CSS auto refresh, the rate
 * dialog and splash ads, while going to the background (a null activity) stops them through
 * onStopState.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.Configuration;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.ads.VerveAdUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.EventLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ContentApiManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.SettingsManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications.PushHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.facebook.FacebookEventHelper;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.FlexibleUiHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.rateapp.RateApp;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast.CastManager;
import com.garrotor.advert.AppBackgroundListener;
import com.garrotor.advert.SplashAd;
import com.garrotor.advert.VerveAdSDK;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class VerveApplication extends MultiDexApplication
  implements AppBackgroundListener
{
  /**
   * Delay in milliseconds between location refreshes: 900000 ms is 15 minutes.
   */
  private static final long LOCATION_MIN_TIME = 900000L;
  private static VerveApplication instance;
  private ContentApiManager capi;
  private Configuration configuration;
  private Thread.UncaughtExceptionHandler defaultExceptionHandler;
  private EventLogger eventLogger;
  private FlexibleUiHandler flexibleUiHandler;
  private boolean isBackgroundForExternalActivity;
  private boolean isInForeground;
  boolean isWeatherRefreshNeeded;
  private Handler locationPageViewHandler;
  private LocationPageViewRunnable locationPageViewRunnable;
  private PushHandler pushHandler;
  private PushHandler.PushStartListener pushStartListener;
  private PushHandler.PushStartListener pushStartNavigationListener;
  private boolean pushStarted;
  /**
   * Logs the crash and forces the logger to write it out before the process dies. The finally
   * block hands the same thread and throwable to the handler that was installed before, even when
   * logging itself throws.
   */
  private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler()
  {
    public void uncaughtException(Thread thread, Throwable ex)
    {
      try
      {
        VerveApplication.this.eventLogger.logErrorOther("VerveApplication-exceptionHandler", ex.getMessage());
        VerveApplication.this.eventLogger.forceWrite();
        return;
      }
      catch (Exception e)
      {
        Logger.logDebug(e.getMessage());
        return;
      }
      finally
      {
        VerveApplication.this.defaultExceptionHandler.uncaughtException(thread, ex);
      }
    }
  };
  /**
   * -1 is the starting value before any activity hash has been stored.
   */
  private int lastActivityInForegroundHash = -1;
  /**
   * Kept only in memory, unlike the splash-ad pause flag, which goes to shared preferences.
   */
  private boolean isPausedForInterstitialAd = false;
  

  public static VerveApplication getInstance()
  {
    return instance;
  }
  
  public ContentApiManager getCAPI()
  {
    return capi;
  }
  
  public Configuration getConfiguration()
  {
    return configuration;
  }
  
  public EventLogger getEventLogger()
  {
    return eventLogger;
  }
  
  public PushHandler getPushHandler()
  {
    return pushHandler;
  }
  
  public void onCreate()
  {
    // Assigned before super.onCreate so getInstance already works during the setup below;
    // initAnvato relies on it.
    instance = this;
    super.onCreate();

    initLeakCannary();
    initCrashlytics();

    // Only the process whose name equals the package gets the full setup. The empty fallback from
    // getProcessInfo has no name, so equals returns false and that case is skipped as well.
    ActivityManager.RunningAppProcessInfo process = getProcessInfo();
    boolean isAppProcess = getPackageName().equals(process.processName);

    // Created before initExceptionHandler because the crash handler writes through eventLogger.
    eventLogger = new EventLogger(this);
    initExceptionHandler();

    eventLogger.logDebugOther(
        "VerveApplication-OnCreate",
        String.format("Process: %s, PID: %s", process.processName, process.pid)
    );
    
    if (isAppProcess) {
        Logger.logDebug(VerveUtils.isTablet() ? "device is TABLET" : "device is PHONE");

        capi = new ContentApiManager(this);

        VerveAdSDK.initialize(this);

        initAnvato();

        CastManager.init(this);

        configuration = new Configuration();
        // A configuration that cannot be read aborts startup, because the IOException is rethrown
        // unchecked.
        try {
          configuration.load();
          capi.initPageviewHandlers(configuration);
          capi.initVideoPlayHandlers(configuration);
        } catch (IOException e) {
          throw new IllegalStateException("Invalid configuration");
        }

        // capi must already exist here, since getLastLocation reads the ad API from it.
        Location lastLocation = getLastLocation();
        if (lastLocation != null) {
            capi.setLocation(lastLocation);
        }

        FacebookEventHelper.initializeSdk(this.getApplicationContext());

        initPushNotifications();

        VerveFragmentActivity.handleDefaultLocale(this.getApplicationContext());
        this.flexibleUiHandler = new FlexibleUiHandler(this.getApplicationContext(), false);

        // Registers this object so that onAppBackgroundStateChanged is called on foreground and
        // background transitions.
        InvokeHelper.addBackgroundStateListener(this, 1000);
    }
  }

  /**
   * When no push handler can be created, only a warning is logged and pushStarted stays false. Any
   * navigation listener given to isPushStarted is then never called.
   */
  private void initPushNotifications() {
    this.pushHandler = PushHandler.createPushHandler();
    if (this.pushHandler != null) {
      PushHandler.setComponentsEnabled(this, PushHandler.PUSH_TYPE_ONE_SIGNAL, true);
      // Once push has started, notifies at most one waiting navigation listener and clears it, so
      // it fires only once.
      this.pushStartListener = new PushHandler.PushStartListener()
      {
        public void onPushStarted()
        {
          pushStarted = true;
          if (pushStartNavigationListener != null)
          {
            pushStartNavigationListener.onPushStarted();
            pushStartNavigationListener = null;
          }
        }
      };
      this.pushHandler.start(this, this.pushStartListener);
    } else {
		eventLogger.logWarningConfig("VerveApplication - onCreate", "Push Notifications Not Configured");
	}
  }
  
	/**
	 * Looks LeakCanary up by name through reflection and calls its static install with this
	 * Application. If the class or method is absent, the exception is caught and logged and
	 * startup goes on.
	 */
	private void initLeakCannary() {
		try {
		    Class<?> helperClass = Class.forName("com.squareup.leakcanary.LeakCanary");
		    Method method = helperClass.getDeclaredMethod("install", Application.class);

		    method.invoke(null, this);

		} catch (Exception e) {
		    Logger.logError("Init Crashlytics: " + e.getMessage());
		}
	}

	private void initCrashlytics() {
    }

  private void initAnvato() {
      Resources res = getResources();
        int app_id = res.getIdentifier("app_id", "string", VerveApplication.getInstance().getPackageName());
        if (app_id > 0) {
          getResources().getString(app_id);
        }
  }

  /**
   * Finds this process among the running ones by matching its PID. If none matches, it returns an
   * empty info object instead of null.
   */
  private ActivityManager.RunningAppProcessInfo getProcessInfo() {
    ActivityManager actMgr = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appList = actMgr.getRunningAppProcesses();
    for(ActivityManager.RunningAppProcessInfo info : appList){
        if(info.pid == android.os.Process.myPid()) {
          return info;
        }
    }

    return new ActivityManager.RunningAppProcessInfo();
  }
  
  public boolean isInForeground()
  {
    return this.isInForeground;
  }
  
  /**
   * Stored in default shared preferences, so the flag survives a process restart.
   */
  public boolean isPausedForSplashAd()
  {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    return sharedPreferences.getBoolean("SplashAdActivity.PausedForSplashAd", false);
  }
  
  public void setPausedForSplashAd(boolean flag)
  {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    sharedPreferences.edit().putBoolean("SplashAdActivity.PausedForSplashAd", flag).apply();
  }
  
  public boolean isPausedForInterstitialAd()
  {
    return isPausedForInterstitialAd;
  }
  
  public void setPausedForInterstitialAd(boolean flag)
  {
    isPausedForInterstitialAd = flag;
  }
  
  public int getLastActivityInForegroundHash()
  {
    return lastActivityInForegroundHash;
  }
  
  public void setLastActivityInForegroundHash(int lastActivityInForegroundHash)
  {
    this.lastActivityInForegroundHash = lastActivityInForegroundHash;
  }
  
  public void setBackgroundForExternalActivity()
  {
    isBackgroundForExternalActivity = true;
  }
  
  public void onFinishing()
  {
    Logger.logDebug("Root activity is finishing!");
    onStopState();
  }
  
  /**
   * Returns whether push is already running. If it is not, the given listener is kept and called
   * once when push starts. A later call replaces an earlier listener that is still waiting.
   */
  public boolean isPushStarted(PushHandler.PushStartListener pushStartListenerIn)
  {
    if (!pushStarted) {
      pushStartNavigationListener = pushStartListenerIn;
    }
    return pushStarted;
  }
  
  /**
   * Prefers a fresh location from the ad API. When there is one, it is saved in settings, passed
   * to capi, and the weather is marked for refresh. Either way the result is read back from
   * settings, so a null from the ad API yields the last saved location.
   */
  public Location getLastLocation()
  {
    Location location = capi.getAdApi().getLocation();
    if (location != null)
    {
      SettingsManager.getInstance().setLastLocation(location);
      capi.setLocation(location);
      isWeatherRefreshNeeded = true;
    }
    return SettingsManager.getInstance().getLastLocation();
  }

    private void startLocationUpdateForVervePageViewHandler() {
        getLastLocation();
        startPeriodicalRequest();
    }

    /**
     * Cancels any pending refresh first, so only one delayed runnable is queued at a time. Each
     * run calls this again, which forms a chain that repeats every 15 minutes until it is
     * cancelled.
     */
    private void startPeriodicalRequest() {
        cancelLocationPageViewHandlers();

        locationPageViewHandler = new Handler();
        locationPageViewRunnable = new LocationPageViewRunnable();
        locationPageViewHandler.postDelayed(locationPageViewRunnable, LOCATION_MIN_TIME);
    }

    private void stopLocationUpdateForVervePageViewHandler() {
        cancelLocationPageViewHandlers();
    }

    /**
     * Clears both the flag and the queued callback. The flag covers a run that was already taken
     * off the queue but has not executed yet.
     */
    private void cancelLocationPageViewHandlers() {
        if (locationPageViewHandler != null) {

            if (locationPageViewRunnable != null) {
                locationPageViewRunnable.cancel();
                locationPageViewHandler.removeCallbacks(locationPageViewRunnable);

                locationPageViewRunnable = null;
            }
            locationPageViewHandler = null;
        }
    }

    private class LocationPageViewRunnable implements Runnable {
        /**
         * volatile so that cancel from one thread is seen by run.
         */
        private volatile boolean running = true;

        @Override
        public void run() {
            if (running) {
                getLastLocation();
                startPeriodicalRequest();
            }
        }

        public void cancel() {
            running = false;
        }
    }
  
  public boolean isWeatherRefreshNeeded()
  {
    return isWeatherRefreshNeeded;
  }

  /**
   * onCreate creates the handler with CSS off, but only in the main process. Elsewhere it is
   * created lazily here, with CSS mode taken from the saved category layout setting.
   */
  public FlexibleUiHandler getFlexibleUiHandler()
  {
    if (this.flexibleUiHandler != null) {
      return this.flexibleUiHandler;
    }else{
      this.flexibleUiHandler = new FlexibleUiHandler(this.getApplicationContext(), SettingsManager.getInstance().getCategoryLayoutMode() == SettingsManager.CategoryLayoutMode.CSS);
      return this.flexibleUiHandler;
    }
  }
  
  /**
   * Runs when the app goes to the background or the root activity finishes. It stops the location
   * chain and CSS auto refresh, then clears the restart flag so the next foreground start can
   * begin auto refresh again.
   */
  private void onStopState()
  {
    SettingsManager settings = SettingsManager.getInstance();
    stopLocationUpdateForVervePageViewHandler();

    if(settings.isRemoteCssActivated() && settings.isCSSAutoRefreshEnabled()) {
      flexibleUiHandler.stopDiagnosticsAutoRefresh();
    }
    settings.setCSSAutoRefreshRestart(false);
  }
  
  public void onAppBackgroundStateChanged(Activity activity)
  {
    Logger.logDebug("onAppBackgroundStateChanged: " + activity);
    // A non-null activity means the app is in the foreground. Null means it went to the
    // background.
    this.isInForeground = (activity != null);
    if ((activity != null) && (!activity.isFinishing()))
    {
      RateApp.incrementSessionCounter();
      startLocationUpdateForVervePageViewHandler();
      SettingsManager settings = SettingsManager.getInstance();

      // Auto refresh starts only when remote CSS and auto refresh are enabled and the restart flag
      // is not set.
      if(settings.isRemoteCssActivated() && settings.isCSSAutoRefreshEnabled() && !settings.isCSSAutoRefreshRestart()) {
        flexibleUiHandler.diagnosticsAutoRefresh();
      }
      if ((activity instanceof VerveFragmentActivity))
      {
        if (RateApp.shouldShowRateDialog()) {
          RateApp.showRateDialogFragment((FragmentActivity) activity);
        }
        // Coming back from an external activity skips the splash ad once. The flag is reset below,
        // but only when the activity is a VerveFragmentActivity.
        if (!this.isBackgroundForExternalActivity)
        {
          boolean hierarchyState = !capi.isHierarchyObsolete();
          if ((hierarchyState))
          {
            // A splash ad is requested only when the time since the last one exceeds the interval.
            // For example, a last ad 600000 ms ago with a 900000 ms interval shows nothing.
            long interval = System.currentTimeMillis() - settings.getSplashAdLast();
            if ((hierarchyState) && (capi.isSplashAdActive()))
            {
              if (interval > capi.getSplashAdInterval())
              {
                SplashAd splashAd = new SplashAd(activity, capi.getAdApi());
                splashAd.setTimeout(capi.getSplashAdTimeout());
                splashAd.setDuration(capi.getSplashAdDuration());
                VerveAdUtils.requestSplashAd(splashAd, capi.getMenuHierarchy());
              }
            }
          }
        }
        this.isBackgroundForExternalActivity = false;
      }
    }
    else if (activity == null)
    {
      onStopState();
    }
  }

  /**
   * MultiDex.install runs here, before onCreate, so classes from secondary dex files can be loaded
   * during application startup.
   */
  @Override
  protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      MultiDex.install(this);
  }

    /**
     * Keeps the previous default handler so the crash handler can pass each crash on to it.
     */
    private void initExceptionHandler() {
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }
}
