package PriviMex;

import java.util.HashMap;
import java.util.Map;

/**
 * The one table of object identifier names: digests, signatures, keys, curves, name attributes
 * and S/MIME capabilities.
 */
final class AlgorithmNames {
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        String[] table = {
            "1.2.840.113549.2.5", "md5", "1.3.14.3.2.26", "sha1", "2.16.840.1.101.3.4.2.1", "sha-256",
            "2.16.840.1.101.3.4.2.2", "sha-384", "2.16.840.1.101.3.4.2.3", "sha-512", "2.16.840.1.101.3.4.2.4", "sha-224",
            "1.2.840.113549.1.1.1", "rsaEncryption", "1.2.840.113549.1.1.4", "md5WithRSAEncryption",
            "1.2.840.113549.1.1.5", "sha1WithRSAEncryption", "1.2.840.113549.1.1.10", "RSASSA-PSS",
            "1.2.840.113549.1.1.11", "sha256WithRSAEncryption", "1.2.840.113549.1.1.12", "sha384WithRSAEncryption",
            "1.2.840.113549.1.1.13", "sha512WithRSAEncryption", "1.2.840.113549.1.1.14", "sha224WithRSAEncryption",
            "1.2.840.10045.2.1", "ecPublicKey", "1.2.840.10045.4.1", "ECDSA with SHA1", "1.2.840.10045.4.3.1", "ECDSA with SHA224",
            "1.2.840.10045.4.3.2", "ECDSA with SHA256", "1.2.840.10045.4.3.3", "ECDSA with SHA384",
            "1.2.840.10045.4.3.4", "ECDSA with SHA512", "1.2.840.10045.3.1.7", "prime256v1", "1.3.132.0.34", "secp384r1",
            "2.5.4.3", "CN", "2.5.4.6", "C", "2.5.4.7", "L", "2.5.4.8", "ST", "2.5.4.10", "O", "2.5.4.11", "OU",
            "1.2.840.113549.1.9.1", "E", "1.2.840.113549.3.7", "des-ede3-cbc", "1.2.840.113549.3.2", "rc2-cbc",
            "2.16.840.1.101.3.4.1.2", "aes128-cbc", "2.16.840.1.101.3.4.1.22", "aes192-cbc", "2.16.840.1.101.3.4.1.42", "aes256-cbc",
        };
        for (int i = 0; i < table.length; i += 2)
            NAMES.put(table[i], table[i + 1]);
    }

    private AlgorithmNames() {
    }

    /** The name of the identifier, or null when it has none. */
    public static String name(String oid) {
        return NAMES.get(oid);
    }

    /** The digest's name as HashUtil takes it ("sha-256"), or null for another identifier. */
    public static String hashName(String oid) {
        String name = NAMES.get(oid);
        return name != null && (name.startsWith("sha") || name.equals("md5")) && !name.contains("With") ? name : null;
    }

    /** The digest's short id ("sha256"), or "" for another identifier. */
    public static String hashId(String oid) {
        String name = hashName(oid);
        return name == null ? "" : name.replace("-", "");
    }

    /** The identifier of a digest given by name ("sha-256" or "sha256"). */
    public static String hashOid(String name) {
        for (Map.Entry<String, String> e : NAMES.entrySet())
            if (hashName(e.getKey()) != null && e.getValue().replace("-", "").equalsIgnoreCase(name.replace("-", "")))
                return e.getKey();
        throw new CryptoException(HashUtil.ERROR_HASH, "Unknown hash algorithm " + name + ".");
    }

    public static String signatureName(String oid) {
        return CertUtil.oidName(oid);
    }
}
