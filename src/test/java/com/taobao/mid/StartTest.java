/*
 * Checks the main screen right after launch, with the shop clock at 10:00. launch() builds a fresh
 * MainActivity before each test, and close() pauses, stops and destroys it afterwards. The tests
 * cover the day mall filled with keywords and recommendations, and the two services and the
 * receiver started at launch. They also cover the exit dialog of the back key, the relayout of
 * both malls on rotation, and hiding the search suggestions when an empty area is touched.
 */
package com.taobao.mid;

import static com.taobao.mid.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        AppDriver.shop("10:00");
        controller = AppDriver.launch();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void launcherOpensTheDayMallFilledFromTheServer() throws Exception {
        GridView grid = activity.findViewById(R.id.scrollrecomitem_gridview);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 20000);

        // At 10:00 the flipper shows its first child, the day mall.
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
        LinearLayout keywords = activity.findViewById(R.id.scrollkeyword_layout);
        // Seven keywords, each a RelativeLayout whose first child holds the label, and seven
        // recommended items.
        assertEquals(7, keywords.getChildCount());
        assertEquals("促销", ((TextView) ((RelativeLayout) keywords.getChildAt(0)).getChildAt(0)).getText());
        assertEquals("数码", ((TextView) ((RelativeLayout) keywords.getChildAt(1)).getChildAt(0)).getText());
        assertEquals(7, grid.getAdapter().getCount());

        // getNextStartedService hands back started services in start order, so WWMessageService
        // must start before NightmallNotifyService.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WWMessageService.class.getName(), first.getComponent().getClassName());
        assertEquals(NightmallNotifyService.class.getName(), second.getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof MallTimeExpireReceiver));
    }

    @Test
    public void backKeyAsksAndOkClosesTheApp() throws Exception {
        // Other keys, such as volume, are left to the default handling.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notice_exit_show_message),
                shadowOf(dialog).getMessage().toString());
        // Only showing the dialog must not finish the activity; the positive button does, once its
        // posted work has run.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatingLaysBothMallsOutAgainAndKeepsTheirContent() throws Exception {
        GridView grid = activity.findViewById(R.id.scrollrecomitem_gridview);
        idleUntil(() -> grid.getCount() == 7, 20000);

        // Only the orientation changes; size and density keep the other qualifiers.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // Portrait can't show the promotions on page 1: it takes the first keyword's items there
        // and the promotions on page 2.
        idleUntil(() -> grid.getCount() > 0 && grid.getAdapter() instanceof RecomListAdapter, 20000);
        GridView second = activity.findViewById(R.id.scrollrecomitem_gridview1);
        // The promotions moved to page 2, where the second grid holds all seven of them and the
        // second keyword row is shown.
        assertEquals(7, second.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollkeyword_layout1).getVisibility());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppDriver.idle(500);
        assertTrue(grid.getCount() > 0);
        // Back in landscape, the single keyword row again holds all seven keywords.
        assertEquals(7, ((LinearLayout) activity.findViewById(R.id.scrollkeyword_layout)).getChildCount());
    }

    @Test
    public void touchingAnEmptyAreaHidesTheSuggestions() throws Exception {
        View suggestions = activity.findViewById(R.id.suggestion_layout);
        ((EditText) activity.findViewById(R.id.searchedit)).setText("女装");
        // Typing a word alone opens the suggestions, with no search pressed.
        idleUntil(() -> suggestions.getVisibility() == View.VISIBLE, 20000);

        // onTouchEvent is called on the activity directly, as for a touch that no view took; the
        // point (600, 700) lies outside the box and the list.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 700, 0));
        assertEquals(View.INVISIBLE, suggestions.getVisibility());
    }
}
