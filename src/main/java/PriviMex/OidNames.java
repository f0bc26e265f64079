package PriviMex;

/**
 * Digest names by identifier, from the one table of AlgorithmNames.
 */
final class OidNames {
    private OidNames() {
    }

    public static String hashNameOf(String oid) {
        return AlgorithmNames.hashName(oid);
    }
}
