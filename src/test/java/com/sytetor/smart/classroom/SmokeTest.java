package com.sytetor.smart.classroom;

import com.sytetor.smart.classroom.activity.NotificationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before
    public void setUp() {
        Host.startServer();
        Host.boot();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    @Test
    public void notices() {
        Host.login("13800000001");
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), NotificationListActivity.class);
        intent.putExtra("clazzId", 1);
        NotificationListActivity a = Host.launch(NotificationListActivity.class, intent);
        Host.run(2000);
        System.out.println(Host.texts(a));
    }
}
