// Stand-in for the Bukkit API: only what ChestQuery and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.Material;

/** Slots of ItemStack; an empty slot is null. */
public class Inventory {
	
	private final ItemStack[] slots;
	
	public Inventory(int size) {
		slots = new ItemStack[size];
	}
	
	public ItemStack[] getContents() {
		return slots.clone();
	}
	
	public void setItem(int index, ItemStack item) {
		slots[index] = item;
	}
	
	public boolean contains(Material material) {
		for(ItemStack item : slots) {
			if(item != null && item.getType() == material) {
				return true;
			}
		}
		return false;
	}
	
	/** Takes out every stack of the material. */
	public void remove(Material material) {
		for(int i = 0; i < slots.length; i++) {
			if(slots[i] != null && slots[i].getType() == material) {
				slots[i] = null;
			}
		}
	}
}
