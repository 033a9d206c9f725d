/*
 * Expects SecurityUtils' encrypt, decrypt, encryptPurchaseToken and decryptServerToken all to
 * return null while the component is locked. It then checks CkCrypt2 directly: UnlockComponent
 * with the given string returns false, encryptStringENC returns null, and the last error text
 * mentions the lock.
 */
package ru.syneren.utils.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chilkatsoft.CkCrypt2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chilkat's licence check stays in force: without an unlock, SecurityUtils encrypts and decrypts nothing. */
@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

    @Test
    public void encryptAndDecryptRefuseWhileTheComponentIsLocked() {
        assertNull(SecurityUtils.encrypt("secret text", "key"));
        assertNull(SecurityUtils.decrypt("c2VjcmV0IHRleHQ=", "key"));
        assertNull(SecurityUtils.encryptPurchaseToken("token", "key"));
        assertNull(SecurityUtils.decryptServerToken("dG9rZW4=", "2024-01-01", "key"));

        CkCrypt2 crypt = new CkCrypt2();
        // A false result here confirms the component is locked, which accounts for the null
        // results above.
        assertFalse(crypt.UnlockComponent("anything for 30-day trial"));
        assertNull(crypt.encryptStringENC("x"));
        assertTrue(crypt.lastErrorText().contains("locked"));
    }
}
