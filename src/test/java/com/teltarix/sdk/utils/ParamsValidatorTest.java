/*
 * Tests VerifyInfo's phone and password checks and ParamsValidator's username check right at their
 * limits.
 */
package com.teltarix.sdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamsValidatorTest {

    @Test
    public void phoneIs11DigitsPasswordIs6To20WithoutSpacesUsernameHasNoSpaces() {
        assertTrue(VerifyInfo.verifyCellphone("13800138000"));
        // 10 and 12 digits fail, as do 11 characters that include a letter, and null.
        for (String phone : new String[] {"1380013800", "138001380001", "1380013800a", null}) {
            assertFalse(phone, VerifyInfo.verifyCellphone(phone));
        }
        assertTrue(VerifyInfo.verifyPassword("abc123"));
        assertTrue(VerifyInfo.verifyPassword("abcdefghij0123456789"));
        // Lengths 5 and 21 fail while 6 and 20 pass. A space fails even at a valid length, and
        // null fails too.
        for (String password : new String[] {"abc12", "abcdefghij01234567890", "abc 123", null}) {
            assertFalse(password, VerifyInfo.verifyPassword(password));
        }
        ParamsValidator.checkUsername("player1");
        // checkUsername signals a bad name by throwing IllegalArgumentException, so reaching fail
        // means the name was accepted.
        for (String name : new String[] {"", null, "play er"}) {
            try {
                ParamsValidator.checkUsername(name);
                fail(name);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
