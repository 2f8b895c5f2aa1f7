package com.synovio.mcdivers.destroyer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class ShipNameTest {
    /** 24 code points outside the BMP: 48 chars. */
    private static final String ROCKETS = "\uD83D\uDE80".repeat(24);

    @Nested
    class Sanitize {
        @Test
        void dropsFormattingControlAndInvisibleCharacters() {
            assertEquals("Red Dawn", ShipName.sanitize("§cRed\u0000 \u200BDawn\u0007"));
        }

        @Test
        void collapsesAndTrimsWhiteSpace() {
            assertEquals("Fist of Liberty", ShipName.sanitize("  Fist \t of\u00A0\u00A0 Liberty \n"));
        }

        @Test
        void keepsCharactersOutsideTheBmp() {
            assertEquals(ROCKETS, ShipName.sanitize(ROCKETS));
        }
    }

    @Nested
    class Validation {
        @Test
        void refusesEmptyAndBlank() {
            assertFalse(ShipName.isValidCustom(""));
            assertFalse(ShipName.isValidCustom(ShipName.sanitize("   ")));
        }

        @Test
        void allowsAtMost24CodePoints() {
            assertTrue(ShipName.isValidCustom("x".repeat(24)));
            assertFalse(ShipName.isValidCustom("x".repeat(25)));
            // Counted in code points, not chars.
            assertTrue(ShipName.isValidCustom(ROCKETS));
            assertFalse(ShipName.isValidCustom(ROCKETS + "x"));
        }

        @Test
        void refusesTextThatSanitizingWouldChange() {
            assertFalse(ShipName.isValidCustom(" Padded"));
            assertFalse(ShipName.isValidCustom("§aGreen"));
        }
    }

    @Nested
    class Kinds {
        @Test
        void emptyFollowsTheSeedsDefaultWords() {
            long seed = 0x1234_5678_9ABCL;
            int[] own = ShipName.defaultWords(seed);
            assertEquals(ShipName.words(own[0], own[1]).component(seed).getString(),
                    ShipName.EMPTY.component(seed).getString());
            assertTrue(ShipName.EMPTY.isEmpty());
            assertFalse(ShipName.EMPTY.hasWords());
        }

        @Test
        void customIsShownAfterSes() {
            ShipName name = ShipName.custom("Lady Liberty");
            assertTrue(name.isCustom());
            assertFalse(name.hasWords());
            assertEquals("SES Lady Liberty", name.component(7L).getString());
        }

        @Test
        void aWordOutsideTheListCarriesNoFormatting() {
            String shown = new ShipName("§kHidden", "freedom", "").component(1L).getString();
            assertFalse(shown.contains("§"), shown);
            assertTrue(shown.startsWith("SES Hidden"), shown);
        }

        @Test
        void defaultWordsAreListIndices() {
            for (long seed = -50; seed < 50; seed++) {
                int[] own = ShipName.defaultWords(seed * 0x9E3779B97F4A7C15L);
                assertTrue(own[0] >= 0 && own[0] < ShipName.FIRST_WORDS.size());
                assertTrue(own[1] >= 0 && own[1] < ShipName.SECOND_WORDS.size());
            }
        }
    }

    @Nested
    class Nbt {
        @Test
        void emptyTagIsEmptyAndEmptySavesAsEmptyTag() {
            assertEquals(ShipName.EMPTY, ShipName.load(new CompoundTag()));
            assertTrue(ShipName.EMPTY.save().isEmpty());
        }

        @Test
        void wordsAndCustomRoundTrip() {
            for (ShipName name : new ShipName[]{ShipName.words(3, 5), ShipName.custom(ROCKETS)}) {
                assertEquals(name, ShipName.load(name.save()));
            }
        }

        @Test
        void storedInvalidCustomReadsAsEmpty() {
            CompoundTag tag = new CompoundTag();
            tag.putString("custom", "x".repeat(40));
            assertEquals(ShipName.EMPTY, ShipName.load(tag));
        }
    }

    @Nested
    class Buffer {
        @Test
        void readConsumesExactlyWhatWriteProduced() {
            for (ShipName name : new ShipName[]{ShipName.EMPTY, ShipName.words(0, 1), ShipName.custom(ROCKETS)}) {
                FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                name.write(buf);
                buf.writeInt(42);
                assertEquals(name, ShipName.read(buf));
                assertEquals(42, buf.readInt());
                assertEquals(0, buf.readableBytes());
            }
        }

        @Test
        void clientDataCannotMakeItReadPastTheCap() {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.writeUtf("");
            buf.writeUtf("");
            buf.writeUtf("x".repeat(5000));
            assertThrows(RuntimeException.class, () -> ShipName.read(buf));
            // Refused on its length prefix: the 5000 bytes of text were never read.
            assertTrue(buf.readableBytes() >= 5000);
        }

        @Test
        void overlongWordIsRefused() {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.writeUtf("w".repeat(33));
            assertThrows(RuntimeException.class, () -> ShipName.read(buf));
        }
    }
}
