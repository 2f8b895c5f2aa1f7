package com.synovio.mcdivers.item;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.client.ClientHooks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * The One True Flag, carried as a spear. Using it waves the flag for as long as the use is held;
 * a swing is a thrust that hits with the configured damage and reach and staggers what it hits.
 * Tossing it plants it (CommonEvents), and carrying it rallies and taunts (FlagRally).
 */
public class OneTrueFlagItem extends Item {
    /**
     * Long enough that in practice the wave only ends when the key is released.
     */
    private static final int USE_DURATION = 72000;
    /**
     * A fixed id makes the main-hand reach modifier replace itself instead of stacking.
     */
    private static final ResourceLocation REACH_ID = ResourceLocation.fromNamespaceAndPath("mcdivers", "one_true_flag_reach");

    public OneTrueFlagItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The use keeps going until it is released or USE_DURATION runs out.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    /**
     * 72000 ticks is one hour at 20 ticks a second.
     */
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Waved until the use key is released.
        return USE_DURATION;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // The wave is the flag's own arm pose (HeldFlagPose), so no vanilla animation.
        return UseAnim.NONE;
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity, InteractionHand hand) {
        // Only the client draws the thrust. Returning false keeps the normal swing.
        if (entity.level().isClientSide()) {
            ClientHooks.flagThrust(entity);
        }
        // The vanilla swing still runs, so the attack itself is unchanged.
        return false;
    }

    /**
     * Damage and reach come from the config, which may change while the game runs, so they are
     * built here each time rather than fixed when the item is registered.
     */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        // The attack damage attribute starts at 1, so the modifier adds the rest of the thrust.
        double damage = (Config.loaded() ? Config.FLAG_DAMAGE.get() : Config.FLAG_DAMAGE.getDefault()) - 1.0;
        // Before the config loads, the defaults are used so the item still has values.
        double reach = Config.loaded() ? Config.FLAG_REACH_BONUS.get() : Config.FLAG_REACH_BONUS.getDefault();
        // Example: FLAG_DAMAGE 6 gives a modifier of 5, and 1 + 5 = 6. The damage uses vanilla's
        // base attack damage id, as vanilla weapons do.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, damage,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(REACH_ID, reach,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /** A thrust staggers what it hits: Slowness IV and Weakness I for the configured seconds. */
    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        double seconds = Config.loaded() ? Config.FLAG_STUN_SECONDS.get() : Config.FLAG_STUN_SECONDS.getDefault();
        // Example: 1.5 s is 30 ticks. Anything under 0.025 s rounds to 0 and turns the stagger
        // off.
        int ticks = (int) Math.round(seconds * 20.0);
        // 0 seconds turns the stagger off.
        if (ticks > 0) {
            // Amplifier 3 is level IV; amplifier 0 is level I.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 3), attacker);
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 0), attacker);
        }
        // Every hit is reported as a hit.
        return true;
    }
}
