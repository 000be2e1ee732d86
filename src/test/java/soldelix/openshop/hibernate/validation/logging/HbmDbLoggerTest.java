/*
 * Checks that HbmDbLogger still logs when its properties file can't be found: the context class
 * loader is swapped for one with no parent and restored afterwards, and the test passes as long as
 * severe throws nothing.
 */
package soldelix.openshop.hibernate.validation.logging;

import org.junit.Test;

/**
 * The logger without its properties file on the class path.
 */
public class HbmDbLoggerTest {

    @Test
    public void logsWithoutThePropertiesFile() {
        Thread thread = Thread.currentThread();
        ClassLoader classLoader = thread.getContextClassLoader();
        thread.setContextClassLoader(new ClassLoader(null) {});
        try {
            new HbmDbLogger().severe("logged without log4hbmdb.properties");
        } finally {
            thread.setContextClassLoader(classLoader);
        }
    }
}
