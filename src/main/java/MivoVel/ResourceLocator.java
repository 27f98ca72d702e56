package MivoVel;

/**
 * Where a schema or WSDL document is fetched from, with the connection settings for the request.
 */
public class ResourceLocator {
    private final ConnectionProperties properties;
    private String location = "";

    public ResourceLocator(ConnectionProperties properties) {
        this.properties = properties;
    }

    /** Schemas are public, so requests carry no credentials ("NONE", the only type asked for). */
    public void setType(String type) {
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUrl(String url) {
        setLocation(url);
    }

    public String getLocation() {
        return location;
    }

    /** The connection's settings, the proxy and TLS ones among them. */
    public ConnectionProperties getProperties() {
        return properties;
    }
}
