package unnamed;

/**
 * pairs a node with an index.
 */
public class NodeBinding {
  /**
   * Holds a node and a starting index; only the node has a getter.
   */
  private RandomSource node;
  private int index;

  public NodeBinding(RandomSource node, int initialPosition) {
    this.node = node;
    this.index = initialPosition;
  }

  public RandomSource getNode() {
    return node;
  }
}
