/*
 * Holds a sparse set of byte rows keyed by integer index, together with the id and data array it
 * was built with. Rows live in the parallel arrays indices and frames, and minIndex and maxIndex
 * give the range of indices present. The third constructor builds a scaled copy of another set by
 * nearest-neighbour sampling in 16.16 fixed point. Outside callers reach rows and data through the
 * static frameOf and dataOf, which delegate to private getters.
 */
package unnamed;

import java.util.Vector;

class FrameSet {
    private int id;
    private byte[] data;
    /**
     * frames[i] is the row stored under indices[i].
     */
    byte[][] frames;
    int[] indices;
    private boolean smoothing;
    int minIndex;
    int maxIndex;

    public FrameSet(int id, byte[] data, Vector indexList, Vector frameList, boolean smoothing) {
        this.id = id;
        this.data = data;
        this.smoothing = smoothing;
        loadFrames(indexList, frameList);
    }

    private void loadFrames(Vector indexList, Vector frameList) {
        // An empty indexList gives an empty set with minIndex and maxIndex at zero.
        indices = new int[indexList.size()];
        frames = new byte[indices.length][];
        for (int i = 0; i < indices.length; i++) {
            // The Vectors must hold Integer and byte[] in matching order, and frameList must be at
            // least as long as indexList or elementAt throws.
            indices[i] = ((Integer) indexList.elementAt(i)).intValue();
            frames[i] = (byte[]) frameList.elementAt(i);
        }
        if (indices.length == 0) {
            return;
        }
        minIndex = indices[0];
        maxIndex = indices[0];
        for (int i = 1; i < indices.length; i++) {
            minIndex = Math.min(minIndex, indices[i]);
            maxIndex = Math.max(maxIndex, indices[i]);
        }
    }

    public FrameSet(int id, byte[] data) {
        this.id = id;
        this.data = data;
        // frames stays null here; lookups are safe because the empty indices array stops every
        // scan before frames is read.
        indices = new int[0];
    }

    public FrameSet(int id, byte[] data, FrameSet source, int stepX, int stepY, int width, int height) {
        this.id = id;
        this.data = data;
        if (source.indices.length == 0) {
            // Shares the source's empty array and leaves frames null and both bounds at zero.
            indices = source.indices;
            return;
        }
        Vector rowIndices = new Vector();
        Vector rowFrames = new Vector();
        // source positions advance in 16.16 fixed point, starting half a step in
        int x = stepX / 2;
        int y = stepY / 2;
        int row = 0;
        while (row < height) {
            int sourceRow = y >> 16;
            int found = -1;
            for (int i = 0; i < source.indices.length; i++) {
                if (source.indices[i] == sourceRow) {
                    found = i;
                    break;
                }
            }
            // Destination rows whose source row is absent are left out, so the result stays
            // sparse.
            if (found != -1) {
                byte[] scaled = new byte[width];
                for (int i = 0; i < width; i++) {
                    // x >> 16 must stay below the source row's length, otherwise this throws
                    // ArrayIndexOutOfBoundsException.
                    scaled[i] = source.frames[found][x >> 16];
                    x += stepX;
                }
                // Rows are stored under destination row numbers, from 0 to height - 1, not under
                // source indices.
                rowIndices.addElement(new Integer(row));
                rowFrames.addElement(scaled);
            }
            row++;
            y += stepY;
            // Resets the column position so every row is sampled from the same columns.
            x = stepX / 2;
        }
        loadFrames(rowIndices, rowFrames);
    }

    public int getId() {
        return id;
    }

    private byte[] getFrame(int index) {
        // Linear scan; the first match wins if an index occurs twice, and null is returned when
        // none matches.
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] == index) {
                return frames[i];
            }
        }
        return null;
    }

    private byte[] getData() {
        return data;
    }

    static byte[] dataOf(FrameSet frameSet) {
        return frameSet.getData();
    }

    static byte[] frameOf(FrameSet frameSet, int index) {
        return frameSet.getFrame(index);
    }
}
