package com.synovio.mcdivers.destroyer;

import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

/**
 * The name of a player's Super Destroyer, always shown after "SES". Three kinds:
 * <ul>
 * <li>{@link #EMPTY}: follow the seed, whose {@link #defaultWords} give the name;</li>
 * <li>a word pair, one from {@link #FIRST_WORDS} and one from {@link #SECOND_WORDS};</li>
 * <li>a custom name of at most {@link #MAX_CUSTOM} code points.</li>
 * </ul>
 * The unused parts are empty strings, never null. Immutable, so player data may share it.
 */
public record ShipName(String first, String second, String custom) {
    /** Longest custom name, in code points, as the manual's field and counter allow. */
    public static final int MAX_CUSTOM = 24;
    /**
     * Caps on what read takes off the wire, in chars: a word is an id from the lists (the longest
     * is 12), and 24 code points are at most 48 chars.
     */
    private static final int MAX_WORD_CHARS = 32;
    private static final int MAX_CUSTOM_CHARS = MAX_CUSTOM * 2;

    private static final String PREFIX = "SES ";

    public static final ShipName EMPTY = new ShipName("", "", "");

    /** The title half of a word name; each id is translated as destroyer.mcdivers.first.&lt;id&gt;. */
    public static final List<String> FIRST_WORDS = List.of(
            "adjudicator", "advocate", "aegis", "arbiter", "banner", "beacon", "blade", "champion",
            "custodian", "defender", "executor", "fist", "flame", "guardian", "hammer", "harbinger",
            "herald", "judge", "lady", "paragon", "patriot", "sentinel", "shield", "spear",
            "star", "sword", "titan", "warrior");

    /** The "of ..." half of a word name; each id is translated as destroyer.mcdivers.second.&lt;id&gt;. */
    public static final List<String> SECOND_WORDS = List.of(
            "allegiance", "audacity", "authority", "conviction", "courage", "dawn", "democracy",
            "destiny", "eternity", "freedom", "glory", "honor", "independence", "integrity",
            "judgement", "justice", "liberty", "midnight", "patriotism", "science", "serenity",
            "super_earth", "truth", "victory", "vigilance", "wrath");

    /**
     * Null parts are refused here, so every check below can use isEmpty() without a null test.
     */
    public ShipName {
        Objects.requireNonNull(first);
        Objects.requireNonNull(second);
        Objects.requireNonNull(custom);
    }

    /** A word name from list indices. */
    public static ShipName words(int first, int second) {
        // Indices are not clamped; one outside a list makes List.get throw.
        return new ShipName(FIRST_WORDS.get(first), SECOND_WORDS.get(second), "");
    }

    /** A custom name; callers check {@link #isValidCustom} on the sanitized text first. */
    public static ShipName custom(String name) {
        // The text is stored as given; an empty string here gives a name equal to EMPTY.
        return new ShipName("", "", name);
    }

    public boolean isEmpty() {
        return first.isEmpty() && second.isEmpty() && custom.isEmpty();
    }

    public boolean isCustom() {
        return !custom.isEmpty();
    }

    public boolean hasWords() {
        // A name with only one word is neither custom nor a word pair, so component shows the
        // seed's default words for it.
        return custom.isEmpty() && !first.isEmpty() && !second.isEmpty();
    }

    /** The seed's own word pair, as indices into FIRST_WORDS and SECOND_WORDS. */
    public static int[] defaultWords(long seed) {
        // The seed is hashed, so neighbouring seeds get unrelated words. floorMod keeps a negative
        // half in range, e.g. floorMod(-5, 28) = 23.
        long h = SuperDestroyer.mix(seed);
        // The two halves of one hash pick the two words.
        return new int[]{Math.floorMod((int) h, FIRST_WORDS.size()), Math.floorMod((int) (h >>> 32), SECOND_WORDS.size())};
    }

    /** The full name, "SES" and then the custom text or the words; EMPTY shows the seed's default words. */
    public Component component(long seed) {
        // Custom text wins over any words, matching isCustom.
        if (isCustom()) {
            return Component.literal(PREFIX + custom);
        }
        String firstId = first;
        String secondId = second;
        // This covers EMPTY and also a half-filled pair.
        if (!hasWords()) {
            int[] own = defaultWords(seed);
            firstId = FIRST_WORDS.get(own[0]);
            secondId = SECOND_WORDS.get(own[1]);
        }
        return Component.literal(PREFIX).append(firstWord(firstId)).append(" ").append(secondWord(secondId));
    }

