package MivoVel;

/**
 * Base of the types that fix their settings in the constructor with configure (a tag, a mode and
 * a flag), and keep a text value. Each is an OpenPGP packet whose body is that text in UTF-8,
 * e.g. ValueHolder, the User ID packet (tag 13).
 */
class BlockCipherBase extends Packet {
    protected int mode;
    protected boolean flag = true;
    private String text = "";

    protected void configure(int tag, int mode) {
        configure(tag, mode, true);
    }

    protected void configure(int tag, int mode, boolean flag) {
        this.tag = tag;
        this.mode = mode;
        this.flag = flag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        body = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
