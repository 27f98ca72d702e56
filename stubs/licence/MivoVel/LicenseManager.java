package MivoVel;

import java.net.InetAddress;

/**
 * Stand-in for the licence library's machine identification: the node id is this host's name,
 * hashed, computed on each call.
 */
public class LicenseManager {
  public static String LIC_GETNODEID() {
    try {
      return Integer.toHexString(InetAddress.getLocalHost().getHostName().hashCode()).toUpperCase();
    } catch (Exception e) {
      return "";
    }
  }
}
