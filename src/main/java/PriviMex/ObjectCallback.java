/*
 * Single-method callback that receives an item as a plain Object.
 */
package PriviMex;

interface ObjectCallback {
    void accept(Object item);
}
