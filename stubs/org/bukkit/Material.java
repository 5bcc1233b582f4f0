// Stand-in for the Bukkit API: only what ChestQuery and the stand-in server call.
package org.bukkit;

public enum Material {
	/**
	 * Other ids and names give null here, while Bukkit knows many more.
	 */
	AIR(0), STONE(1), DIRT(3), COBBLESTONE(4), CHEST(54), FURNACE(61), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266);
	
	private final int id;
	
	Material(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public static Material getMaterial(int id) {
		for(Material material : values()) {
			if(material.id == id) {
				return material;
			}
		}
		return null;
	}
	
	public static Material getMaterial(String name) {
		try {
			return valueOf(name);
		}
		catch(IllegalArgumentException e) {
			return null;
		}
	}
}
