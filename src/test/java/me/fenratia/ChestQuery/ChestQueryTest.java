package me.fenratia.ChestQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.junit.Before;
import org.junit.Test;

/** Runs in target/, so the plugin's relative path plugins/LWC/lwc.db lands there. */
public class ChestQueryTest {
	
	/**
	 * Every search reply starts with this line, so the expected lists put it before each "Found"
	 * line; a clear reply has no such line.
	 */
	static final String SEARCHING = ChatColor.DARK_AQUA + "Searching LWC database...";
	
	@Before
	public void writeServerFolder() throws Exception {
		// Two protected chests, a protected furnace, a row in a world that isn't loaded, and a chest no row points at.
		Files.write(new File("worlds.txt").toPath(), Arrays.asList(
				"world 10 64 -3 CHEST DIAMOND:64 DIAMOND:10 STONE:5",
				"world 12 64 -3 CHEST DIAMOND:3 COBBLESTONE:20",
				"world 14 64 -3 FURNACE",
				"world 16 64 -3 CHEST DIAMOND:7"));
		File db = new File("plugins/LWC/lwc.db");
		db.getParentFile().mkdirs();
		// Deleting the file first gives each test a fresh table; CREATE TABLE below would fail if
		// the table already existed.
		db.delete();
		Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db);
		conn.createStatement().execute("CREATE TABLE lwc_protections (owner TEXT, world TEXT, x INTEGER, y INTEGER, z INTEGER)");
		PreparedStatement st = conn.prepareStatement("INSERT INTO lwc_protections VALUES (?, ?, ?, 64, -3)");
		// Alice owns the chest at x=10 and bob owns the one at x=12; bob's furnace at 14 has no
		// inventory, and carol's row points at a world that isn't loaded. The chest at 16 has no
		// row, so a diamond search counts 64+10+3 = 77 in 2 chests.
		for(String row : new String[] {"alice world 10", "bob world 14", "bob world 12", "carol nether 10"}) {
			String[] values = row.split(" ");
			st.setString(1, values[0]);
			st.setString(2, values[1]);
			st.setInt(3, Integer.parseInt(values[2]));
			st.executeUpdate();
		}
		conn.close();
	}
	
	/**
	 * Replies land in the caller's list, so several senders can share one record; op decides
	 * whether the plugin answers.
	 */
	static CommandSender sender(final boolean op, final List<String> said) {
		return new CommandSender() {
			public boolean isOp() {
				return op;
			}
			
			public void sendMessage(String message) {
				said.add(message);
			}
		};
	}
	
	@Test
	public void consoleLoadsThePluginAndSearchesByNameAndId() throws Exception {
		final List<String> log = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}
			
			public void flush() {
			}
			
			public void close() {
			}
		};
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		InputStream in = System.in;
		Logger.getLogger("Minecraft").addHandler(handler);
		// The last search comes after "stop" and must never run, so only two results are printed;
		// ID 4 is COBBLESTONE, with 20 in the chest at x=12.
		System.setIn(new ByteArrayInputStream("cq search diamond\ncq search 4\nstop\ncq search 4\n".getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			Server.main(new String[0]);
		}
		finally {
			System.setOut(out);
			System.setIn(in);
			Logger.getLogger("Minecraft").removeHandler(handler);
		}
		// The disable message shows that onDisable ran once input stopped at "stop".
		assertEquals(Arrays.asList("ChestQuery v1.0 has been enabled!", "ChestQuery v1.0 has been disabled!"), log);
		assertEquals(Arrays.asList(SEARCHING, ChatColor.DARK_AQUA + "Found 77 of DIAMOND(264) in 2 chests",
				SEARCHING, ChatColor.DARK_AQUA + "Found 20 of COBBLESTONE(4) in 1 chest"), Arrays.asList(printed.toString().split("\\R")));
	}
	
	@Test
	public void clearRemovesOnlyThatMaterialFromProtectedChests() throws Exception {
		Server server = new Server(new File("worlds.txt"));
		List<String> said = new ArrayList<String>();
		// Clearing by ID 264 empties diamonds from both protected chests (77 in all), so the next
		// search finds 0, while the 5 STONE at x=10 stay.
		server.dispatch(sender(true, said), "cq clear 264");
		server.dispatch(sender(true, said), "cq search diamond");
		server.dispatch(sender(true, said), "cq search stone");
		assertEquals(Arrays.asList(ChatColor.DARK_AQUA + "Removed 77 of DIAMOND(264) from 2 chests",
				SEARCHING, ChatColor.DARK_AQUA + "Found 0 of DIAMOND(264) in 0 chests",
				SEARCHING, ChatColor.DARK_AQUA + "Found 5 of STONE(1) in 1 chest"), said);
		// The unprotected chest at x=16 must keep its diamonds.
		assertTrue(((Chest) server.getWorld("world").getBlockAt(16, 64, -3).getState()).getInventory().contains(Material.DIAMOND));
		// Each command closes its database connection: no open file of this process (Linux) is lwc.db.
		for(File fd : new File("/proc/self/fd").listFiles()) {
			// Each entry under /proc/self/fd links to a file this process holds open, so this
			// check depends on Linux.
			assertFalse(fd.getCanonicalPath().contains("lwc.db"));
		}
	}
	
	@Test
	public void mistakesAreAnsweredAndNonOpsIgnored() throws Exception {
		Server server = new Server(new File("worlds.txt"));
		List<String> said = new ArrayList<String>();
		// A non-op gets no reply at all.
		server.dispatch(sender(false, said), "cq clear diamond");
		assertEquals(new ArrayList<String>(), said);
		// No arguments, a missing material, a name that matches no Material and an ID that matches
		// none each get their own error before a valid search.
		for(String line : new String[] {"cq", "cq search", "cq search gold", "cq search 999", "cq search diamond"}) {
			server.dispatch(sender(true, said), line);
		}
		assertEquals(Arrays.asList(ChatColor.RED + "Invalid number of arguments! Usage: /cq [command] [arguments]",
				ChatColor.RED + "Invalid number of arguments! Usage: /cq search [material name or ID]",
				ChatColor.RED + "Invalid material name or ID!", ChatColor.RED + "Invalid material name or ID!",
				SEARCHING, ChatColor.DARK_AQUA + "Found 77 of DIAMOND(264) in 2 chests"), said);
	}
}
