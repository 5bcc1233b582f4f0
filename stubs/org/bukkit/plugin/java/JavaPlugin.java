// Stand-in for the Bukkit API: only what ChestQuery and the stand-in server call.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
	
	private Server server;
	private String name, version;
	
	/** The server hands the plugin itself and the name and version from plugin.yml. */
	public final void init(Server server, String name, String version) {
		this.server = server;
		this.name = name;
		this.version = version;
	}
	
	public Server getServer() {
		return server;
	}
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		return false;
	}
	
	public String toString() {
		return name + " v" + version;
	}
}
