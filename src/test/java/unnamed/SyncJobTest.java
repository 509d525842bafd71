package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * A sync profile run by the sync list's Start (SyncJob) between two bookmarks of
 * device folders.
 */
public class SyncJobTest {

    /** Two local bookmarks on the folders c/name-src and c/name-dst (made afresh) and a profile between them. */
    private static SyncConfig profile(String name) throws Exception {
        File c = new File(Emulator.start(), "c");
        // Earlier runs' folders are deleted first, so old files cannot change the result.
        BrowseDriver.delete(new File(c, name + "-src"));
        BrowseDriver.delete(new File(c, name + "-dst"));
        new File(c, name + "-src").mkdirs();
        new File(c, name + "-dst").mkdirs();
        String[] ends = new String[] { "-src", "-dst" };
        for (int i = 0; i < ends.length; i++) {
            ConfigNode node = new ConfigNode(ConfigNode.TYPE_LOCAL);
            node.set(ConfigNode.NAME, name + ends[i]);
            // The base directory is a path under the emulator root, with a leading and a trailing
            // slash.
            node.set(ConfigNode.BASE_DIR, "/c/" + name + ends[i] + "/");
            ConfigNode.save(node);
        }
        SyncConfig p = new SyncConfig();
        p.setEntryName(name);
        p.setSourceServer(name + "-src");
        p.setTargetServer(name + "-dst");
        // No overwrite question, a single run, and copying rather than moving.
        p.setAskBeforeOverwrite(false);
        p.setContinuousSync(false);
        p.setMove(false);
        return p;
    }

    private static File dir(String name) throws Exception {
        return new File(new File(Emulator.start(), "c"), name);
    }

    @Test
    public void aSecondSyncCopiesOnlyNewAndNewerFiles() throws Exception {
        SyncApplication app = TestApp.start();
        SyncConfig p = profile("s1");
        BrowseDriver.write(new File(dir("s1-src"), "a.txt"), "a1");
        BrowseDriver.write(new File(dir("s1-src"), "sub/b.txt"), "b1");

        new BrowseDriver().run(new SyncJob(app, p));
        assertEquals("a1", BrowseDriver.read(new File(dir("s1-dst"), "a.txt")));
        assertEquals("b1", BrowseDriver.read(new File(dir("s1-dst"), "sub/b.txt")));

        // the target copy of b is changed by hand: an unchanged source must not copy it again
        BrowseDriver.write(new File(dir("s1-dst"), "sub/b.txt"), "edited");
        // c.txt is new, so it must be copied.
        BrowseDriver.write(new File(dir("s1-src"), "c.txt"), "c1");
        BrowseDriver.write(new File(dir("s1-src"), "a.txt"), "a2");
        // Setting the time a minute ahead keeps the source a.txt newer than its copy, even if both
        // writes fall within the same timestamp.
        new File(dir("s1-src"), "a.txt").setLastModified(System.currentTimeMillis() + 60000);

        new BrowseDriver().run(new SyncJob(app, p));
        assertEquals("c1", BrowseDriver.read(new File(dir("s1-dst"), "c.txt")));
        assertEquals("a2", BrowseDriver.read(new File(dir("s1-dst"), "a.txt")));
        // The source b.txt is unchanged, so the target's hand edit must survive.
        assertEquals("edited", BrowseDriver.read(new File(dir("s1-dst"), "sub/b.txt")));
    }

    @Test
    public void moveRemovesTheSourcesAndTheFilterKeepsExcludedFilesOut() throws Exception {
        SyncApplication app = TestApp.start();
        SyncConfig p = profile("s2");
        p.setMove(true);
        // The *.txt filter is created first, and then the profile names it.
        new BrowseDriver().run(new FilterAction(app, new FileFilter("*.txt", true, false), null, 0,
            new FilterListPanel(app, (AuthDialog) TestApp.active()), null));
        p.setSyncFilter("*.txt");
        BrowseDriver.write(new File(dir("s2-src"), "keep.txt"), "k");
        BrowseDriver.write(new File(dir("s2-src"), "skip.jpg"), "s");

        new BrowseDriver().run(new SyncJob(app, p));
        assertEquals("k", BrowseDriver.read(new File(dir("s2-dst"), "keep.txt")));
        // Move deletes only the sources that were copied; the excluded file stays in place.
        assertFalse("moved source removed", new File(dir("s2-src"), "keep.txt").exists());
        assertFalse("excluded file not copied", new File(dir("s2-dst"), "skip.jpg").exists());
        assertTrue("excluded file left alone", new File(dir("s2-src"), "skip.jpg").exists());
    }

    @Test
    public void afterTheTrialSyncRefusesWith327() throws Exception {
        TestApp.start();
        SyncConfig p = profile("s3");
        BrowseDriver.write(new File(dir("s3-src"), "a.txt"), "a");
        // The returned state is restored in finally, so other tests keep running in the trial.
        Object installed = BrowseDriver.endTrial();
        try {
            SyncJob job = new SyncJob(AppContext.app, p);
            new BrowseDriver().run(job);
            // The job records the error rather than throwing it, and its message must match code
            // 327's.
            assertEquals(new CodedException2(327).getMessage(), job.getError().getMessage());
            // The refused sync copied nothing.
            assertFalse(new File(dir("s3-dst"), "a.txt").exists());
        } finally {
            BrowseDriver.startTrialAt(installed);
        }
    }
}
