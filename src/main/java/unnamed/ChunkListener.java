package unnamed;

/**
 * Receives the trailer headers that follow the last chunk of a chunked body.
 */
public interface ChunkListener {
    /** The charset the trailer lines are read in. */
    String getCharsetName();

    void onTrailer(LabelEntry header);
}
