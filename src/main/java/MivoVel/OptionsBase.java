package MivoVel;

/**
 * BaseRecord set up from maxLength (output bits) and minLength (rate in bytes).
 */
public class OptionsBase extends BaseRecord {
    protected int maxLength;
    protected int minLength;

    @Override
    protected void init() throws Exception {
        bitLength = maxLength;
        blockLength = minLength;
        super.init();
    }
}
