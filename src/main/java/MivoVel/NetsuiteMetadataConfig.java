/*
 * Sets up NetSuite metadata handling from connection properties. initialize must run first: it
 * stores the context, normalizes the version, decides whether metadata files are written and
 * where, and imports schemas when no record definitions are loaded for that version. The other
 * methods then build file names, the metadata path and the WSDL URL from that stored state.
 */
package MivoVel;

import java.io.File;
import java.util.Hashtable;

public class NetsuiteMetadataConfig extends BaseHandler implements MetadataSource {

	boolean writeMetadataFiles = true;
	String metadataFolder = "";
	String nsVersion = "2020_2";

	public void initialize(ConnectionContext context) throws ConnectorException {
		this.context = context;
		nsVersion = context.getProperty("nsversion");
		// Dots and commas become underscores, so "2020.2" gives "2020_2", the form the WSDL URL
		// and the metadata path use.
		nsVersion = nsVersion.replace('.', '_').replace(',', '_');
		writeMetadataFiles = StringUtil.getBoolean(context.getProperty("WriteMetadataFiles"), writeMetadataFiles);
		metadataFolder = context.getProperty("netsuitemetadatafolder");
		// An empty folder turns file writing off whatever WriteMetadataFiles says; otherwise a
		// trailing separator is added so names can be appended directly.
		if (StringUtil.isEmpty(metadataFolder))
			writeMetadataFiles = false;
		else if (!metadataFolder.endsWith(File.separator))
			metadataFolder += File.separator;

		ProgressTracker monitor = null;
		if (writeMetadataFiles) {
			monitor = new ProgressTracker(1, "NetsuiteMetadata");
			monitor.setTimeout(60000);
		}

		try {
			// Schemas are imported only when loadRecords returns null; the tracker is closed in
			// finally even if the import throws.
			if (loadRecords(nsVersion) == null) {
				SchemaImporter importer = new SchemaImporter();
				importer.importSchemas(context, this, false);
			}
		} finally {
			if (monitor != null) {
				monitor.close();
			}
		}
	}

	@Override
	public ResourceLocator newDefaultRecord() throws ConnectorException {
		ResourceLocator result = new ResourceLocator(context.getMetadata());
		result.setType("NONE");
		return result;
	}

	@Override
	public String toFileName(String recordName) {
		String result = recordName;
		if (result.startsWith("http://") || result.startsWith("https://")) {
			// The scheme, "://", the host and "/xsd/" are cut off, so http and https names give the
			// same result. The remaining slashes become underscores.
			result = result.substring(result.indexOf("://") + 3 + "webservices.netsuite.com".length() + 5).replace("/", "_");
		} else if (result.startsWith("../")) {
			// For example "../../xsd/platform/core.xsd" becomes "xsd_platform_core.xsd", and
			// cutting four characters gives "platform_core.xsd".
			result = result.replace("../", "").replace("/", "_").substring(4);
		} else if (result.indexOf(File.separator) > -1) {
			result = result.substring(result.lastIndexOf(File.separator) + 1);
		}
		return result;
	}

	@Override
	public String getMetadataPath() {
		// With folder "meta/" and version "2020_2" this gives "meta/production_2020_2".
		return StringUtil.isEmpty(metadataFolder) ? ""
				: metadataFolder + "production_" + nsVersion;
	}

	@Override
	public String getWsdlUrl() {
		return String.format("https://webservices.netsuite.com/wsdl/v%1$s_0/netsuite.wsdl", nsVersion);
	}

	@Override
	public String getVersion() {
		return nsVersion;
	}

	@Override
	public boolean isWriteMetadataFiles() {
		return writeMetadataFiles;
	}

	public static Hashtable<String, RecordDefinition> loadRecords(String nsVersion) throws ConnectorException {
		return WsdlSchemaParser.getSchemaTypes(nsVersion);
	}

	@Override
	public void logException(Exception ex) {
		try {
			String logfile = context.getProperty("logfile");
			int level = StringUtil.getInt(context.getProperty("verbosity"), 1);
			// Logging needs a logfile and a verbosity of at least 5, and verbosity defaults to 1;
			// errors while logging are swallowed.
			if (!StringUtil.isEmpty(logfile) && level >= 5) {
				LogFactory.getLogger(logfile).log(level, StringUtil.getStackTrace(ex));
			}
		} catch (Exception ignoredEx) {
		}
	}

	@Override
	public int getRecordType() {
		return 46;
	}
}
