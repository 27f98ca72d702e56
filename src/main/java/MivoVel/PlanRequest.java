package MivoVel;

/**
 * A query to plan and the number of its statements.
 */
public class PlanRequest {
  final QueryTree tree;
  final int count;

  public PlanRequest(QueryTree tree, int count) {
    this.tree = tree;
    this.count = count;
  }
}
