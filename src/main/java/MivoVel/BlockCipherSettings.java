/*
 * Configures the base block cipher with fixed settings and mode 3.
 */
package MivoVel;

class BlockCipherSettings extends BlockCipherBase {
  public BlockCipherSettings() {
    super.configure(9, 6, false);

    mode = 3;
  }
}
