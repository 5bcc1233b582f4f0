// Stand-in for the Bukkit API: only what ChestQuery and the stand-in server call.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	
	private final Map<List<Integer>, Block> blocks = new HashMap<List<Integer>, Block>();
	
	/** A place with nothing set holds AIR. */
	public Block getBlockAt(int x, int y, int z) {
		List<Integer> key = Arrays.asList(x, y, z);
		if(!blocks.containsKey(key)) {
			blocks.put(key, new Block());
		}
		return blocks.get(key);
	}
}
