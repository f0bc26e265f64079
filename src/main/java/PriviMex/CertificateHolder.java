package PriviMex;

import java.util.Vector;

/**
 * Holds loaded certificates and keys and tracks which entry is selected.
 *
 * Use isEmpty, hasCertEntry, hasKeyPair and similar methods to
 * determine if and which kind of data was loaded.
 *
 * Use getCertificate to get access to the selected certificate
 * and getKey to return its key.
 */
class CertificateHolder {
    private Vector entries = new Vector();
    private String subject = "";
    private byte[] data = CryptoConstants.EMPTY_BYTES;
    private String encodedData = "";
    private DataBuffer buffer = new DataBuffer();
    private int selectedIndex = -1;
    private int parsedLength = -1;

    /**
     * Returns the entry at selectedIndex when it is in range, otherwise the first entry, and null
     * only when nothing is loaded.
     */
    private CertificateEntry selectedEntry() {
        if(selectedIndex >= 0 && selectedIndex < entries.size())
            return (CertificateEntry)entries.get(selectedIndex);

        // fall back to the first entry
        return entries.size() > 0 ? (CertificateEntry)entries.get(0) : null;
    }

    /**
     * Returns the currently loaded and selected certificate
     */
    public CertificateInfo getCertificate() {
        // Kinds are checked in a fixed order and the first one present wins. getKey checks a
        // standalone key first, so the two can draw on different parts of an entry.
        CertificateEntry entry = selectedEntry();

        if(entry == null)
            return null;

        if(entry.certStore != null)
            return entry.certStore.selectedCertificate;

        if(entry.derStore != null)
            return entry.derStore.selectedCertificate;

        if(entry.fileEntry != null)
            return entry.fileEntry.certificate;

        if(entry.fallbackStore != null)
            return entry.fallbackStore.selectedCertificate;
        
        return entry.certificate;
    }

    /**
     * Selects the certificate matching the given subject. A null, empty or "*"
     * subject leaves the default selection.
     *
     * @param subject
     */
    public void select(String subject) {
        // The selection is cleared before the early returns, so a null, empty or "*" subject falls
        // back to the first entry.
        selectedIndex = -1;
        this.subject = subject;

        if(subject == null || subject.length() == 0 || subject.equals("*"))
            return;

        if(entries.size() == 0)
            return;

        // With one entry, the match is selected inside that entry's store. selectedIndex stays -1,
        // and selectedEntry then returns entry 0.
        if(entries.size() == 1) {
            if(((CertificateEntry)entries.get(0)).certStore != null) {
                CertStore store = ((CertificateEntry)entries.get(0)).certStore;
                int index = CertificateLoader.findBySubject(store.certificates, subject);
                // The certificate store and the DER store throw 271 when nothing matches. The
                // fallback store below keeps its previous selection instead.
                if(index < 0)
                    throw new CryptoException(271, "No certificate in the store matches the given subject.");
                store.selectedCertificate = new CertificateInfo((CertificateData)store.certificates.get(index));
                // A key is loaded only when the matching alias is non-empty.
                if(!CryptoUtils.isEmpty((String)store.keyAliases.get(index)))
                    CertificateLoader.loadKey(store.key, store.getKeyData((String)store.keyAliases.get(index)));
            }

            if(((CertificateEntry)entries.get(0)).derStore != null) {
                DerCertStore store = ((CertificateEntry)entries.get(0)).derStore;
                int index = CertificateLoader.findBySubject(store.certificates, subject);
                if(index < 0)
                    throw new CryptoException(271, "No certificate in the store matches the given subject.");
                store.selectedCertificate = new CertificateInfo((CertificateData)store.certificates.get(index));
            }

            if(((CertificateEntry)entries.get(0)).fallbackStore != null) {
                FallbackCertStore store = ((CertificateEntry)entries.get(0)).fallbackStore;
                int index = CertificateLoader.findBySubject(store.certificates, subject);
                if(index >= 0) {
                    store.selectedCertificate = new CertificateInfo((CertificateData)store.certificates.get(index));
                    CertificateLoader.loadKey(store.key, (String)store.keyAliases.get(index));
                }
            }

            return;
        }

        // Each entry adds one item, of the first kind present in the order below. The index found
        // is then stored as an index into entries.
        Vector certs = new Vector();
        for(int i = 0; i < entries.size(); i ++ ) {
            CertificateEntry entry = (CertificateEntry)entries.get(i);

            if(entry.certStore != null)
                certs.add(entry.certStore.selectedCertificate.data);

            else if(entry.derStore != null)
                certs.add(entry.derStore.selectedCertificate.data);

            else if(entry.certificate != null)
                certs.add(entry.certificate.data);

            else if(entry.key != null)
                certs.add(null); // a key entry has no certificate

            else if(entry.fileEntry != null)
                certs.add(entry.fileEntry.certificate);

            else if(entry.fallbackStore != null)
                certs.add(entry.fallbackStore.selectedCertificate);
        }

        // selectedIndex is assigned before the check, so a failed match leaves -1 and the default
        // selection.
        selectedIndex = CertificateLoader.findBySubject(certs, subject);
        if(selectedIndex < 0)
            throw new CryptoException(
                    271, "No certificate in the store matches the given subject."
            );
    }

