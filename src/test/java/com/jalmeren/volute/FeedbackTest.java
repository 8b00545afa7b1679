/*
 * Covers FeedbackActivity opened from the mine tab: copying the contact number, submitting advice
 * and contact, and the order in which submission checks refuse input. feedback() reaches the
 * screen through a fresh home screen each time, and tipIs reads the latest toast, so every
 * assertion refers to the tip the action just before it raised. A successful submit is proved by
 * the line the server writes to its console.
 */
package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.jalmeren.volute.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the mine tab. */
public class FeedbackTest extends AppTest {

    private static FeedbackActivity feedback() throws Exception {
        com.jalmeren.volute.activity.HomeActivity home = MineTest.mine(HomeTest.home());
        AppRun.click(home.findViewById(R.id.rl_feedback_key));
        return AppRun.next(home, FeedbackActivity.class);
    }

    private static void tipIs(FeedbackActivity feedback, int text) {
        // Casts the latest toast's view to TextView, so it expects toasts whose view is a
        // TextView.
        assertEquals(feedback.getString(text), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    private static String repeat(int n) {
        // A new char array holds n NUL characters, each replaced by a, giving n letters a.
        return new String(new char[n]).replace('\0', 'a');
    }

    @Test
    public void feedbackIsSentAndTheQqNumberCopied() throws Exception {
        FeedbackActivity feedback = feedback();
        AppRun.click(feedback.findViewById(R.id.rl_copy_key));
        tipIs(feedback, R.string.copy_success);
        ClipboardManager clipboard = (ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(feedback.getString(R.string.qq), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppRun.type(feedback.findViewById(R.id.et_advice), "画面很清楚");
        AppRun.type(feedback.findViewById(R.id.et_contact), "13900000000");
        assertTrue(feedback.findViewById(R.id.tv_advice).isShown());
        AppRun.click(feedback.findViewById(R.id.layout_title_right));
        AppRun.waitFor(10, feedback::isFinishing);
        tipIs(feedback, R.string.advice_submit_success);
        assertTrue(AppRun.consoleHas("feedback: 画面很清楚 / 13900000000"));
    }

    @Test
    public void checksRunInOrderAndLeavingWithTextAsksFirst() throws Exception {
        FeedbackActivity feedback = feedback();
        ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no network, blank advice still gets the empty tip, so the blank check comes before
        // the network check.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRun.type(feedback.findViewById(R.id.et_advice), "  ");
        AppRun.click(feedback.findViewById(R.id.layout_title_right));
        tipIs(feedback, R.string.advice_content_empty_tip);
        AppRun.type(feedback.findViewById(R.id.et_advice), repeat(301));
        AppRun.click(feedback.findViewById(R.id.layout_title_right));
        // 301 characters with no network give the submit failure, not the length tip, so the
        // network check comes before the length check.
        tipIs(feedback, R.string.advice_submit_fail);

        shadowOf(cm).setActiveNetworkInfo(network);
        AppRun.click(feedback.findViewById(R.id.layout_title_right));
        // With the network back the same text gets the too-long tip, so 300 is the advice limit.
        tipIs(feedback, R.string.advice_content_too_long_tip);
        AppRun.type(feedback.findViewById(R.id.et_advice), repeat(300));
        AppRun.type(feedback.findViewById(R.id.et_contact), repeat(21));
        AppRun.click(feedback.findViewById(R.id.layout_title_right));
        // 300 characters of advice pass, but 21 of contact are refused, and nothing reaches the
        // server.
        tipIs(feedback, R.string.advice_contant_too_long_tip);
        assertFalse(AppRun.consoleHas("feedback: " + repeat(300)));

        // Back with text asks first: the negative button keeps the screen, the positive one
        // finishes it.
        feedback.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        AppRun.click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(feedback.isFinishing());
        feedback.onBackPressed();
        AppRun.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(feedback.isFinishing());

        FeedbackActivity empty = feedback();
        // An empty form leaves at once, with no question.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}
