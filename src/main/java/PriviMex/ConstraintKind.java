package PriviMex;

/**
 * The kinds of table constraint.
 */
public enum ConstraintKind {
    FOREIGN_KEY
}
