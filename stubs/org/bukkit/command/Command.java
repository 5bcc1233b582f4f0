// Stand-in for the Bukkit API: only what ChestQuery and the stand-in server call.
package org.bukkit.command;

public class Command {
}
