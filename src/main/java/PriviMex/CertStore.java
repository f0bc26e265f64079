package PriviMex;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Vector;

/**
 * A key store (PKCS#12) with its certificates, the key alias of each and the key of the selected
 * one.
 */
class CertStore {
    public final Vector certificates = new Vector();
    public final Vector keyAliases = new Vector();
    public CertificateInfo selectedCertificate;
    public KeyInfo key = new KeyInfo(this);
    private final String type;
    private final byte[] data;
    private final char[] password;
    private KeyStore store;

    public CertStore(String type, byte[] data, String password) throws Exception {
        this.type = type;
        this.data = data;
        this.password = password.toCharArray();
        load();
    }

    private void load() throws Exception {
        store = KeyStore.getInstance(type);
        store.load(new ByteArrayInputStream(data), password);
        certificates.clear();
        keyAliases.clear();
        for (String alias : Collections.list(store.aliases())) {
            if (!(store.getCertificate(alias) instanceof X509Certificate))
                continue;
            CertificateData cert = new CertificateData((X509Certificate) store.getCertificate(alias));
            cert.store = this;
            cert.alias = alias;
            certificates.add(cert);
            keyAliases.add(store.isKeyEntry(alias) ? alias : "");
        }
    }

    /** The private key entry at the alias, which CertificateLoader.loadKey reads. */
    public KeyStore.PrivateKeyEntry getKeyData(String alias) {
        try {
            return (KeyStore.PrivateKeyEntry) store.getEntry(alias, new KeyStore.PasswordProtection(password));
        } catch (Exception e) {
            throw new CryptoException(CertificateLoader.ERROR_PASSWORD, "Cannot read the key " + alias + ": " + e.getMessage(), e);
        }
    }

    /** The certificates that the key at the alias is chained to, its own first. */
    public java.security.cert.Certificate[] getChain(String alias) throws Exception {
        return store.getCertificateChain(alias);
    }

    /** Reloads the store from the data that it was loaded from, keeping the selection. */
    public void refresh() {
        try {
            load();
        } catch (Exception e) {
            throw new CryptoException(CertificateLoader.ERROR_DATA, "Cannot reload the store: " + e.getMessage(), e);
        }
        if (selectedCertificate != null) {
            int index = CertificateLoader.findBySubject(certificates, selectedCertificate.data.getSubject());
            KeyInfo selectedKey = selectedCertificate.key;
            selectedCertificate = new CertificateInfo((CertificateData) certificates.get(index));
            selectedCertificate.key = selectedKey;
        }
    }
}
