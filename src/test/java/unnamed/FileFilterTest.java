package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * File filters: how a pattern classifies the names of the kinds of entries it applies to.
 */
public class FileFilterTest {

    private static FileNode file(String name) {
        return new FileNode(null, name, "/c/", 1);
    }

    private static FileNode dir(String name) {
        return new FileNode(null, name, "/c/", 0);
    }

    @Test
    public void patternClassifiesTheKindsItAppliesTo() {
        // The asserts show classify gives 2 for a match, 1 for a non-matching entry of a kind the
        // filter covers, and 0 for a kind it does not cover; JPEG matching shows both ? and the
        // match ignore case.
        FileFilter jpg = new FileFilter("*.jp?g", true, false);
        assertEquals(2, jpg.classify(file("Holiday.JPEG")));
        assertEquals(1, jpg.classify(file("notes.txt")));
        assertEquals(0, jpg.classify(dir("photos.jpeg")));

        // This filter covers only directories, so the file gets 0.
        FileFilter dirs = new FileFilter("p?o*", false, true);
        assertEquals(2, dirs.classify(dir("photos")));
        assertEquals(1, dirs.classify(dir("music")));
        assertEquals(0, dirs.classify(file("music.mp3")));
    }
}
