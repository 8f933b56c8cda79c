// Stand-in for Android-skin-support's skin.support.SkinCompatManager: the one built-in skin, "night",
// is AppCompat's night mode. loadSkin("night", ...) sets MODE_NIGHT_YES, restoreDefaultTheme() sets
// MODE_NIGHT_NO; the choice is kept in the default SharedPreferences and set again by init() at
// the next start. The resumed activity is re-themed at once (others when they start again).
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import java.lang.ref.WeakReference;

public class SkinCompatManager {
    private static final String PREF_SKIN_NAME = "skin_support_skin_name";
    private static final String NIGHT = "night";

    private static SkinCompatManager sInstance;

    private final Context mContext;
    private WeakReference<Activity> mResumed = new WeakReference<>(null);

    /** Named by loadSkin; the app passes none (null). */
    public interface SkinLoaderListener {
    }

    private SkinCompatManager(Application application) {
        mContext = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mResumed = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Call once at start (Application.onCreate): sets again the skin chosen last time. */
    public static SkinCompatManager init(Context context) {
        sInstance = new SkinCompatManager((Application) context.getApplicationContext());
        String name = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext).getString(PREF_SKIN_NAME, "");
        AppCompatDelegate.setDefaultNightMode(NIGHT.equals(name) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    /** Loads a built-in skin: only "night" exists. */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        if (NIGHT.equals(skinName)) {
            apply(NIGHT, AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    public void restoreDefaultTheme() {
        apply("", AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void apply(String name, int nightMode) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(PREF_SKIN_NAME, name).apply();
        AppCompatDelegate.setDefaultNightMode(nightMode);
        Activity activity = mResumed.get();
        if (activity instanceof AppCompatActivity && !activity.isFinishing()) {
            ((AppCompatActivity) activity).getDelegate().applyDayNight();
        }
    }
}
