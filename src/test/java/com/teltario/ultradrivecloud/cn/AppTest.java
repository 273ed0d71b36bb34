/*
 * Checks that ActivityStack tracks activities of both kinds and that App.exitApp finishes every
 * tracked one and kills the process, which ShadowProcess records.
 */
package com.teltario.ultradrivecloud.cn;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.calvemex.common.base.activity.ActivityStack;
import com.teltario.ultradrivecloud.cn.ui.BleSocUpdateActivity;
import com.teltario.ultradrivecloud.cn.ui.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Every activity, a BaseActivity or not, is on the stack; exitApp finishes them all. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void exitAppFinishesEveryTrackedActivity() {
        // Running only create is enough for the stack to hold an activity; the one created last
        // must be on top.
        Activity web = Robolectric.buildActivity(WebviewActivity.class).create().get();
        Activity soc = Robolectric.buildActivity(BleSocUpdateActivity.class).create().get();
        assertSame(soc, ActivityStack.getInstance().getTopActivity());

        App.exitApp();

        assertTrue(web.isFinishing());
        assertTrue(soc.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
