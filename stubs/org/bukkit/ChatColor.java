// Stand-in for the Bukkit API: only what ChestQuery and the stand-in server call.
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), RED('c');
	
	private final char code;
	
	ChatColor(char code) {
		this.code = code;
	}
	
	public String toString() {
		return "\u00a7" + code;
	}
}
