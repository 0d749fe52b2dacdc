/*
 * Stand-in for the host analytics server's class of this name, which no registry serves: it reads
 * each configuration parameter from the servlet's init parameters.
 */
package com.siebel.analytics.web.j2eeutils;

import com.siebel.analytics.utils.AbstractConfig;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class AbstractConfigLoader {

    /**
     * A parameter that is not set is logged and thrown as a ServletException; there are no defaults.
     */
    public static AbstractConfig createAbstractConfig(final ServletConfig config, final Logger logger) {
        return new AbstractConfig() {
            public String getConfigParam(String name) throws ServletException {
                String value = config.getInitParameter(name);
                if (value == null) {
                    logger.severe("Missing init parameter " + name);
                    throw new ServletException("Missing init parameter " + name);
                }
                return value;
            }
        };
    }
}
