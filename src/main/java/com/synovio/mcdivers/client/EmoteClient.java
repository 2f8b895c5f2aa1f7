package com.synovio.mcdivers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synovio.mcdivers.client.render.BentArm;
import com.synovio.mcdivers.emote.Emote;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.network.PlayerEmotePacket;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Client half of the emote system. Keeps every (possibly remote) player's current
 * emote, and bends the arms while it plays.
 *
 * <p>Driven from three points: the emote packet arriving, the player render (pose the
 * model then), and the item layer (arms occupied by a pose hide the carried item).
 */
public final class EmoteClient {
    /**
     * One tracked emote per entity id. start is in game ticks; previous and fade matter to a
     * dismissal (emote NONE), which lowers previous's pose from weight fade. partner is stored but
     * not read here.
     */
    private record State(Emote emote, int partner, boolean leads, long start, Emote previous, float fade) {
    }

    /**
     * Keyed by entity id, not entity, so a packet can land before or after the entity is loaded.
     * Only the render thread touches it, so a plain HashMap.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();
    /** The entity currently being drawn — the model is shared, so it carries no entity to read. */
    @Nullable
    private static LivingEntity rendering;
    /** Whether the camera was switched to third person for an emote of the local player. */
    private static boolean cameraTurned;

    /**
     * Body offset of a hugging entity, in blocks: forward along the body's facing
     * and to its left.
     */
    public static final float HUG_SHIFT = 0.085F;
    /**
     * Used with HUG_SHIFT in beginEntity, both scaled by the hug weight: at weight 0.5 the body
     * moves 0.0425 forward and 0.045 left.
     */
    public static final float HUG_SIDE = 0.09F;
    /**
     * Set only when beginEntity pushed a pose, so endEntity pops exactly once per push.
     */
    private static boolean shifted;

    private EmoteClient() {
    }

    /** Mirror a broadcast emote onto the tracked set of that player. */
    public static void received(PlayerEmotePacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // Game time, not wall time, so ages line up with the server's tick count.
        long now = minecraft.level.getGameTime();
        State old = STATES.get(packet.player());
        if (packet.emote() == Emote.NONE) {
            // Let the dismissal ease out from wherever the arms actually stand, or an
            // emote interrupted mid-way would snap the arms down.
            float weight = old == null ? 0F : weight(old, now, 0F);
            // Below 0.05 the ease-out would be invisible, so the entry is simply dropped. old is
            // non-null here because weight is 0 when old is null.
            if (weight > 0.05F && old.emote() != Emote.NONE) {
                STATES.put(packet.player(), new State(Emote.NONE, -1, old.leads(), now, old.emote(), weight));
            } else {
                STATES.remove(packet.player());
            }
        } else {
            // Accepting a hug blends on from the waiting pose; everything else starts from rest.
            Emote previous = old != null && old.emote() == Emote.HUG_WAIT && packet.emote() == Emote.HUG
                    ? Emote.HUG_WAIT : Emote.NONE;
            // Anchor the emote to its broadcast time: the clock starts packet.age() ticks in the past.
            STATES.put(packet.player(), new State(packet.emote(), packet.partner(), packet.leads(),
                    now - packet.age(), previous, 0F));
        }
        // Only the local player's own emotes move its camera; remote players' packets never do.
        if (minecraft.player != null && packet.player() == minecraft.player.getId()) {
            turnCamera(minecraft.options, packet.emote());
        }
    }

    /** The local player's emote, for the first-person hand pose. */
    public static Emote localEmote() {
        Minecraft minecraft = Minecraft.getInstance();
        State state = minecraft.player == null ? null : STATES.get(minecraft.player.getId());
        return state == null ? Emote.NONE : state.emote();
    }

    /** Current blend weight of a state; a dismissal keeps the weight it was interrupted at. */
    private static float weight(State state, long now, float partialTicks) {
        // Example: started at tick 100, now 103, partial 0.5 gives age 3.5.
        float age = (float) (now - state.start()) + partialTicks;
        if (state.emote() == Emote.NONE) {
            // A dismissal holds its captured fade until FADE_OUT ticks pass, then reads 0; the
            // fall itself is shaped in EmotePoses.apply.
            return age >= EmotePoses.FADE_OUT ? 0F : state.fade();
        }
        return EmotePoses.weight(state.emote(), age);
    }

    /** Shows the local player's own emotes in third person, and switches back once they end. */
    private static void turnCamera(Options options, Emote emote) {
        if (emote == Emote.SALUTE) {
            // The salute stays in first person.
            return;
        }
        if (emote != Emote.NONE) {
            // cameraTurned stops a second emote from re-recording the switch, and only a
            // first-person camera is changed, so a player already in third person keeps their
            // choice.
            if (!cameraTurned && ClientConfig.EMOTE_CAMERA.get() && options.getCameraType() == CameraType.FIRST_PERSON) {
                options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                cameraTurned = true;
            }
        } else if (cameraTurned) {
            cameraTurned = false;
            // Restores first person only if the player has not moved the camera since; any other
            // view is left alone.
            if (options.getCameraType() == CameraType.THIRD_PERSON_FRONT) {
                options.setCameraType(CameraType.FIRST_PERSON);
            }
        }
    }

