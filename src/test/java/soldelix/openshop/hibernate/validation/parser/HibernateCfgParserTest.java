/*
 * Checks that HibernateCfgParser maps table names to their mapping resource and to their class
 * name, whether it starts from a hibernate.cfg.xml or from mapping resources. Both entry points
 * must give the same maps for the example. The expected maps hold exactly two tables, so the
 * subclass table hbmdb_business_customer must not appear in either. Missing files are reported as
 * FileNotFoundException with a naming message, and malformed XML as a RuntimeException whose cause
 * is the SAX error.
 */
package soldelix.openshop.hibernate.validation.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * Second parsing of the example configuration and mapping, with the DTDs resolved offline.
 */
public class HibernateCfgParserTest {

    private static final String RESOURCE = "soldelix/openshop/hibernate/validation/example/Customer.hbm.xml";

    private static void assertExampleTables(HibernateCfgParser parser) {
        Map resources = new HashMap();
        resources.put("hbmdb_customer", RESOURCE);
        resources.put("hbmdb_order", RESOURCE);
        Map classes = new HashMap();
        // Class names are expected as the short names, not package-qualified.
        classes.put("hbmdb_customer", "Customer");
        classes.put("hbmdb_order", "CustomerOrder");
        assertEquals(resources, parser.getTableResourceMap());
        assertEquals(classes, parser.getTableClassMap());
    }

    @Test
    public void configureReadsTheMappingsOfTheCfgXml() throws Exception {
        assertExampleTables(new HibernateCfgParser().configure("hibernate.cfg.xml"));
    }

    @Test
    public void configureReadsMappingResources() throws Exception {
        assertExampleTables(new HibernateCfgParser().configure(new String[] {RESOURCE}));
    }

    @Test
    public void missingResourcesAreNamedInTheException() {
        try {
            new HibernateCfgParser().configure("missing.cfg.xml");
            fail();
        } catch (FileNotFoundException e) {
            // A missing configuration file is named together with the classpath.
            assertEquals("File missing.cfg.xml not found in classpath", e.getMessage());
        }
        try {
            new HibernateCfgParser().configure(new String[] {"a/b/missing.hbm.xml"});
            fail();
        } catch (FileNotFoundException e) {
            // A missing mapping resource is split at its last slash: "a/b/missing.hbm.xml" gives
            // file missing.hbm.xml in path [a/b].
            assertEquals("file missing.hbm.xml not found in path [a/b]", e.getMessage());
        }
    }

    @Test
    public void malformedXmlThrowsWithTheParserError() throws Exception {
        try {
            new HibernateCfgParser().configure("malformed.xml");
            fail();
        } catch (RuntimeException e) {
            // The parser error is wrapped as the cause of an unchecked exception instead of being
            // thrown as a SAXException; the same holds for the resource entry point below.
            assertTrue(e.getCause() instanceof SAXException);
        }
        try {
            new HibernateCfgParser().configure(new String[] {"malformed.xml"});
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof SAXException);
        }
    }
}
