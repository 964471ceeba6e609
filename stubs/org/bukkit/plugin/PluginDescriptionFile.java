// Stand-in for the Paper API (not served by any registry): what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import org.bukkit.configuration.ConfigurationSection;

public final class PluginDescriptionFile {

    private final ConfigurationSection yaml;

    public PluginDescriptionFile(ConfigurationSection yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    /** A section of plugin.yml, such as "commands" or "permissions"; null when absent. */
    public ConfigurationSection getSection(String key) {
        return yaml.getConfigurationSection(key);
    }
}
