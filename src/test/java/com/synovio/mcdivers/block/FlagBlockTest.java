/*
 * Drives the flag blocks through a real client and reads their cloth back from the render buffers.
 * One test places a flag from the item with the use key and checks the resulting block, its
 * facing, its wind mode and its block entity, then renders two frames to see the cloth move. The
 * other sets two flags directly, switches them to fixed calm and strong wind, and compares how far
 * and in which direction their cloth moves. The cloth helper renders a frame and keeps the
 * design's cloth vertices near one pole. The moved helper compares two such frames vertex by
 * vertex, and the along helper measures mean reach in a direction.
 */
package com.synovio.mcdivers.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.synovio.mcdivers.HostPlay;
import com.synovio.mcdivers.client.render.FlagRenderTypes;
import com.synovio.mcdivers.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
/** The flag blocks: placed with the player's facing, the cloth drawn moving in the wind of its block state. */
class FlagBlockTest {
    /**
     * The cloth helper filters on this design's render type, so both tests place flags of this one
     * design.
     */
    static final FlagDesign DESIGN = FlagDesign.SUPER_EARTH;

    /** The cloth vertices the frame drew within 4 blocks (sideways) of the pole at pos, in world coordinates. */
    static List<Vec3> cloth(GameHost host, BlockPos pos) {
        host.client.renderFrame(0.0F);
        Vec3 cam = host.client.gameRenderer.getMainCamera().getPosition();
        List<Vec3> out = new ArrayList<>();
        for (var draw : host.client.renderBuffers().bufferSource().draws()) {
            if (draw.renderType() != FlagRenderTypes.cloth(DESIGN)) continue;
            for (BufferBuilder.Vertex v : draw.vertices()) {
                // Drawn vertices are relative to the camera, so adding its position gives world
                // coordinates; the filter is a square of half-width 4 around the pole's centre in
                // x and z, with no limit on height.
                Vec3 at = new Vec3(v.x() + cam.x, v.y() + cam.y, v.z() + cam.z);
                if (Math.abs(at.x - pos.getX() - 0.5) < 4.0 && Math.abs(at.z - pos.getZ() - 0.5) < 4.0) out.add(at);
            }
        }
        return out;
    }

    /** Mean distance each vertex moved between two frames of the same cloth. */
    static double moved(List<Vec3> a, List<Vec3> b) {
        // Pairing by index needs both frames to emit the same vertices in the same order; a count
        // mismatch fails here. An empty pair would give 0.0 / 0, which is NaN, and any comparison
        // with NaN is false.
        assertEquals(a.size(), b.size());
        double sum = 0.0;
        for (int i = 0; i < a.size(); i++) sum += a.get(i).distanceTo(b.get(i));
        return sum / a.size();
    }

    /** Mean reach of the cloth from the pole along the direction. */
    static double along(List<Vec3> cloth, BlockPos pos, Direction dir) {
        // Projects each vertex's offset from the pole centre onto the direction's x and z steps
        // and averages the results. For NORTH (z step -1), a vertex at z = pos.z - 1.5 gives (-1.5
        // - 0.5) * -1 = 2. An empty list throws.
        return cloth.stream().mapToDouble(v -> (v.x - pos.getX() - 0.5) * dir.getStepX() + (v.z - pos.getZ() - 0.5) * dir.getStepZ())
                .average().orElseThrow();
    }

    @Test
    void placingTheItemPutsAFacingFlagWhoseClothMovesBetweenFrames() {
        try (GameHost host = GameHost.start(null, 220L, "Dev")) {
            ServerLevel level = host.server.overworld();
            ItemStack item = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("mcdivers", DESIGN.id())));
            host.player().getInventory().setItem(host.player().getInventory().selected, item);
            // Facing south, looking down at the grass under z 2.
            host.client.player.moveTo(0.5, 65.0, 0.5, 0.0F, 45.0F);
            host.tick(2);
            HostPlay.click(host, host.client.options.keyUse);
            BlockPos pos = new BlockPos(0, 65, 2);
            BlockState state = level.getBlockState(pos);
            assertTrue(state.getBlock() instanceof FlagBlock block && block.design() == DESIGN, "placed: " + state);
            // FACING is one clockwise turn from the placer's facing, so facing south gives WEST.
            assertEquals(Direction.SOUTH.getClockWise(), state.getValue(FlagBlock.FACING));
            assertEquals(FlagWindMode.AUTO, state.getValue(FlagBlock.WIND));
            assertTrue(level.getBlockEntity(pos) instanceof FlagBlockEntity);
            // The main hand must be empty afterwards, so the placement used up the single item.
            assertTrue(host.player().getMainHandItem().isEmpty(), "one item used");

