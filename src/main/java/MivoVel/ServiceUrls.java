package MivoVel;

/**
 * The hosts of one account: SOAP web services, RESTlets and the application.
 */
public class ServiceUrls {
  public String webServicesUrl;
  public String restUrl;
  public String systemUrl;
}
