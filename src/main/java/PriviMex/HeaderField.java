package PriviMex;

/**
 * One header field: its name and its (unfolded) value.
 */
class HeaderField {
    private final String name;
    private final String value;

    public HeaderField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public boolean isNamed(String other) {
        return name.equalsIgnoreCase(other);
    }

    public String getValue() {
        return value;
    }
}
