package com.sytetor.smart.classroom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.sytetor.smart.classroom.luancher.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a device would (README): the launcher activity against the running server
 * stand-in named by -Dapi.domain, printing each screen in front and the texts it shows. A user's
 * tap on the privacy dialog's Enter is the only input. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() {
        Host.boot();
        Activity front = Host.launch(SplashActivity.class, null);
        show(front);
        for (int second = 0; second < 12 && !(front instanceof MainActivity); second++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View enter = dialog.findViewById(R.id.btn_enter);
                System.out.println("[dialog] " + String.join(" | ", Host.texts(dialog.getWindow().getDecorView())));
                if (enter != null) enter.performClick();
            }
            Host.run(1000);
            Activity next = Host.next();
            if (next != null) {
                front = next;
                show(front);
            } else if (!(front instanceof SplashActivity)) {
                System.out.println("[" + front.getClass().getSimpleName() + "] " + Host.texts(front));
            }
        }
        Host.run(1000);
        show(front);
    }

    private static void show(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + Host.texts(activity));
    }
}
