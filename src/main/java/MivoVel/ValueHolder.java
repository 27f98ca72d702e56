/*
 * Exposes the inherited text as a value, configuring the base once when constructed.
 */
package MivoVel;

class ValueHolder extends BlockCipherBase
{
    public ValueHolder()
    {
        configure(13, 1);
    }
    public String getValue()
    {
        return getText();
    }
    public void setValue(String value)
    {
        setText(value);
    }
}
