package framecapture;

import java.io.File;

/**
 * Test helper: empties the data folder of the test's user.home (set by the build) before a first run
 */
public class TestHomes {

    public static void clear() {
        delete(new File(System.getProperty("user.home"), "framecap"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
