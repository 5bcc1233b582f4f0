/*
 * Handles the /cq command, which lets an operator search for or clear a material in every chest
 * listed in LWC's SQLite protection table. onCommand checks the arguments and resolves the
 * material from a numeric ID or an upper-cased name. It opens plugins/LWC/lwc.db, reads every
 * lwc_protections row, loads the block in its world and, for chests holding the material, totals
 * the items with getAmountInInv. Clear also removes the stacks. The loop keeps its per-row values
 * in instance fields, and closeConnection runs in finally on every path.
 */
package me.fenratia.ChestQuery;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ChestQuery extends JavaPlugin {
	
	static final Logger log = Logger.getLogger("Minecraft");
	/**
	 * Set true only when args[1] resolves to a Material; each subcommand sets it back to false
	 * afterwards, so the next command starts unvalidated.
	 */
	boolean valid = false;
	
	public void onEnable() {
		log.info(this + " has been enabled!");
	}
	
	public void onDisable() {
		log.info(this + " has been disabled!");
	}
	
	/**
	 * Always returns true, so Bukkit never prints the usage text; a sender who is not an operator,
	 * or any other label, gets no reply at all.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Make sure the commands is the one for this plugin
		if(commandLabel.equalsIgnoreCase("cq") && sender.isOp()) {
			// Ensure the number of arguments is correct
			if(args.length > 0 && args.length < 3) {
				// Ensure arg 0 is over-encompassing command,
				// args 1+ are the command's arguments
				if(args[0].equalsIgnoreCase("search")) {
					// For example, "/cq search 54" splits into ["search", "54"], which has length
					// 2.
					if(args.length == 2) {
						// Check that material ID or name is valid
						if(isInt(args[1])) {
							// A numeric argument is looked up as a material ID; anything else is
							// upper-cased, so "diamond" matches DIAMOND.
							if(Material.getMaterial(Integer.parseInt(args[1])) != null) {
								valid = true;
							}
						}
						else {
							if(Material.getMaterial(args[1].toUpperCase()) != null) {
								valid = true;
							}
						}
						if(valid) {
							sender.sendMessage(ChatColor.DARK_AQUA + "Searching LWC database...");
							String itemName = null;
							int itemId = 0;
							/** Begin SQLite code **/
							Connection conn = null;
							try {
								Statement st = null;
								ResultSet rs = null;
								// Loads the SQLite JDBC driver so DriverManager can resolve the
								// jdbc:sqlite URL; if the driver is absent, the catch below
								// handles the ClassNotFoundException.
								Class.forName("org.sqlite.JDBC");
								// The path is relative to the server's working directory, giving
								// plugins/LWC/lwc.db with the platform separator.
								String dbPath = "jdbc:sqlite:plugins" + File.separator + "LWC" + File.separator + "lwc.db";
								conn = DriverManager.getConnection(dbPath);
								st = conn.createStatement();
								// Get how many rows we have first
								rs = st.executeQuery("SELECT COUNT(*) FROM lwc_protections");
								// The row count sizes the per-match arrays: f advances at most
								// once per row read.
								while(rs.next()) {
									count = rs.getInt(1);
								}
								// Running a new query on the same Statement closes the previous
								// ResultSet, as JDBC requires.
								rs = st.executeQuery("SELECT * FROM lwc_protections");
								String[] foundOwner = new String[count];
								int[] foundX        = new int[count];
								int[] foundY        = new int[count];
								int[] foundZ        = new int[count];
								String[] foundWorld = new String[count];
								int[] foundNum      = new int[count];
								int num = 0;
								// mat is resolved again with the same lookup that validation
								// passed, so getId cannot hit a null here.
								if(isInt(args[1])) {
									mat = Material.getMaterial(Integer.parseInt(args[1]));
									itemName = mat.toString();
									itemId = mat.getId();
								}
								else {
									String matName = args[1].toUpperCase();
									mat = Material.getMaterial(matName);
									itemName = matName;
									itemId = mat.getId();
								}
								int f = 0, foundCount = 0, totalnum = 0;
								while(rs.next()) {
									owner = rs.getString("owner");
									worldstr = rs.getString("world");
									// Rows whose world is not loaded on this server are skipped.
									world = getServer().getWorld(worldstr);
									if(world != null) {
										x = rs.getInt("x");
										y = rs.getInt("y");
										z = rs.getInt("z");
										Location loc = new Location(world, x, y, z);
										// The cast to Chest is only reached after the block type
										// is confirmed as CHEST; other protected blocks are
										// ignored.
										if(loc.getBlock().getType() == Material.CHEST) {
											chest = (Chest) loc.getBlock().getState();
											inv = chest.getInventory();
											if(inv.contains(mat)) {
												foundOwner[f] = owner;
												foundX[f] = x;
												foundY[f] = y;
												foundZ[f] = z;
												foundWorld[f] = worldstr;
												// The amount is summed over every matching stack, so
												// stacks of 64 and 10 give 74.
												num =  getAmountInInv(inv, mat);
												foundNum[f] = num;
												totalnum += num;
												f++;
												foundCount++;
											}
										}
									}
								}
								query = true;
								String pl = "chests";
								if(foundCount == 1) {
									pl = "chest";
								}
								// For example: "Found 74 of DIAMOND(264) in 1 chest".
								sender.sendMessage(ChatColor.DARK_AQUA + "Found " + totalnum + " of " + itemName + "(" + itemId + ") in " + foundCount + " " + pl);
							}
							catch(Exception e) {
								// Errors go only to the console; the sender gets no failure
								// message from search.
								e.printStackTrace();
							}
							finally {
								closeConnection(conn);
							}
							/** End SQLite code **/
							valid = false;
						}
						else {
							sender.sendMessage(ChatColor.RED + "Invalid material name or ID!");
						}
					}
					else {
						sender.sendMessage(ChatColor.RED + "Invalid number of arguments! Usage: /cq search [material name or ID]");
					}
				}
				else if(args[0].equalsIgnoreCase("clear")) {
					if(args.length == 2) {
						// Check that material ID or name is valid
						if(isInt(args[1])) {
							if(Material.getMaterial(Integer.parseInt(args[1])) != null) {
								valid = true;
							}
						}
						else {
							if(Material.getMaterial(args[1].toUpperCase()) != null) {
								valid = true;
							}
						}
						/** Begin SQLite code **/
						if(valid) {
							Connection conn = null;
							try {
								Statement st = null;
								ResultSet rs = null;
								Class.forName("org.sqlite.JDBC");
								String dbPath = "jdbc:sqlite:plugins" + File.separator + "LWC" + File.separator + "lwc.db";
								conn = DriverManager.getConnection(dbPath);
								st = conn.createStatement();
								// Get how many rows we have first
								rs = st.executeQuery("SELECT COUNT(*) FROM lwc_protections");
								while(rs.next()) {
									count = rs.getInt(1);
								}
								rs = st.executeQuery("SELECT * FROM lwc_protections");
								String[] foundOwner = new String[count];
								int[] foundX        = new int[count];
								int[] foundY        = new int[count];
								int[] foundZ        = new int[count];
								String[] foundWorld = new String[count];
								int[] foundNum      = new int[count];
								int num = 0; String itemName = null; int itemId = 0;
								if(isInt(args[1])) {
									mat = Material.getMaterial(Integer.parseInt(args[1]));
									itemName = mat.toString();
									itemId = mat.getId();
								}
								else {
									String matName = args[1].toUpperCase();
									mat = Material.getMaterial(matName);
									itemName = matName;
									itemId = mat.getId();
								}
								int f = 0, foundCount = 0, totalnum = 0;
								while(rs.next()) {
									owner = rs.getString("owner");
									worldstr = rs.getString("world");
									world = getServer().getWorld(worldstr);
									if(world != null) {
										x = rs.getInt("x");
										y = rs.getInt("y");
										z = rs.getInt("z");
										Location loc = new Location(world, x, y, z);
										if(loc.getBlock().getType() == Material.CHEST) {
											chest = (Chest) loc.getBlock().getState();
											inv = chest.getInventory();
											if(inv.contains(mat)) {
												foundOwner[f] = owner;
												foundX[f] = x;
												foundY[f] = y;
												foundZ[f] = z;
												foundWorld[f] = worldstr;
												num =  getAmountInInv(inv, mat);
												foundNum[f] = num;
												totalnum += num;
												// The amount is counted before remove, so the total
												// reported is what was taken out; remove(Material)
												// clears every stack of that type.
												inv.remove(mat);
												f++;
												foundCount++;
											}
										}
									}
								}
								String pl = "chests";
								if(foundCount == 1) {
									pl = "chest";
								}
								sender.sendMessage(ChatColor.DARK_AQUA + "Removed " + totalnum + " of " + itemName + "(" + itemId + ") from " + foundCount + " " + pl);
							}
							catch(Exception e) {
								e.printStackTrace();
								// Chests handled before the exception have already had the
								// material removed, and nothing is restored.
								sender.sendMessage(ChatColor.RED + "Clear failed, some chests may already be emptied! See the console.");
							}
							finally {
								closeConnection(conn);
							}
							/** End SQLite code **/
						}
						valid = false;
					}
					else {
						sender.sendMessage(ChatColor.RED + "Invalid number of arguments! Usage: /cq clear [material name or ID]");
					}
				}
			}
			else {
				sender.sendMessage(ChatColor.RED + "Invalid number of arguments! Usage: /cq [command] [arguments]");
			}
		}
		return true;
		
	}
	
	/**
	 * Set to true once a search has finished its loop.
	 */
	public boolean query = false;
	/**
	 * Scratch values for the row being processed, overwritten on each pass of either loop.
	 */
	String owner = null;
	String worldstr = null;
	World world = null;
	int x = 0, y = 0, z = 0;
	Chest chest = null;
	Inventory inv = null;
	Material mat = null;
	/**
	 * Row count from the COUNT(*) query, used to size the result arrays.
	 */
	int count = 0;

	/**
	 * Parses only to test the text, so signed values like "-1" pass, while "" and out-of-range
	 * values like "99999999999" fail and fall through to the name lookup.
	 */
	public boolean isInt(String i) {
		try {
			Integer.parseInt(i);
		}
		catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}
	
	public static int getAmountInInv(Inventory inv, Material item) {
		ItemStack contents[] = inv.getContents();
		int total = 0;
		for (ItemStack slot : contents) {
			// Empty slots come back as null and are skipped.
			if(slot != null && slot.getType() == item) {
				total += slot.getAmount();
			}
		}
		return total;
	}
	
	/** Closing the connection also closes its statement and result sets, on success or failure. */
	public static void closeConnection(Connection conn) {
		// A failure to close is printed and swallowed, so the caller's finally block cannot throw.
		try {
			if(conn != null) {
				conn.close();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
