package PriviMex;

/**
 * The types of the values that functions give.
 */
enum ValueType {
    DATETIME
}