    /**
     * Returns the content of the loaded certificate in binary format.
     * @return
     */
    public byte[] getCertificateBytes() {
        // Returns EMPTY_BYTES rather than null when no certificate is loaded.
        return getCertificate() == null ? CryptoConstants.EMPTY_BYTES : getCertificate().getEncoded();
    }

    /**
     * Returns the data that was loaded, in binary form.
     * @return
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns the length reported when the data was loaded.
     */
    public int getDataLength() {
        // Stays -1 until the first load.
        return parsedLength;
    }

    /**
     * Gets a value of true if the store is empty and false otherwise.
     * @return
     */
    public boolean isEmpty() {
        return entries.size() == 0;
    }

    /**
     * Gets a value of true if the selected entry holds a certificate store
     * and false otherwise.
     * @return
     */
    public boolean hasCertEntry() {
        return selectedEntry() != null && selectedEntry().certStore != null;
    }

    /**
     * Gets a value of true if the selected entry holds a DER certificate store
     * and false otherwise.
     * @return
     */
    public boolean hasDerEntry() {
        return selectedEntry() != null && selectedEntry().derStore != null;
    }

    /**
     * Gets a value of true if the selected entry holds a simple certificate
     * and false otherwise.
     */
    public boolean hasSimpleEntry() {
        return selectedEntry() != null &&
                selectedEntry().certificate != null;
    }

    /**
     * Gets a value of true if the selected entry holds a key
     * and false otherwise.
     * @return
     */
    public boolean hasKeyEntry() {
        return selectedEntry() != null && selectedEntry().key != null;
    }

    /**
     * Returns true if the selected entry holds a file entry.
     * @return
     */
    public boolean hasFileEntry() {
        return selectedEntry() != null &&
                selectedEntry().fileEntry != null;
    }

    /**
     * Returns true if the selected entry holds a fallback certificate store.
     * @return
     */
    public boolean hasFallbackEntry() {
        return selectedEntry() != null &&
                selectedEntry().fallbackStore != null;
    }

    /**
     * Gets a value of true if the key is an RSA key and false otherwise.
     * Use this property to determine if a Key can be exported.
     * @return
     */
    public boolean hasRsaKey() {
        // Each of these checks is false when no key is selected.
        return getKey() != null && getKey().isRsa();
    }

    /**
     * Gets a value of true if the key is a DSA key and false otherwise.
     * Use this property to determine if a Key can be exported.
     * @return
     */
    public boolean hasDsaKey() {
        return getKey() != null && getKey().isDsa();
    }

    /**
     * Gets a value of true if the certificate contains a public and private key pair and false otherwise.
     * @return
     */
    public boolean hasKeyPair() {
        return getKey() != null && getKey().isKeyPair();
    }

    /**
     * Returns the public RSA key.
     */
    public RsaKey exportRsaPublicKey() {
        // The export methods throw 288 when the selected key is missing or of the other type.
        if(!hasRsaKey())
            throw new CryptoException(288, "Cannot export RSA key.");

        return getKey().getRsaPublicKey();
    }

    /**
     * Returns the private RSA key.
     */
    public RsaKey exportRsaPrivateKey() {
        if(!hasRsaKey())
            throw new CryptoException(288, "Cannot export RSA key.");

        return getKey().getRsaPrivateKey();
    }

    /**
     * Returns the public DSA key.
     */
    public DsaKey exportDsaPublicKey() {
        if(!hasDsaKey())
            throw new CryptoException(288, "Cannot export DSA key.");

        return getKey().getDsaPublicKey();
    }

    /**
     * Returns the private DSA key.
     */
    public DsaKey exportDsaPrivateKey() {
        if(!hasDsaKey())
            throw new CryptoException(288, "Cannot export DSA key.");

        return getKey().getDsaPrivateKey();
    }

