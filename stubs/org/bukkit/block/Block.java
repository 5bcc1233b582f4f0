// Stand-in for the Bukkit API: only what ChestQuery and the stand-in server call.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;

public class Block {
	
	private Material type = Material.AIR;
	private final Inventory inventory = new Inventory(27);
	
	public Material getType() {
		return type;
	}
	
	public void setType(Material type) {
		this.type = type;
	}
	
	/** A chest's state reads and changes this block's own inventory. */
	public BlockState getState() {
		return type == Material.CHEST ? new Chest(inventory) : new BlockState();
	}
}
