// Stand-in for the game's EquipmentSlot: the equipment slots of a mob.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
