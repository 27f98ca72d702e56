/*
 * Holds TLS constants and helpers used during a handshake. These cover PRF and key-schedule label
 * bytes, byte concatenation, alert names, two-way mappings between signature-scheme or named-group
 * names and their wire codes, key sizes of groups, and matching a server name against a
 * certificate's subject common name or subject alternative names. Every member is static, and the
 * helpers keep no state.
 */
package MivoVel;

import java.util.Vector;

public class TlsUtil
{

  /**
   * Built with `getBytes`, while every label below is built with `toByteArray`.
   */
  public static final byte[] WILDCARD = CodecUtil.getBytes("*");

  /**
   * Labels for the TLS 1.2 pseudo-random function that derives the master secret, the Finished
   * verify data and the key block.
   */
  public static final byte[] MASTER_SECRET_LABEL = CodecUtil.toByteArray("master secret");

  public static final byte[] CLIENT_FINISHED_LABEL = CodecUtil.toByteArray("client finished");

  public static final byte[] SERVER_FINISHED_LABEL = CodecUtil.toByteArray("server finished");

  public static final byte[] KEY_EXPANSION_LABEL = CodecUtil.toByteArray("key expansion");

  public static final byte[] CLIENT_WRITE_KEY_LABEL = CodecUtil.toByteArray("client write key");

  public static final byte[] SERVER_WRITE_KEY_LABEL = CodecUtil.toByteArray("server write key");

  public static final byte[] IV_BLOCK_LABEL = CodecUtil.toByteArray("IV block");

  /**
   * Four-byte markers for the client and the server, kept apart from the labels.
   */
  public static final byte[] CLIENT_MARKER = CodecUtil.toByteArray("CLNT");

  public static final byte[] SERVER_MARKER = CodecUtil.toByteArray("SRVR");

  /**
   * TLS 1.3 key-schedule labels. In TLS 1.3 a label is combined with the "tls13 " prefix defined
   * below to form the full label.
   */
  public static final byte[] EXTERNAL_PSK_BINDER_KEY_LABEL =
      CodecUtil.toByteArray("ext binder");

  public static final byte[] RESUMPTION_PSK_BINDER_KEY_LABEL =
      CodecUtil.toByteArray("res binder");

  public static final byte[] CLIENT_EARLY_TRAFFIC_SECRET_LABEL =
      CodecUtil.toByteArray("c e traffic");

  public static final byte[] EARLY_EXPORTER_SECRET_LABEL =
      CodecUtil.toByteArray("e exp master");

  public static final byte[] EXPORTER_SECRET_LABEL =
      CodecUtil.toByteArray("exp master");

  public static final byte[] RESUMPTION_SECRET_LABEL =
      CodecUtil.toByteArray("res master");

  public static final byte[] FINISHED_LABEL = CodecUtil.toByteArray("finished");

  /**
   * Context strings for a TLS 1.3 CertificateVerify signature; the server and client forms differ
   * only in the role word.
   */
  public static final byte[] SERVER_CERT_VERIFY_CONTEXT =
      CodecUtil.toByteArray("TLS 1.3, server CertificateVerify");

  public static final byte[] CLIENT_CERT_VERIFY_CONTEXT =
      CodecUtil.toByteArray("TLS 1.3, client CertificateVerify");

  public static final byte[] CLIENT_HANDSHAKE_TRAFFIC_LABEL =
      CodecUtil.toByteArray("c hs traffic");

  public static final byte[] SERVER_HANDSHAKE_TRAFFIC_LABEL =
      CodecUtil.toByteArray("s hs traffic");

  public static final byte[] CLIENT_APP_TRAFFIC_LABEL = CodecUtil.toByteArray("c ap traffic");

  public static final byte[] SERVER_APP_TRAFFIC_LABEL = CodecUtil.toByteArray("s ap traffic");

  public static final byte[] DERIVED_LABEL = CodecUtil.toByteArray("derived");