    /**
     * Gets the currently selected keys.
     */
    public KeyInfo getKey() {
        // A standalone key entry takes precedence over a key held by a store or certificate.
        if(hasKeyEntry())
            return selectedEntry().key;

        if(hasCertEntry())
            return selectedEntry().certStore.key;

        if(hasDerEntry())
            return selectedEntry().derStore.selectedCertificate.key;

        if(hasSimpleEntry())
            return selectedEntry().certificate.key;

        if(hasFileEntry())
            return selectedEntry().fileEntry.key;

        if(hasFallbackEntry())
            return selectedEntry().fallbackStore.key;

        return null;
    }

    /**
     * Clears all certificates from the store
     */
    public void reset() {
        // parsedLength is not cleared here, so getDataLength keeps the last loaded length.
        entries.clear();
        subject = "";
        data = CryptoConstants.EMPTY_BYTES;
        encodedData = "";
        buffer.clear();
        selectedIndex = -1;
    }

    /**
     * Selects the certificate using a subject given in string format.
     */
    public void setSubjectFromString(String subject) {
        select(CryptoUtils.parseSubject(subject));
    }

    /**
     * Load the certificate without password
     *
     * @param data
     */
    public void load(byte[] data) {
        // No password is sent as an empty string.
        loadWithPassword(data, "");
    }

    /**
     * Load the certificate with password
     *
     * @param data
     * @param password
     */
    public void loadWithPassword(byte[] data, String password) {
        // One-element arrays act as output parameters filled in by the loader.
        int[] len = {0};
        boolean[] pemFormat = {false};

        // If loading throws, data and encodedData keep their previous values, because they are
        // assigned only afterwards.
        CertificateLoader.load(this, data, password, buffer, pemFormat, len);

        parsedLength = len[0];

        // PEM input keeps its text in encodedData and stores the decoded bytes in data. Other
        // input is stored as the given array.
        if(pemFormat[0]) {
            encodedData = CryptoUtils.decodeText(data);
            this.data = CertificateLoader.decode(encodedData);
        }

        else {
            this.data = data;
        }
    }

    /**
     * For internal use.
     */
    public void addEntry(CertificateEntry entry) {
        entries.add(entry);
    }

    /**
     * For internal use.
     * @param key
     */
    public void addKey(KeyInfo key) {
        CertificateEntry item = new CertificateEntry();
        item.key = key;
        entries.add(item);
    }

    /**
     * Removes only the first key entry whose id matches. Entries without a key are never removed.
     */
    public void removeKey(String id) {
        for(int i = 0; i < entries.size(); i ++ ) {
            CertificateEntry cur = (CertificateEntry)entries.get(i);
            if(cur.key != null && cur.key.getId().equals(id)) {
                entries.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Returns the first key with a matching id, or null.
     */
    public KeyInfo findKey(String id) {
        for(int i = 0; i < entries.size(); i ++) {
            CertificateEntry cur = (CertificateEntry)entries.get(i);
            if(cur.key != null && cur.key.getId().equals(id)) {
                return cur.key;
            }
        }

        return null;
    }

    /**
     * Each entry contributes through the first kind present only. Stores add all of their
     * certificates, not just the selected one, and key-only entries add nothing.
     */
    public Vector listCertificates() {
        Vector ret = new Vector();

        for(int i = 0; i < entries.size(); i ++) {
            CertificateEntry cur = (CertificateEntry)entries.get(i);

            if(cur.certStore != null) {
                for(int j = 0; j < cur.certStore.certificates.size(); j ++)
                    ret.add(new CertificateInfo((CertificateData)cur.certStore.certificates.get(j)));
                
            }
            else if(cur.derStore != null) {
                for(int j = 0; j < cur.derStore.certificates.size(); j ++)
                    ret.add(new CertificateInfo((CertificateData)cur.derStore.certificates.get(j)));
                
            }
            else if(cur.certificate != null) {
                ret.add(cur.certificate);
            }
            else if(cur.fileEntry != null && cur.fileEntry.certificate != null) {
                ret.add(cur.fileEntry.certificate);
            }
            else if(cur.fallbackStore != null) {
                for(int j = 0; j < cur.fallbackStore.certificates.size(); j ++)
                    ret.add(new CertificateInfo((CertificateData)cur.fallbackStore.certificates.get(j)));

            }
        }
        
        return ret;
    }

    /**
     * Only certificate-store entries are refreshed. Every other kind is left unchanged.
     */
    public void refreshCertificate() {
        if(hasCertEntry())
            selectedEntry().certStore.refresh();
    }
}
