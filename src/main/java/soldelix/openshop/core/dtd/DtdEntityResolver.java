package soldelix.openshop.core.dtd;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves a document's DTD from the classpath instead of the network.
 */
public class DtdEntityResolver implements EntityResolver {

    private static final Log log = LogFactory.getLog(DtdEntityResolver.class);

    /**
     * file name of the DTD, matched against the end of the system id
     */
    private String dtdName;

    /**
     * classpath directory of the DTD, ending with '/'
     */
    private String path;

    public DtdEntityResolver(String dtdName, String path) {
        this.dtdName = dtdName;
        this.path = path;
    }

    /**
     * Returns the DTD from the classpath at path + dtdName when the system id
     * ends with dtdName, otherwise <code>null</code> for the parser's default.
     */
    public InputSource resolveEntity(String publicId, String systemId) {
        if (systemId == null || !systemId.endsWith(dtdName)) {
            return null;
        }
        InputStream dtdStream = DtdEntityResolver.class.getClassLoader().getResourceAsStream(path + dtdName);
        if (dtdStream == null) {
            log.warn("DTD [" + path + dtdName + "] not found in classpath");
            return null;
        }
        if (log.isDebugEnabled()) {
            log.debug("resolved [" + systemId + "] from classpath [" + path + dtdName + "]");
        }
        InputSource source = new InputSource(dtdStream);
        source.setPublicId(publicId);
        source.setSystemId(systemId);
        return source;
    }
}