  public static final byte[] TLS13_LABEL_PREFIX = CodecUtil.toByteArray("tls13 ");

  /**
   * The two downgrade markers share their first seven bytes and differ only in the last byte, 0x01
   * for the TLS 1.2 marker and 0x00 for the TLS 1.1 one.
   */
  public static final byte[] DOWNGRADE_TLS12_MARKER =
      new byte[] { 0x44, 0x4F, 0x57, 0x4E, 0x47, 0x52, 0x44, 0x01 };

  public static final byte[] DOWNGRADE_TLS11_MARKER =
      new byte[] { 0x44, 0x4F, 0x57, 0x4E, 0x47, 0x52, 0x44, 0x00 };

  /**
   * A fixed 32-byte value compared against a random field; its bytes must stay exactly as listed.
   */
  public static final byte[] RETRY_RANDOM_VALUE = {
      (byte) 0xCF, (byte) 0x21, (byte) 0xAD, (byte) 0x74,
      (byte) 0xE5, (byte) 0x9A, (byte) 0x61, (byte) 0x11,
      (byte) 0xBE, (byte) 0x1D, (byte) 0x8C, (byte) 0x02,
      (byte) 0x1E, (byte) 0x65, (byte) 0xB8, (byte) 0x91,
      (byte) 0xC2, (byte) 0xA2, (byte) 0x11, (byte) 0x16,
      (byte) 0x7A, (byte) 0xBB, (byte) 0x8C, (byte) 0x5E,
      (byte) 0x07, (byte) 0x9E, (byte) 0x09, (byte) 0xE2,
      (byte) 0xC8, (byte) 0xA8, (byte) 0x33, (byte) 0x9C,
  };

  /**
   * When one input is empty, the other array itself is returned rather than a copy, so writing
   * into the result also changes that input. Only when both are non-empty is a new array
   * allocated.
   */
  static
  byte[] concat(byte[] a, byte[] b)
  {
    if (b.length == 0)
    {
      return a;
    } else if (a.length == 0)
    {
      return b;
    } else
    {
      byte[] result = new byte[a.length + b.length];
      System.arraycopy(a, 0, result, 0, a.length);
      System.arraycopy(b, 0, result, a.length, b.length);
      return result;
    }
  }

