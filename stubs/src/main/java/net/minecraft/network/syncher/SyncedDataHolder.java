// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.syncher;

import java.util.List;

/** Told when synced values change (set on this side, or received from the other). */
public interface SyncedDataHolder {
	void onSyncedDataUpdated(EntityDataAccessor<?> accessor);

	void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values);
}
