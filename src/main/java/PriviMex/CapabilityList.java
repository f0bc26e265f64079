package PriviMex;

/**
 * The SEQUENCE of S/MIME capabilities.
 */
class CapabilityList extends Asn1List<SmimeCapability> {
    public CapabilityList() {
        super(0x30, SmimeCapability::new);
    }
}
