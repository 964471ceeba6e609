// Stand-in for the Paper API (not served by any registry): the materials Talvator names, and some blocks and items for icons.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, SAND, OAK_LOG, OAK_PLANKS, NETHERRACK, END_STONE, OBSIDIAN, LODESTONE, BEACON,
    REDSTONE_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, GOLD_BLOCK, LECTERN, OAK_SIGN, BARRIER, CHEST,
    LIME_STAINED_GLASS, RED_STAINED_GLASS, PURPLE_STAINED_GLASS, LIGHT_GRAY_STAINED_GLASS,
    ARROW, COMPASS, ENDER_PEARL, ENDER_EYE, DIAMOND, EMERALD, GOLD_INGOT, AMETHYST_SHARD, BLAZE_ROD, DIAMOND_SWORD,
    NETHER_STAR, MAP, BOOK, PAPER;

    /** Any case, spaces or dashes for underscores, an optional "minecraft:" prefix; null when unknown. */
    public static Material matchMaterial(String name) {
        String filtered = name.toLowerCase();
        if (filtered.startsWith("minecraft:")) {
            filtered = filtered.substring("minecraft:".length());
        }
        filtered = filtered.trim().replaceAll("[\\s-]+", "_").toUpperCase();
        for (Material material : values()) {
            if (material.name().equals(filtered)) {
                return material;
            }
        }
        return null;
    }
}