    /**
     * Bracket an entity's render. Begin shifts a hugging entity towards its partner;
     * between begin and end, the {@link BentArm} elbow bend is current for the item
     * layer to read — trooper and player alike.
     */
    public static void beginEntity(LivingEntity entity, PoseStack pose) {
        rendering = entity;
        // Reset per entity so the previous entity's bend never leaks into this one's item layer.
        BentArm.setElbow(0F);
        float hug = hugWeight(entity);
        if (hug > 0F) {
            // The offsets are along the body's facing; turn them into world x/z.
            float yaw = Mth.rotLerp(ClientTime.partialTick(), entity.yBodyRotO, entity.yBodyRot) * Mth.DEG_TO_RAD;
            float forward = HUG_SHIFT * hug;
            float left = HUG_SIDE * hug;
            pose.pushPose();
            // Example at yaw 0 and full weight: x = 0.09 (left), z = 0.085 (forward).
            pose.translate(
                    -Mth.sin(yaw) * forward + Mth.cos(yaw) * left, 0F,
                    Mth.cos(yaw) * forward + Mth.sin(yaw) * left);
            shifted = true;
        }
    }

    /** Close the bracket after the part layers (and their bends) have run. */
    public static void endEntity(@Nullable PoseStack pose) {
        // Cleared before the pop so a later entity drawn without beginEntity is never mistaken for
        // this one.
        rendering = null;
        BentArm.setElbow(0F);
        // pose may be null; then the push stays unpopped but shifted is still reset.
        if (shifted && pose != null) {
            pose.popPose();
        }
        shifted = false;
    }

    /** How strongly this entity is embracing right now, 0..1. */
    private static float hugWeight(LivingEntity entity) {
        float partial = ClientTime.partialTick();
        if (entity instanceof SeafTrooperEntity trooper) {
            return trooper.action().emote() == Emote.HUG
                    ? EmotePoses.weight(Emote.HUG, (float) (trooper.level().getGameTime() - trooper.actionStart) + partial)
                    : 0F;
        }
        // Only players have tracked states; other non-trooper entities never hug.
        State state = entity instanceof Player ? STATES.get(entity.getId()) : null;
        if (state == null) {
            return 0F;
        }
        float age = (float) (entity.level().getGameTime() - state.start()) + partial;
        if (state.emote() == Emote.HUG) {
            return EmotePoses.weight(Emote.HUG, age);
        }
        if (state.emote() == Emote.NONE && state.previous() == Emote.HUG) {
            // A dismissed hug drifts apart over the same fade as the arms lower.
            return state.fade() * (1F - Mth.clamp(age / EmotePoses.FADE_OUT, 0F, 1F));
        }
        return 0F;
    }

    /** Pose the player's arms for the current emote; drops the state once it has run out. */
    public static void posePlayer(HumanoidModel<?> model, LivingEntity entity) {
        // Only the entity bracketed by beginEntity is posed, so the elbow value written to BentArm
        // belongs to it.
        if (entity != rendering || !(entity instanceof Player)) {
            return;
        }
        State state = STATES.get(entity.getId());
        if (state == null) {
            return;
        }
        float age = (float) (entity.level().getGameTime() - state.start()) + ClientTime.partialTick();
        // A dismissal ends after FADE_OUT ticks; any emote is also dropped 40 ticks after its
        // length, so a missed NONE packet cannot keep the arms raised.
        if (state.emote() == Emote.NONE && age >= EmotePoses.FADE_OUT || age > state.emote().ticks + 40) {
            STATES.remove(entity.getId());
            return;
        }
        BentArm.setElbow(EmotePoses.apply(model, state.emote(), age, state.leads(), state.previous(), state.fade(), straightArm(entity)));
    }

    /** SeafTrooper twin of {@link #posePlayer}, driven by the trooper's current action. */
    public static void poseTrooper(HumanoidModel<?> model, SeafTrooperEntity trooper) {
        Emote emote = trooper.action().emote();
        if (emote == Emote.NONE) {
            return;
        }
        float age = (float) (trooper.level().getGameTime() - trooper.actionStart) + ClientTime.partialTick();
        // Troopers have no lead role, no previous pose and no straight-arm check.
        float elbow = EmotePoses.apply(model, emote, age, false, Emote.NONE, 0F, false);
        // The model is still posed, but the elbow is published only while this trooper is the
        // bracketed entity.
        if (trooper == rendering) {
            BentArm.setElbow(elbow);
        }
    }

    /** An emoting player's arms are busy, so carried items are hidden. */
    public static boolean hidesItems(LivingEntity entity) {
        // True for a dismissal still fading too, until posePlayer drops the entry.
        return entity instanceof Player && STATES.containsKey(entity.getId());
    }

    /** Chest armour with its own client model keeps the arm straight. */
    private static boolean straightArm(LivingEntity entity) {
        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        // Any item whose client extensions differ from the default counts, even if it draws no
        // custom arm.
        return !chest.isEmpty() && IClientItemExtensions.of(chest) != IClientItemExtensions.DEFAULT;
    }

    /** Forget every player's emote and restore the local camera. */
    public static void clear() {
        STATES.clear();
        rendering = null;
        shifted = false;
        BentArm.setElbow(0F);
        if (cameraTurned) {
            turnCamera(Minecraft.getInstance().options, Emote.NONE);
        }
    }
}