            // Steps back to z -8.5, looking south and 20° up, so the flag at z 2 is in front of
            // the camera when frames are read.
            host.client.player.moveTo(0.5, 65.0, -8.5, 0.0F, -20.0F);
            host.tick(2);
            List<Vec3> first = cloth(host, pos);
            // Ten ticks pass between the frames; the mean per-vertex shift must exceed 0.01
            // blocks. The emptiness check makes sure cloth was found at all.
            host.tick(10);
            List<Vec3> later = cloth(host, pos);
            assertFalse(first.isEmpty());
            assertTrue(moved(first, later) > 0.01, "the cloth moves");
        }
    }

    @Test
    void aCalmFlagHangsAndAStrongOneStreamsAlongItsFacing() {
        try (GameHost host = GameHost.start(null, 221L, "Dev")) {
            ServerLevel level = host.server.overworld();
            // The calm flag faces east and the strong flag faces north, so the two stream
            // directions can be told apart.
            BlockState flag = ModBlocks.FLAGS.get(DESIGN).get().defaultBlockState().setValue(FlagBlock.FACING, Direction.EAST);
            // The poles are 12 blocks apart in x, so neither pole's 4-block square takes in the
            // other pole.
            BlockPos calm = new BlockPos(-6, 65, 8);
            BlockPos strong = new BlockPos(6, 65, 8);
            // Flag 3 both updates neighbours and sends the change to clients, so the client
            // renders the new state.
            level.setBlock(calm, flag, 3);
            level.setBlock(strong, flag.setValue(FlagBlock.FACING, Direction.NORTH), 3);
            host.client.player.moveTo(0.5, 65.0, -6.5, 0.0F, -20.0F);
            host.tick(2);
            assertFalse(cloth(host, calm).isEmpty(), "drawn in the auto wind");
            // The fixed modes, set on the blocks' states as the game sets them.
            level.setBlock(calm, level.getBlockState(calm).setValue(FlagBlock.WIND, FlagWindMode.CALM), 3);
            level.setBlock(strong, level.getBlockState(strong).setValue(FlagBlock.WIND, FlagWindMode.STRONG), 3);
            host.tick();
            double calmMoved = 0.0;
            double strongMoved = 0.0;
            List<Vec3> calmBefore = cloth(host, calm);
            List<Vec3> strongBefore = cloth(host, strong);
            // Forty ticks are rendered, each frame compared with the one a tick earlier. Only the
            // last 20 are summed, which leaves out the settling right after the mode change.
            for (int i = 0; i < 40; i++) {
                host.tick();
                List<Vec3> c = cloth(host, calm);
                List<Vec3> s = cloth(host, strong);
                if (i >= 20) {
                    calmMoved += moved(calmBefore, c);
                    strongMoved += moved(strongBefore, s);
                }
                calmBefore = c;
                strongBefore = s;
            }
            // Over those 20 ticks, the strong cloth must travel more than four times as far as the
            // calm one.
            assertTrue(calmMoved * 4.0 < strongMoved, "calm " + calmMoved + " moves least, strong " + strongMoved);
            // Streaming north means a mean reach of over one block along NORTH and about zero
            // (within 0.3) sideways along EAST.
            assertTrue(along(strongBefore, strong, Direction.NORTH) > 1.0, "streams north");
            assertEquals(0.0, along(strongBefore, strong, Direction.EAST), 0.3);
            // The calm flag's cloth must stay within half a block of the pole along its own
            // facing, east.
            assertTrue(Math.abs(along(calmBefore, calm, Direction.EAST)) < 0.5, "hangs by the pole");
            double calmLow = calmBefore.stream().mapToDouble(Vec3::y).min().orElseThrow();
            double strongLow = strongBefore.stream().mapToDouble(Vec3::y).min().orElseThrow();
            // The calm cloth's lowest vertex must be more than a block below the strong cloth's
            // lowest vertex.
            assertTrue(calmLow < strongLow - 1.0, "hangs lower: " + calmLow + " vs " + strongLow);
        }
    }
}
