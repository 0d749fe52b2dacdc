/*
 * Stand-in for the host analytics server's class of this name, which no registry serves: the
 * configuration that AbstractConfigLoader hands to a servlet.
 */
package com.siebel.analytics.utils;

public abstract class AbstractConfig {
    public abstract String getConfigParam(String name) throws Exception;
}
