package PriviMex;

class ConfigurableKeyCipher
        extends KeyCipher {
    /**
     * A fixed configuration is applied first, then the mode is set.
     */
    public ConfigurableKeyCipher() {
        configure(9, 6, false);
        this.mode = 3;
    }
}
