/*
 * Reads one Hibernate mapping XML resource from the classpath and, for each class element, passes
 * its table, the resource name and its class name back to the given HibernateCfgParser. The
 * document builder uses a DtdEntityResolver set up with the mapping DTD name and a classpath
 * package, so DOCTYPE lookups go through it. Parse and read failures become RuntimeExceptions
 * naming the resource, while a missing resource surfaces as FileNotFoundException.
 */
package soldelix.openshop.hibernate.validation.parser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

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

public class HbmParser {
	private static final Log log = LogFactory.getLog(HbmParser.class);
	private DtdEntityResolver entityResolver;
	
	public HbmParser() {
		entityResolver = new DtdEntityResolver("hibernate-mapping-2.0.dtd", "soldelix/openshop/core/dtd/");
	}
		
	public void addAllTablesInHbmResourceToMap(HibernateCfgParser cfgParser, 
			String resource) throws FileNotFoundException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		
		try {
			docBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		docBuilder.setEntityResolver(entityResolver); 

		InputStream inStream = getResourceInputStream(resource);
		
		Document doc = null;
		try {
			doc = docBuilder.parse(new InputSource(inStream));
		} catch (SAXException saxe) {
			log.error(saxe.getMessage());
			throw new RuntimeException("Could not parse [" + resource + "]", saxe);
		} catch (IOException ioe) {
			log.error(ioe.getMessage());
			throw new RuntimeException("Could not read [" + resource + "]", ioe);
		}
		
		// getElementsByTagName matches class elements at any depth, in document order.
		NodeList classElementNode = doc.getElementsByTagName("class");
		
		for (int i = 0; i < classElementNode.getLength(); i++) {
			Element classElement = (Element) classElementNode.item(i);
			
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer().append("add table [")
				.append(classElement.getAttribute("table"))
				.append("] resource [")
				.append(resource)
				.append("]").toString());
			}
			
			String className = classElement.getAttribute("name");
			String tableName = classElement.getAttribute("table");

			// The callback stores entries by table name, so a later class with the same table
			// replaces the earlier entry.
			cfgParser.addTableResourceClassItem(tableName, resource, className);
		}
	}

	private InputStream getResourceInputStream(String resource) throws 
		FileNotFoundException {
		// Looks first in the thread's context class loader, then falls back to Hibernate's
		// Environment class loader.
		InputStream inStream = Thread.currentThread().getContextClassLoader().
		getResourceAsStream(resource);

		if (inStream == null) {
			inStream = Environment.class.getResourceAsStream(resource);
		}

		if (inStream == null) {
			// For example, "com/shop/Item.hbm.xml" gives the filename "Item.hbm.xml" and the path
			// "com/shop". With no slash, lastIndexOf returns -1, so substring(0) keeps the whole
			// name as the filename.
			int slash = resource.lastIndexOf("/");
			String filename = resource.substring(slash + 1);
			// resources in the classpath root have no path part
			String filepath = slash < 0 ? "" : resource.substring(0, slash);

			throw new FileNotFoundException(new StringBuffer().
					append("file ").
					append(filename).
					append(" not found in path [").
					append(filepath).
					append("]").toString());
		}
		return inStream;
	}
}