    /**
     * One title word for display. A word outside the list (one loaded from a stored name) shows as
     * its sanitized text, so it cannot carry formatting codes onto everyone's sky.
     */
    public static Component firstWord(String word) {
        // Only listed ids become translation keys; any other text is shown as sanitized literal
        // text.
        return FIRST_WORDS.contains(word)
                ? Component.translatable("destroyer.mcdivers.first." + word) : Component.literal(sanitize(word));
    }

    /** One "of ..." word for display; a word outside the list shows as its sanitized text. */
    public static Component secondWord(String word) {
        return SECOND_WORDS.contains(word)
                ? Component.translatable("destroyer.mcdivers.second." + word) : Component.literal(sanitize(word));
    }

    /**
     * Cleans typed text the way it would be stored: formatting codes (§ and the character after
     * it), control and invisible format characters are dropped, runs of white space become one
     * space, and the ends are trimmed. Length is not cut here; {@link #isValidCustom} refuses what
     * is too long.
     */
    public static String sanitize(String text) {
        StringBuilder out = new StringBuilder(text.length());
        boolean gap = false;
        // The loop steps by code point, so a surrogate pair is kept or dropped whole and never
        // split.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            int type = Character.getType(cp);
            // A trailing § with nothing after it is dropped alone. Example: "  A §cB  " becomes "A
            // B".
            if (cp == '§') {
                // A formatting code is the sign and the character after it.
                if (i < text.length()) i += Character.charCount(text.codePointAt(i));
            } else if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)) {
                // A space is written only between two kept characters, which also trims both ends.
                gap = out.length() > 0;
            } else if (!Character.isISOControl(cp) && type != Character.FORMAT
                    && type != Character.SURROGATE && type != Character.UNASSIGNED) {
                // A lone surrogate still reads as type SURROGATE and is dropped above; a valid
                // pair arrives here as one code point.
                if (gap) {
                    out.append(' ');
                    gap = false;
                }
                out.appendCodePoint(cp);
            }
        }
        return out.toString();
    }

    /** Whether the text can be stored as a custom name: sanitized already, not empty, at most 24 code points. */
    public static boolean isValidCustom(String name) {
        // The last test refuses text that sanitize would change, such as " a" or "a§c".
        return !name.isEmpty() && name.codePointCount(0, name.length()) <= MAX_CUSTOM && name.equals(sanitize(name));
    }

    /** Only the parts in use are written, so EMPTY saves as an empty tag. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Missing keys read back as empty strings, so skipping empty parts loses nothing.
        if (!first.isEmpty()) tag.putString("first", first);
        if (!second.isEmpty()) tag.putString("second", second);
        if (!custom.isEmpty()) tag.putString("custom", custom);
        return tag;
    }

    /**
     * Missing tags read as empty, so an empty or old tag is EMPTY. A stored name that could not be
     * sent (too long, or a custom name that is no longer valid) also reads as EMPTY.
     */
    public static ShipName load(CompoundTag tag) {
        // A custom name takes precedence. An invalid one gives EMPTY even when words are also
        // stored.
        String custom = tag.getString("custom");
        if (!custom.isEmpty()) {
            return isValidCustom(custom) ? custom(custom) : EMPTY;
        }
        String first = tag.getString("first");
        String second = tag.getString("second");
        // These caps match write's, so a loaded pair can always be sent. Unlisted words are kept
        // and shown sanitized.
        if (first.isEmpty() || second.isEmpty() || first.length() > MAX_WORD_CHARS || second.length() > MAX_WORD_CHARS) {
            return EMPTY;
        }
        return new ShipName(first, second, "");
    }

    /** read must consume exactly what this writes. */
    public void write(FriendlyByteBuf buf) {
        // Order is first, second, custom. A string longer than its cap makes the write fail.
        buf.writeUtf(first, MAX_WORD_CHARS);
        buf.writeUtf(second, MAX_WORD_CHARS);
        buf.writeUtf(custom, MAX_CUSTOM_CHARS);
    }

    /**
     * Reads a name that may come from a client: each string is capped, and a longer one is refused
     * before its bytes are read.
     */
    public static ShipName read(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads follow write's order. Only nulls
        // are refused here; content is not checked.
        return new ShipName(buf.readUtf(MAX_WORD_CHARS), buf.readUtf(MAX_WORD_CHARS), buf.readUtf(MAX_CUSTOM_CHARS));
    }
}
