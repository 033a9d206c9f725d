package com.chilkatsoft;

/**
 * Stand-in for Chilkat's CkCrypt2 (a commercial library, not available here), with only the members
 * SecurityUtils calls. It keeps the licence/trial check in force: UnlockComponent unlocks nothing,
 * and a locked component encrypts and decrypts nothing: the calls return null, as the real API does
 * for a failure, and lastErrorText() says the component is locked. It holds no key.
 */
public class CkCrypt2 {

    private static final String LOCKED = "The component is locked: UnlockComponent did not unlock it (no licence here).";

    private String mLastErrorText = "";

    /** The licence/trial check: there is no licence here, so it always fails. */
    public boolean UnlockComponent(String unlockCode) {
        mLastErrorText = LOCKED;
        return false;
    }

    /**
     * The put_ setters and SetEncodedKey store nothing here, while Chilkat's set the property they
     * name.
     */
    public void put_CryptAlgorithm(String value) {
    }

    public void put_Charset(String value) {
    }

    /** Takes no key: a locked component keeps none. */
    public void SetEncodedKey(String keyStr, String encoding) {
    }

    public void put_CipherMode(String value) {
    }

    public void put_KeyLength(int value) {
    }

    public void put_PaddingScheme(int value) {
    }

    public void put_EncodingMode(String value) {
    }

    public String encryptStringENC(String str) {
        mLastErrorText = LOCKED;
        return null;
    }

    public String decryptStringENC(String str) {
        mLastErrorText = LOCKED;
        return null;
    }

    public String lastErrorText() {
        return mLastErrorText;
    }
}