  /**
   * Always allocates a new array, even when some inputs are empty.
   */
  static
  byte[] concat(byte[] a, byte[] b, byte[] c)
  {
    byte[] result = new byte[a.length + b.length + c.length];
    System.arraycopy(a, 0, result, 0, a.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    System.arraycopy(c, 0, result, a.length + b.length, c.length);
    return result;
  }

  static
  String alertName(int alert, boolean version13)
  {
    // Code 1 is named ENDOFEARLYDATA only for TLS 1.3; without that flag it falls through to the
    // switch, has no case, and gets the default name.
    if (1 == alert && version13)
    {
      return "ENDOFEARLYDATA";
    } else
    {
      switch (alert)
      {
      case 0:
        return "CLOSE_NOTIFY";
      case 10:
        return "UNEXPECTED_MESSAGE";
      case 20:
        return "BAD_RECORD_MAC";
      case 21:
        return "DECRYPTION_FAILED";
      case 22:
        return "RECORD_OVERFLOW";
      case 30:
        return "DECOMPRESSION_FAILURE";
      case 40:
        return "HANDSHAKE_FAILURE";
      case 41:
        return "NO_CERTIFICATE_RESERVED";
      case 42:
        return "BAD_CERTIFICATE";
      case 43:
        return "UNSUPPORTED_CERTIFICATE";
      case 44:
        return "CERTIFICATE_REVOKED";
      case 45:
        return "CERTIFICATE_EXPIRED";
      case 46:
        return "CERTIFICATE_UNKNOWN";
      case 47:
        return "ILLEGAL_PARAMETER";
      case 48:
        return "UNKNOWN_CA";
      case 49:
        return "ACCESS_DENIED";
      case 50:
        return "DECODE_ERROR";
      case 51:
        return "DECRYPT_ERROR";
      case 60:
        return "EXPORT_RESTRICTION_RESERVED";
      case 70:
        return "PROTOCOL_VERSION";
      case 71:
        return "INSUFFICIENT_SECURITY";
      case 80:
        return "INTERNAL_ERROR";
      case 90:
        return "USER_CANCELED";
      case 100:
        return "NO_RENEGOTIATION";
      default:
        return "UNKOWN_ALERT";
      }
    }
  }

  /**
   * Accepts only record content types 20 through 23; every other byte, including negative values,
   * is rejected.
   */
  static
  boolean isValidRecordType(byte recordType)
  {
    return recordType >= 20 && recordType <= 23;
  }

  /**
   * Reads the string as base 16; input that is not hex throws NumberFormatException.
   */
  static
  int parseHex(String str)
  {
    return Integer.parseInt(str, 16);
  }

  /**
   * These characters may follow a backslash in a distinguished name and stand for themselves, with
   * no hex decoding.
   */
  static
  boolean isSpecialDnChar(char ch)
  {
    return ch == ',' || ch == '=' || ch == '+' || ch == '<' || ch == '>'
        || ch == '#' || ch == ':' || ch == ';' || ch == '\\' || ch == '"';
  }

  /**
   * Splits a distinguished name on unquoted commas and trims each part. Inside double quotes a
   * comma is ordinary text, and the quote marks are dropped. A backslash before a special
   * character keeps that character, and otherwise the next two characters are read as hex:
   * "CN=a\41b, O=x" gives ["CN=aAb", "O=x"].
   */
  static
  Vector parseDnComponents(String dn)
  {
    String value = "";
    Vector result = new Vector();
    boolean escaped = false;
    boolean quoted = false;
    String hex = "";
    int i = 0;
    while (i < dn.length())
    {
      char c;
      c = dn.charAt(i);
      if (quoted)
      {
        if (escaped)
        {
          value = value + c;
          escaped = false;
        } else if (c == '\\')
        {
          escaped = true;
        } else if (c == '"')
        {
          quoted = false;
        } else
        {
          value = value + c;
        }
      } else if (escaped)
      {
        // The first hex digit is only stored; the character is appended once the second digit
        // arrives.
        if (isSpecialDnChar(c))
        {
          value = value + c;
          escaped = false;
        } else if (hex.length() == 0)
        {
          hex = hex + c;
        } else
        {
          hex = hex + c;
          value = value + (char) parseHex(hex);
          escaped = false;
        }
      } else if (c == ',')
      {
        result.add(value.trim());
        value = "";
      } else if (c == '\\')
      {
        escaped = true;
        hex = "";
      } else if (c == '"')
      {
        quoted = true;
      } else
      {
        value = value + c;
      }
      i++;
    }
    // Adds the final component, which has no trailing comma; an empty remainder is not added.
    if (value.length() > 0)
    {
      result.add(value.trim());
    }
    return result;
  }

  /**
   * Only the first "cn=" component is checked; the method returns its match result even if a later
   * CN would match. Components are lower-cased before comparison.
   */
  static
  boolean matchesCommonName(String subject, String serverName)
  {
    Vector components = parseDnComponents(subject);
    for (int i = 0; i < components.size(); i++)
    {
      String component = ((String) components.get(i)).toLowerCase();
      if (component.startsWith("cn="))
      {
        String cn = component.substring(3);
        return WildcardMatcher.matches(serverName, cn, true);
      }
    }
    return false;
  }

  /**
   * Empty or null input returns false at once. Otherwise the comma-separated entries are
   * lower-cased, and any "dns:" or "ip:" entry matching the server name returns true.
   */
  static
  boolean matchesSubjectAltName(String subjectAltName, String serverName)
  {
    if (CodecUtil.isNullOrEmpty(subjectAltName) || CodecUtil.isNullOrEmpty(serverName))
    {
      return false;
    }
    Vector components = parseDnComponents(subjectAltName);
    for (int i = 0; i < components.size(); i++)
    {
      String component = ((String) components.get(i)).toLowerCase();
      if (component.startsWith("dns:") && WildcardMatcher.matches(serverName, component.substring(4), true) || component.startsWith("ip:") && WildcardMatcher.matches(serverName, component.substring(3), true))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Names are compared ignoring case. An unknown name throws TlsProtocolException, whereas the
   * reverse lookup below returns text instead.
   */
  static
  int signatureSchemeFromName(String str)
  {
    if (CodecUtil.equalsIgnoreCase(str, "rsa_pkcs1_sha256"))
    {
      return 0x401;
    }
    if (CodecUtil.equalsIgnoreCase(str, "rsa_pkcs1_sha384"))
    {
      return 0x501;
    }
    if (CodecUtil.equalsIgnoreCase(str, "rsa_pkcs1_sha512"))
    {
      return 0x601;
    }
    if (CodecUtil.equalsIgnoreCase(str, "ecdsa_secp256r1_sha256"))
    {
      return 0x403;
    }
    if (CodecUtil.equalsIgnoreCase(str, "ecdsa_secp384r1_sha384"))
    {
      return 0x503;
    }
    if (CodecUtil.equalsIgnoreCase(str, "ecdsa_secp521r1_sha512"))
    {
      return 0x603;
    }
    if (CodecUtil.equalsIgnoreCase(str, "rsa_pss_sha256"))
    {
      return 0x804;
    }
    if (CodecUtil.equalsIgnoreCase(str, "rsa_pss_sha384"))
    {
      return 0x805;
    }
    if (CodecUtil.equalsIgnoreCase(str, "rsa_pss_sha512"))
    {
      return 0x806;
    }
    if (CodecUtil.equalsIgnoreCase(str, "ed25519"))
    {
      return 0x807;
    }
    if (CodecUtil.equalsIgnoreCase(str, "ed448"))
    {
      return 0x808;
    }
    throw new TlsProtocolException("Not supported signature scheme:" + str);
  }

  /**
   * An unknown code comes back as its decimal text, so 0x809 gives "2057".
   */
  static
  String signatureSchemeName(int signatureScheme)
  {
    if (signatureScheme == 0x401)
    {
      return "rsa_pkcs1_sha256";
    }
    if (signatureScheme == 0x501)
    {
      return "rsa_pkcs1_sha384";
    }
    if (signatureScheme == 0x601)
    {
      return "rsa_pkcs1_sha512";
    }
    if (signatureScheme == 0x403)
    {
      return "ecdsa_secp256r1_sha256";
    }
    if (signatureScheme == 0x503)
    {
      return "ecdsa_secp384r1_sha384";
    }
    if (signatureScheme == 0x603)
    {
      return "ecdsa_secp521r1_sha512";
    }
    if (signatureScheme == 0x804)
    {
      return "rsa_pss_sha256";
    }
    if (signatureScheme == 0x805)
    {
      return "rsa_pss_sha384";
    }
    if (signatureScheme == 0x806)
    {
      return "rsa_pss_sha512";
    }
    if (signatureScheme == 0x807)
    {
      return "ed25519";
    }
    if (signatureScheme == 0x808)
    {
      return "ed448";
    }
    return signatureScheme + "";
  }

  /**
   * Maps a code to the hash used with it. This accepts more codes than the two name tables (0x809
   * to 0x80B, 0x201 and 0x203). The two Edwards-curve codes 0x807 and 0x808 have no separate hash
   * and return the initial empty string. Any other code throws.
   */
  static
  String hashAlgorithmForScheme(int signatureScheme)
  {
    String hashAlgorithm = "";
    switch (signatureScheme)
    {
    case 0x401:
    case 0x804:
    case 0x809:
      hashAlgorithm = "SHA256";
      break;
    case 0x403:
      hashAlgorithm = "SHA256";
      break;
    case 0x501:
    case 0x805:
    case 0x80A:
      hashAlgorithm = "SHA384";
      break;
    case 0x503:
      hashAlgorithm = "SHA384";
      break;
    case 0x601:
    case 0x806:
    case 0x80B:
      hashAlgorithm = "SHA512";
      break;
    case 0x603:
      hashAlgorithm = "SHA512";
      break;
    case 0x201:
    case 0x203:
      hashAlgorithm = "SHA1";
      break;
    case 0x807:
    case 0x808:
      break;
    default:
      throw new TlsProtocolException("Unknown signature scheme:"
          + signatureScheme);
    }
    return hashAlgorithm;
  }

  /**
   * Case-insensitive name lookup that throws TlsProtocolException for unknown names.
   */
  static
  int namedGroupFromName(String groupName)
  {
    if (CodecUtil.equalsIgnoreCase(groupName, "ffdhe_2048"))
    {
      return 0x100;
    }
    if (CodecUtil.equalsIgnoreCase(groupName, "ffdhe_3072"))
    {
      return 0x101;
    }
    if (CodecUtil.equalsIgnoreCase(groupName, "ffdhe_4096"))
    {
      return 0x102;
    }
    if (CodecUtil.equalsIgnoreCase(groupName, "ffdhe_6144"))
    {
      return 0x103;
    }
    if (CodecUtil.equalsIgnoreCase(groupName, "ffdhe_8192"))
    {
      return 0x104;
    }
    if (CodecUtil.equalsIgnoreCase(groupName, "ecdhe_secp256r1"))
    {
      return 0x17;
    }
    if (CodecUtil.equalsIgnoreCase(groupName, "ecdhe_secp384r1"))
    {
      return 0x18;
    }
    if (CodecUtil.equalsIgnoreCase(groupName, "ecdhe_secp521r1"))
    {
      return 0x19;
    }
    if (CodecUtil.equalsIgnoreCase(groupName, "ecdhe_x25519"))
    {
      return 0x1D;
    }
    if (CodecUtil.equalsIgnoreCase(groupName, "ecdhe_x448"))
    {
      return 0x1E;
    }
    throw new TlsProtocolException("Not supported group:" + groupName);
  }

  /**
   * An unknown id yields a descriptive message string rather than an exception, so callers cannot
   * tell it from a real name by the type of the result.
   */
  static
  String namedGroupName(int gid)
  {
    if (gid == 0x100)
    {
      return "ffdhe_2048";
    }
    if (gid == 0x101)
    {
      return "ffdhe_3072";
    }
    if (gid == 0x102)
    {
      return "ffdhe_4096";
    }
    if (gid == 0x103)
    {
      return "ffdhe_6144";
    }
    if (gid == 0x104)
    {
      return "ffdhe_8192";
    }
    if (gid == 0x17)
    {
      return "ecdhe_secp256r1";
    }
    if (gid == 0x18)
    {
      return "ecdhe_secp384r1";
    }
    if (gid == 0x19)
    {
      return "ecdhe_secp521r1";
    }
    if (gid == 0x1D)
    {
      return "ecdhe_x25519";
    }
    if (gid == 0x1E)
    {
      return "ecdhe_x448";
    }
    return "Unknown group name for id: " + gid;
  }

  /**
   * Covers only the five ffdhe groups and the three secp curves; any other id, including 0x1D and
   * 0x1E, throws.
   */
  static
  int namedGroupBits(int gid)
  {
    if (gid == 0x100)
    {
      return 2048;
    }
    if (gid == 0x101)
    {
      return 3072;
    }
    if (gid == 0x102)
    {
      return 4096;
    }
    if (gid == 0x103)
    {
      return 6144;
    }
    if (gid == 0x104)
    {
      return 8192;
    }
    if (gid == 0x17)
    {
      return 256;
    }
    if (gid == 0x18)
    {
      return 384;
    }
    if (gid == 0x19)
    {
      return 521;
    }
    throw new TlsProtocolException("Not supported gid:" + gid);
  }
}
