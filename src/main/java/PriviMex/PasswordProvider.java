package PriviMex;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the password for an archive's folders and keeps the keys derived from each password, so
 * that a key is derived once.
 */
class PasswordProvider {
    private final String password;
    private final Map<String, byte[]> keys = new HashMap<>();

    public PasswordProvider(String password) {
        this.password = password;
    }

    /** The password for the folder at the index; one password serves the archive. */
    public String getPassword(int folderIndex) {
        return password;
    }

    public byte[] getKey(String password) {
        return keys.get(password);
    }

    public void putKey(String password, byte[] key) {
        keys.put(password, key);
    }
}
