package PriviMex;

/**
 * The scope a visitor runs in: the visitor that started it, if any.
 */
class VisitorScope {
    final VisitorScope parent;

    public VisitorScope(VisitorScope parent) {
        this.parent = parent;
    }
}
