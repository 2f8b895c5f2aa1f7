package com.synovio.mcdivers.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class ItemDataTest {
    private static MinecraftServer server;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        ModLoader.load(Dist.DEDICATED_SERVER, null, "mcdivers");
        server = new MinecraftServer(1L);
        server.start();
        level = server.overworld();
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    @Nested
    class Stacks {
        @Test
        void emptyStackSavesAndLoadsAsEmpty() {
            Tag saved = ItemData.saveStack(level, ItemStack.EMPTY);
            assertTrue(ItemData.loadStack(level, (CompoundTag) saved).isEmpty());
        }

        @Test
        void emptyOrUnreadableTagLoadsAsEmpty() {
            assertTrue(ItemData.loadStack(level, new CompoundTag()).isEmpty());
            CompoundTag unknown = new CompoundTag();
            unknown.putString("id", "mcdivers:no_such_item");
            unknown.putInt("count", 1);
            assertTrue(ItemData.loadStack(level, unknown).isEmpty());
        }

        @Test
        void stackWithDataRoundTrips() {
            ItemStack stack = new ItemStack(ModItems.HELLDIVER_MANUAL.get(), 3);
            ItemData.update(stack, tag -> tag.putInt("Ammo", 7));
            ItemStack back = ItemData.loadStack(level, (CompoundTag) ItemData.saveStack(level, stack));
            assertSame(stack.getItem(), back.getItem());
            assertEquals(3, back.getCount());
            assertEquals(7, ItemData.get(back).getInt("Ammo"));
        }
    }

    @Nested
    class Data {
        @Test
        void noDataReadsAsNull() {
            assertNull(ItemData.get(new ItemStack(ModItems.HELLDIVER_MANUAL.get())));
        }

        @Test
        void getIsACopy() {
            ItemStack stack = new ItemStack(ModItems.HELLDIVER_MANUAL.get());
            ItemData.update(stack, tag -> tag.putInt("Ammo", 7));
            ItemData.get(stack).putInt("Ammo", 0);
            assertEquals(7, ItemData.get(stack).getInt("Ammo"));
        }

        @Test
        void removingTheLastKeyDropsTheData() {
            ItemStack stack = new ItemStack(ModItems.HELLDIVER_MANUAL.get());
            ItemData.update(stack, tag -> {
                tag.putInt("Ammo", 7);
                tag.putString("Other", "x");
            });
            ItemData.remove(stack, "Ammo");
            assertEquals("x", ItemData.get(stack).getString("Other"));
            ItemData.remove(stack, "Other");
            assertNull(ItemData.get(stack));
            assertTrue(ItemStack.isSameItemSameComponents(stack, new ItemStack(ModItems.HELLDIVER_MANUAL.get())));
        }
    }
}
