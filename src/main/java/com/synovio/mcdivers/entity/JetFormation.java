package com.synovio.mcdivers.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shape of a jet formation: each member's offset from the formation's own
 * position, plus a separate list of voice offsets.
 */
public record JetFormation(List<Member> members, List<Member> voices)
{
    /**
     * One place in the formation.
     *
     * @param  lag     how far this place trails the lead.
     * @param  lateral sideways offset, in blocks.
     * @param  up      height above the lead, in blocks.
     * @param  lane    sideways offset of this place's lane, in blocks.
     */
    public record Member(int lag, double lateral, double up, double lane)
    {
        /** @return whether this place is the formation's own position, with no lag or offset. */
        public boolean atEntity()
        {
            // The lane offset is not checked, so a place with a non-zero lane but no other offset
            // still counts as at the entity.
            return lag == 0 && lateral == 0.0 && up == 0.0;
        }
    }

    /** A lead with one wingman either side, trailing and slightly higher. */
    public static final JetFormation TRIO = trio();

    /** Rows in the carpet formation. */
    public static final int CARPET_ROWS = 3;

    /** Lag between carpet rows. */
    public static final int CARPET_ROW_LAG = 7;

    /** Height gained per carpet row, in blocks. */
    public static final double CARPET_ROW_UP = 2.0;

    /** Sideways offset of the innermost carpet pair, in blocks. */
    public static final double CARPET_INNER = 7.0;

    /** Extra sideways and lane offset per carpet row, in blocks. */
    public static final double CARPET_LANE_SPACING = 8.0;

    private static JetFormation trio()
    {
        List<Member> members = List.of(new Member(0, 0.0, 0.0, 0.0), new Member(7, -14.0, 2.0, -14.0), new Member(7, 14.0, 2.0, 14.0));
        // Each member in the trio doubles as its own voice.
        return new JetFormation(members, members);
    }

    /**
     * Rows of two jets, one either side, each row further out, further behind and
     * higher than the last, with one centred voice per row.
     */
    public static final JetFormation CARPET = carpet();

    private static JetFormation carpet()
    {
        List<Member> members = new ArrayList<>();
        List<Member> voices = new ArrayList<>();
        for (int row = 0; row < CARPET_ROWS; row++)
        {
            for (int side = -1; side <= 1; side += 2)
                members.add(new Member(row * CARPET_ROW_LAG, side * (CARPET_INNER + CARPET_LANE_SPACING * row), row * CARPET_ROW_UP, side * (4.0 + CARPET_LANE_SPACING * row)));
            voices.add(new Member(row * CARPET_ROW_LAG, 0.0, row * CARPET_ROW_UP, 0.0));
        }
        return new JetFormation(List.copyOf(members), List.copyOf(voices));
    }

    /** @return the number of members. */
    public int size()
    {
        return members.size();
    }

    /** @return member {@code k}. */
    public Member member(int k)
    {
        return members.get(k);
    }
}
