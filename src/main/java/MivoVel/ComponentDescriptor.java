package MivoVel;

/**
 * A component a ComponentManager runs: its name and operation.
 */
public class ComponentDescriptor {
  final String name;
  final Operation operation;

  public ComponentDescriptor(String name, Operation operation) {
    this.name = name;
    this.operation = operation;
  }
}
