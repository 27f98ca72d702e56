package MivoVel;

import java.util.Hashtable;

/**
 * Runs a statement with its parameters (rows@next for a later page) and holds the components a
 * statement may call.
 */
public interface QueryEngine {
  QueryResult executeQuery(ConnectionContext context, ResultSource query, Hashtable parameters) throws Exception;

  ComponentManager getComponentManager();
}
