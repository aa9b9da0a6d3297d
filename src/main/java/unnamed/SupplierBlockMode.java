/*
 * Five modes without fields, with ordinals 0 to 4 in declaration order.
 */
package unnamed;

public enum SupplierBlockMode {
    BezBlokady,
    TylkoNarzucaniDostawcy,
    NarzucaniDostawcyIStaliKlienci,
    WszyscyDostawcy,
    WszyscyDostawcyIStaliKlienci
}
