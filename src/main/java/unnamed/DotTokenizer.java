package unnamed;

/**
 * simple dot ( . ) character tokenizer .
 */
public class DotTokenizer {

  private String text;
  private int position;

  public DotTokenizer(String text) {
    this.text = text;
    position = 0;
  }

  /**
   * Stays true until next has returned the final token, even when that token is empty.
   */
  public boolean hasMore() {
    return position != -1;
  }

  /**
   *
   * @return null is given as a result, if the end is reached.
   */
  public String next() {
    // The text "a.b." gives "a", "b" and then a final empty string.
    if (position == -1)
      return null;

    int pos1 = text.indexOf('.', position);

    // no more dots.
    if (pos1 == -1) {
      String result = text.substring(position);
      position = -1;
      return result;
    } else {
      // token up to the next dot.
      String result = text.substring(position, pos1);
      position = pos1 + 1;
      return result;
    }
  }
}
