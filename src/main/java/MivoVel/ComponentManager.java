package MivoVel;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The components a statement may call, by name (ignoring case), and how they are run: in a
 * context whose parameters are the request's inputs (a list gives several values).
 */
public class ComponentManager {
  private final Hashtable<String, ComponentDescriptor> components = new Hashtable<String, ComponentDescriptor>();

  public void register(ComponentDescriptor component) {
    components.put(component.name.toLowerCase(), component);
  }

  public ComponentDescriptor findComponent(String name) {
    return components.get(name.toLowerCase());
  }

  public ConnectionContext createContext(OperationRequest request, ConnectionContext parent) {
    ConfigSource params = new ConfigSource();
    for (Object o : request.content.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      for (Object value : e.getValue() instanceof List ? (List) e.getValue() : List.of(e.getValue())) {
        params.add((String) e.getKey(), String.valueOf(value));
      }
    }
    return new ConnectionContext(params);
  }

  public void execute(ConnectionContext context, ComponentDescriptor component) {
    component.operation.execute(context);
  }
}
