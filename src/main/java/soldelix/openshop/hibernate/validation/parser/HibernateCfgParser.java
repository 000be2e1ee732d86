/*
 * Builds two maps keyed by table name, one to the mapping resource and one to the mapped class
 * name. The mapping files come either from the mapping elements of a Hibernate configuration XML
 * or directly from an array. Each mapping file goes to an HbmParser, which calls
 * addTableResourceClassItem on this instance once per class element. Both configure methods return
 * this and add to the existing maps, so repeated calls accumulate entries, and a later entry for
 * the same table replaces an earlier one.
 */
package soldelix.openshop.hibernate.validation.parser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.hibernate.cfg.Environment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import soldelix.openshop.core.dtd.DtdEntityResolver;

/**
 * Gets mapping-resources from Hibernate Config File and 
 * provides access to the configured tables.
 */
public class HibernateCfgParser {
    private static final Log log = 
        LogFactory.getLog(HibernateCfgParser.class);
    /**
     * Resolves the configuration DTD; the HbmParser holds its own resolver for the mapping DTD.
     */
    private DtdEntityResolver entityResolver;
    private HbmParser hbmParser;
    /**
     * Both maps are written only together in addTableResourceClassItem, so they always share the
     * same key set.
     */
    private Map tableResourceMap;
    private Map tableClassMap;

    public HibernateCfgParser() {
        entityResolver = new DtdEntityResolver(
                "hibernate-configuration-2.0.dtd", 
                "soldelix/openshop/core/dtd/");
        hbmParser = new HbmParser();
        tableResourceMap = new HashMap();
        tableClassMap = new HashMap();
    }
    
    /**
     * Loads a hibernate config-file in XML format from 
     * the class path and configures tables.
     * @param hibernateCfg resource name of the config-file
     * @return instance
     */
    public HibernateCfgParser configure(String hibernateCfg) 
        throws FileNotFoundException {
        return configureXML(hibernateCfg);
    }
    
    /**
     * Configure Tables from an array of mapping resources.
     * @param mappingResources array
     * @return instance
     */
    public HibernateCfgParser configure(String[] mappingResources) 
    throws FileNotFoundException {
        return configureArrayMappings(mappingResources);
    }
        
    private HibernateCfgParser configureXML(String hibernateCfgXML) 
    	throws FileNotFoundException {
        DocumentBuilderFactory factory = 
            DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        
        try {
            docBuilder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        }
        docBuilder.setEntityResolver(entityResolver); 

        InputStream inStream = getResourceInputStream(hibernateCfgXML);
        
        Document doc = null;
        try {
            doc = docBuilder.parse(new InputSource(inStream));
        } catch (SAXException saxe) {
            log.error(saxe.getMessage());
            throw new RuntimeException("Could not parse [" + hibernateCfgXML + "]", saxe);
        } catch (IOException ioe) {
            log.error(ioe.getMessage());
            throw new RuntimeException("Could not read [" + hibernateCfgXML + "]", ioe);
        }
        
        // gets all mapping-resources from config-file
        NodeList mappingResources = doc.getElementsByTagName("mapping");
        
        // Mappings are processed in document order. A missing resource throws
        // FileNotFoundException and stops the loop, but tables from earlier mappings stay in the
        // maps.
        for (int i = 0; i < mappingResources.getLength(); i++) {
            Element mapping = (Element) mappingResources.item(i);
            // Passing this lets the HbmParser write its results into this instance's maps.
            hbmParser.addAllTablesInHbmResourceToMap(this, 
                    mapping.getAttribute("resource"));
        }
        return this;
    }

    private HibernateCfgParser configureArrayMappings(String[] mappingResources) 
    				throws FileNotFoundException{
        // Follows the same per-resource path as the XML case but skips reading a configuration
        // file.
        for (int i = 0; i < mappingResources.length; i++) {
            hbmParser.addAllTablesInHbmResourceToMap(this, 
                    mappingResources[i]);
        }
        return this;
    }
    
    private InputStream getResourceInputStream(String resource) throws 
    											FileNotFoundException {
        InputStream inStream;
        // Uses the same lookup order as HbmParser, but the error message keeps the full resource
        // name instead of splitting it into file and path.
        inStream = Thread.currentThread().getContextClassLoader().
        getResourceAsStream(resource);
        if (inStream == null) {
            inStream = Environment.class.getResourceAsStream(resource);
        }
        if (inStream == null) {
            throw new FileNotFoundException(new StringBuffer().
                    append("File ").
                    append(resource).
                    append(" not found in classpath").toString());
        }
        return inStream;
    }

    public void addTableResourceClassItem(String table, 
                                          String resource, 
                                          String className) {
        // For example, table "ITEM" from "shop/Item.hbm.xml" with class "shop.Item" maps "ITEM" to
        // the resource in one map and to the class name in the other.
        tableResourceMap.put(table, resource);
        tableClassMap.put(table, className);
    }
    
    /**
     * The field itself is returned, so callers see later additions and their own changes affect
     * this parser's state.
     */
    public Map getTableResourceMap() {
        return tableResourceMap;
    }
    
    public Map getTableClassMap() {
        return tableClassMap;
    }
}
