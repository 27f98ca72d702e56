package MivoVel;

/**
 * Stand-in for the licence server that the driver's runtime-key and machine-key checks ask. It
 * can't be had here, so it holds no key and refuses every runtime key.
 */
public class LicenseDescriptions {
  /** The machine key of a product; null, as no key is installed. */
  public static String checkMachineKey(int productId, Class<?> caller, int[] status) {
    status[0] = -1;
    return null;
  }

  /** 0 would mean valid; the licence server refuses every key. */
  public static int verifyRuntimeKey(int productId, Object context, String rtk) {
    return -1;
  }

  public static String getLicenseDesc() {
    return "No valid license found: the licence server refuses every key.";
  }
}
