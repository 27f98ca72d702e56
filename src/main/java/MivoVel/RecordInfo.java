package MivoVel;

/**
 * A name declared by a WSDL document, with the namespace it belongs to.
 */
public class RecordInfo {
    public String name = "";
    public String namespace = "";

    public RecordInfo(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }
}
