/*
 * Block cipher base preset through configure(7, 5, false), with mode set to 3.
 */
package MivoVel;

class ConfiguredSource extends BlockCipherBase
{

    public ConfiguredSource()
    {
        configure(7, 5, false);
        mode = 3;
    }
}
