// Build step (run by the pom): rewrites the support-library references in the given jars to AndroidX, as
// Gradle's Jetifier does; the served SmartRefreshLayout 2.0.5 was built against the support library.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        // Each argument is a jar path, and each jar is rewritten in place.
        for (String path : args) {
            File jar = new File(path);
            File out = new File(path + ".jetified");
            processor.transform2(Collections.singleton(new FileMapping(jar, out)), true, false);
            // The rewritten copy replaces the input jar, which still exists at this point, so
            // REPLACE_EXISTING is required.
            Files.move(out.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
