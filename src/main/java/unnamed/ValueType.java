/*
 * Element kind for lists; STRUCT is its single constant.
 */
package unnamed;

public enum ValueType {
    STRUCT
}
