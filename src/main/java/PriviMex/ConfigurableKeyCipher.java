/*
 * Configures the inherited cipher with AES and GCM, then overwrites its mode with CTR.
 */
package PriviMex;

class ConfigurableKeyCipher
        extends KeyCipher {
    public ConfigurableKeyCipher() {
        configure(AES, GCM, false);
        this.mode = CTR;
    }
}
