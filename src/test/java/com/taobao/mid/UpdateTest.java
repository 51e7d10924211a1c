package com.taobao.mid;

import static com.taobao.mid.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class UpdateTest {
    private ShopServer shop;
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        shop.newestVersion = "1.2.0";
        shop.forceUpdate = false;
    }

    private static AlertDialog dialogSaying(String message) {
        idleUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
        }, 20000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent installIntent() {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        return intent;
    }

    @Test
    public void newerVersionDownloadsInTheBackgroundAndAsksToInstall() throws Exception {
        shop = AppDriver.shop("10:00");
        controller = AppDriver.launch();

        dialogSaying(shop.updateDesc).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying("更新已完成，请确认立即安装。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(installIntent().getData().getPath());
        assertEquals("/download/shop-1.2.0.apk", shop.lastDownload);
        assertTrue(apk.getName().endsWith(".apk"));
        assertEquals(-1, Files.mismatch(apk.toPath(), Path.of("stubs/placeholder.png")));
    }

    @Test
    public void answersOfTheCheck() throws Exception {
        shop = AppDriver.shop("10:00");
        shop.newestVersion = TaoApplication.version;
        controller = AppDriver.launch();
        idleUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.notice_noupdate)
                .equals(ShadowToast.getTextOfLatestToast()), 20000);
        controller.pause().stop().destroy();

        // A forced update downloads and installs without asking again.
        shop.newestVersion = "9.0";
        shop.forceUpdate = true;
        controller = AppDriver.launch();
        dialogSaying(shop.updateDesc).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        installIntent();
        controller.pause().stop().destroy();

        // No answer at all (no network) is an error.
        AppDriver.network(false);
        controller = AppDriver.launch();
        idleUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.notice_errorupdate)
                .equals(ShadowToast.getTextOfLatestToast()), 20000);
    }
}
