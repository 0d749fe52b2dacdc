/*
 * Loads a properties file of name mappings when the object is built and hands its entries out as a
 * map with trimmed values. The constructor calls init, which reads the file into a Properties
 * object, and getMapping copies every key into a map that it creates on first use. If the file
 * cannot be read, init logs the error at SEVERE and leaves the mapping empty, so construction
 * still succeeds.
 */
package oracle.bi.server.workspace;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class POVMapping {
    private HashMap mappingCache = null;
    private Properties mapping;
    final Logger logger = Logger.getLogger("saw.init.relatedContentServlet");

    public static void main(String[] args) {
    }

    public POVMapping(String fileName) {
        init(fileName);
    }

    protected void init(String fileName) {
        FileInputStream input = null;
        // Created before the read so that a failed open still leaves an empty, non-null Properties
        // for getMapping.
        mapping = new Properties();
        try {
            input = new FileInputStream(fileName);
            mapping.load(input);
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Every call puts all properties into the same cached map again, so a map returned earlier is
     * updated in place.
     */
    public HashMap getMapping() {
        if (mappingCache == null) {
            mappingCache = new HashMap();
        }

        // refreshes the cached map with the trimmed values of every loaded property
        for (Enumeration enumHashtableKeys = mapping.keys();
             enumHashtableKeys.hasMoreElements(); ) {
            String key  = (String)enumHashtableKeys.nextElement();
            if (mapping.containsKey(key))
                mappingCache.put(key, ((String)mapping.get(key)).trim());
        }

        return mappingCache;
    }
}
