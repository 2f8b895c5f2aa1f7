// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs goals by priority: a running goal that can no longer continue stops; a goal that can start takes its flags
 * (MOVE, LOOK, JUMP, TARGET) from lower-priority interruptible goals, which stop.
 */
public class GoalSelector {
	private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
		@Override
		public boolean canUse() {
			return false;
		}
	}) {
		@Override
		public boolean isRunning() {
			return false;
		}
	};
	private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
	private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
	/**
	 * This set is never filled here, because the stub has no way to disable a flag; the real
	 * selector has disableControlFlag and enableControlFlag.
	 */
	private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

	public void addGoal(int priority, Goal goal) {
		availableGoals.add(new WrappedGoal(priority, goal));
	}

	private static boolean goalContainsAnyFlags(WrappedGoal goal, EnumSet<Goal.Flag> flags) {
		for (Goal.Flag flag : goal.getFlags()) {
			if (flags.contains(flag)) return true;
		}
		return false;
	}

	private static boolean goalCanBeReplacedForAllFlags(WrappedGoal goal, Map<Goal.Flag, WrappedGoal> locked) {
		for (Goal.Flag flag : goal.getFlags()) {
			if (!locked.getOrDefault(flag, NO_GOAL).canBeReplacedBy(goal)) return false;
		}
		return true;
	}

	public void tick() {
		for (WrappedGoal goal : List.copyOf(sorted())) {
			if (goal.isRunning() && (goalContainsAnyFlags(goal, disabledFlags) || !goal.canContinueToUse())) goal.stop();
		}
		lockedFlags.entrySet().removeIf(entry -> !entry.getValue().isRunning());
		// Goals are visited by priority here, not in insertion order as in vanilla, so a
		// lower-priority goal is not started and then stopped within one tick.
		for (WrappedGoal goal : List.copyOf(sorted())) {
			if (!goal.isRunning() && !goalContainsAnyFlags(goal, disabledFlags) && goalCanBeReplacedForAllFlags(goal, lockedFlags) && goal.canUse()) {
				for (Goal.Flag flag : goal.getFlags()) {
					WrappedGoal previous = lockedFlags.getOrDefault(flag, NO_GOAL);
					previous.stop();
					lockedFlags.put(flag, goal);
				}
				goal.start();
			}
		}
		tickRunningGoals(true);
	}

	public void tickRunningGoals(boolean all) {
		for (WrappedGoal goal : List.copyOf(availableGoals)) {
			if (goal.isRunning() && (all || goal.requiresUpdateEveryTick())) goal.tick();
		}
	}

	private List<WrappedGoal> sorted() {
		List<WrappedGoal> list = new ArrayList<>(availableGoals);
		list.sort(java.util.Comparator.comparingInt(WrappedGoal::getPriority));
		return list;
	}
}
