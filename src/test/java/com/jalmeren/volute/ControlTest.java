/*
 * Checks Control's input validators, which return true for good input and, on refusal, false plus
 * a tip of their own. refused asserts both and then resets the toast record, so each refusal is
 * matched against its own tip and the final count of zero shows no passing check raised one.
 */
package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Control's input checks: each refusal shows its own tip. */
public class ControlTest extends AppTest {

    private static void refused(boolean result, int tip) {
        assertFalse(result);
        assertEquals(RuntimeEnvironment.getApplication().getString(tip), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void inputChecksRefuseWithTheirTip() {
        // As the cases show, an 11-digit phone starting with 1 passes, while ten digits or a
        // leading 2 fail; a code needs six digits, and a password 6 to 16 characters.
        assertTrue(Control.randPhone("13912345678"));
        refused(Control.randPhone("1391234567"), R.string.phone_format_tip);
        refused(Control.randPhone("23912345678"), R.string.phone_format_tip);

        assertTrue(Control.randCode("042318"));
        refused(Control.randCode("04231"), R.string.code_format_tip);
        refused(Control.randCode("04a318"), R.string.code_format_tip);

        assertTrue(Control.randPassword("123456"));
        assertTrue(Control.randPassword("1234567890123456"));
        refused(Control.randPassword("12345"), R.string.password_length_tip);
        refused(Control.randPassword("12345678901234567"), R.string.password_length_tip);

        assertTrue(Control.randPassword("secret1", "secret1"));
        refused(Control.randPassword("secret1", "secret2"), R.string.password_repeat_tip);
        // Two equal but five-character passwords get the length tip, not the repeat tip, so length
        // is checked either before or alongside equality.
        refused(Control.randPassword("short", "short"), R.string.password_length_tip);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
