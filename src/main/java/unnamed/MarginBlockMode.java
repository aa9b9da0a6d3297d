/*
 * Two modes without fields, told apart only by name and declaration order.
 */
package unnamed;

public enum MarginBlockMode {
    TylkoBlokujeMarze,
    BlokujeMarzeNarzucaCenySp
}
