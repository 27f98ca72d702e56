package MivoVel;

/**
 * Settings with default values.
 */
public class DefaultSettings extends BaseSettings {

	/**
	 * Constructor.
	 */
	public DefaultSettings() {
		super();
		// The three strength tiers are set in descending order: 256, 168, 128.
		highStrength = 256;
		mediumStrength = 168;
		lowStrength = 128;
	}
}
