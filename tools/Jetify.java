import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

/**
 * Rewrites AARs that were published against the old support library (SmartRefreshLayout 2.x refers to
 * android.support.*) to AndroidX, as Gradle's jetifier does: every AAR in the folder whose name starts with
 * one of the given prefixes is replaced by its jetified copy.
 *
 *   Jetify <aar-folder> <prefix>...
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null);
        File[] aars = new File(args[0]).listFiles();
        if (aars == null) return;
        for (File aar : aars) {
            for (int i = 1; i < args.length; i++) {
                if (!aar.getName().startsWith(args[i])) continue;
                File out = new File(aar.getPath() + ".jetified");
                processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
                if (!out.renameTo(aar)) throw new IllegalStateException("cannot replace " + aar);
            }
        }
    }
}
