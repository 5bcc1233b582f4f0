// Stand-in for the Bukkit API's Server and for the host that runs it: it loads the worlds in
// worlds.txt and the plugin that plugin.yml names, enables it, hands it the commands typed on
// its console, and disables it on "stop" or at the end of the input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<?, ?> commands;
	private final JavaPlugin plugin;
	
	/** Each line of the file is a block: world x y z MATERIAL [ITEM:amount ...], items filling a chest's slots in order. */
	public Server(File worldsFile) throws Exception {
		for(String line : Files.readAllLines(worldsFile.toPath())) {
			String[] words = line.trim().split("\\s+");
			if(words.length < 5) {
				continue;
			}
			if(!worlds.containsKey(words[0])) {
				worlds.put(words[0], new World());
			}
			Block block = worlds.get(words[0]).getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
			block.setType(Material.valueOf(words[4]));
			for(int i = 5; i < words.length; i++) {
				String[] item = words[i].split(":");
				((Chest) block.getState()).getInventory().setItem(i - 5, new ItemStack(Material.valueOf(item[0]), Integer.parseInt(item[1])));
			}
		}
		Map<?, ?> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		commands = (Map<?, ?>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(this, (String) description.get("name"), String.valueOf(description.get("version")));
		plugin.onEnable();
	}
	
	/** Null for a world that isn't loaded. */
	public World getWorld(String name) {
		return worlds.get(name);
	}
	
	/** The first word is the label, the rest the arguments. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		// Labels must match plugin.yml keys exactly. Unlike Bukkit, aliases are not looked up.
		if(commands.containsKey(words[0])) {
			// The result is dropped, whereas Bukkit sends the plugin.yml usage when onCommand
			// returns false.
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		else {
			sender.sendMessage("Unknown command");
		}
	}
	
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("worlds.txt"));
		CommandSender console = new CommandSender() {
			public boolean isOp() {
				return true;
			}
			
			public void sendMessage(String message) {
				System.out.println(message);
			}
		};
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.dispatch(console, line);
		}
		server.plugin.onDisable();
	}
}
