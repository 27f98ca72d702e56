package MivoVel;

/**
 * The settings the schema import reads for one API version: where schemas are cached, how
 * downloaded files are named, where the WSDL is, and where errors are logged. The schema parser
 * and importer call the same members by the other names below.
 */
public interface MetadataSource {
    String getVersion();

    /** The cache folder of this version, "" for none. */
    String getMetadataPath();

    boolean isWriteMetadataFiles();

    /** The cache file name of a schema location. */
    String toFileName(String location);

    void logException(Exception ex);

    String getWsdlUrl();

    /** How many schema files a complete cache holds; 0 accepts any number. */
    int getRecordType();

    ResourceLocator newDefaultRecord() throws ConnectorException;

    default String getDocumentId() {
        return getVersion();
    }

    default String getCacheDirectory() {
        return getMetadataPath();
    }

    default String getSchemaCachePath() {
        return getMetadataPath();
    }

    default boolean isLocalCacheEnabled() {
        return isWriteMetadataFiles();
    }

    default boolean isSchemaCacheEnabled() {
        return isWriteMetadataFiles();
    }

    default String getSchemaFileName(String location) {
        return toFileName(location);
    }

    default void reportError(Exception ex) {
        logException(ex);
    }

    default int getSchemaCount() {
        return getRecordType();
    }

    default ResourceLocator createLocator() throws ConnectorException {
        return newDefaultRecord();
    }

    default ResourceLocator createRequest() throws ConnectorException {
        return newDefaultRecord();
    }
}
