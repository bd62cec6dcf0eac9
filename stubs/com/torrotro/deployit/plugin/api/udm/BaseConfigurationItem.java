package com.torrotro.deployit.plugin.api.udm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the deployment server's plug-in API: a configuration item, its id and its properties.
 */
public class BaseConfigurationItem {
    private String id;
    private final Map<String, Object> properties = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return id.substring(id.lastIndexOf('/') + 1);
    }

    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(String name) {
        return (T) properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
