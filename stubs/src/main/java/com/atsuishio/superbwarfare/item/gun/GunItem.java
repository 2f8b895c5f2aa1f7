// Stand-in of the Superb Warfare mod for the project's tests and start.
package com.atsuishio.superbwarfare.item.gun;

import com.atsuishio.superbwarfare.data.gun.DefaultGunData;

import net.minecraft.world.item.Item;

/** A gun; its state lives in its stack (see GunData), its numbers in its DefaultGunData. */
public class GunItem extends Item {
	private final DefaultGunData data;

	public GunItem(DefaultGunData data) {
		super(new Item.Properties().stacksTo(1));
		this.data = data;
	}

	public DefaultGunData defaultData() {
		return data;
	}
}
