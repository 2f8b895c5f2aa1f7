package com.synovio.mcdivers.client;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.destroyer.ShipName;
import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.network.RenameDestroyerPacket;
import com.synovio.mcdivers.platform.Network;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/**
 * The Helldiver's Field Manual — a two-page open book.
 *
 * Left page shows text page N, the right page text page N+1. Past the last
 * text page comes the destroyer rename spread, which always starts on a left
 * page; when the text pages end on a left page, the right page stays blank.
 * Interactive widgets sit on top of the page texture.
 */
public class ManualScreen extends Screen {

    /** Navy ink for titles and controls. */
    private static final int NAVY = 0xFF1D2433;

    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("mcdivers", "textures/gui/helldiver_manual.png");
    private static final ResourceLocation EMBLEM =
            ResourceLocation.fromNamespaceAndPath("mcdivers", "textures/item/super_earth_emblem.png");

    private static final String KEY = "manual.mcdivers.";
    /** Background layout. */
    private static final int WIDTH = 312;
    private static final int HEIGHT = 200;
    private static final int[] PAGE_X = {22, 170};
    private static final int TEXT_WIDTH = 120;
    private static final int TITLE_Y = 17;
    private static final int RULE_Y = 28;
    private static final int BODY_Y = 34;
    private static final int LINE_HEIGHT = 10;
    private static final int PARAGRAPH_GAP = 3;
    private static final int NOTE_BOTTOM = 176;
    private static final int MOTTO_Y = 142;
    private static final int NUMBER_Y = 182;

    /** Row text-top of the two word slots, in page-local pixels. */
    private static final int[] WORD_ROW_Y = {58, 76};
    /** Text-top of the custom name row, in page-local pixels. */
    private static final int CUSTOM_ROW_Y = 58;
    /** Left inset of the custom name field, past the "SES" prefix. */
    private static final int CUSTOM_X  = 22;
    /** First hint line, in page-local pixels. */
    private static final int HINT_Y = 100;
    private static final int INK = 0xFF24262B;
    private static final int NAVY_GOLD = 0xFFB08416;
    private static final int NAVY_GRAY = 0xFF7A7466;

    /** Punctuation that may not start a line (kinsoku) — width pushes it with its word. */
    private static final String NO_LINE_START = "，。、：；！？」』）》〉…,.:;!?)";

    /** Text pages — derived from the translation file. */
    private final int textPages;
    /** Spread index (0-based) of the rename spread, the last one. */
    private final int renameSpread;

    /** Current open spread (0-based); spread 0 is the cover. */
    private int spread;
    private int left, top;

    private PageArrow back, forward;

    // ----- rename page -----
    /** true = custom-text mode, false = word mode. */
    private boolean customMode;
    private int firstWord, secondWord;
    private String customText;

    private BookButton wordsTab, customTab;
    private final List<Chevron> chevrons = new ArrayList<>();
    private EditBox nameBox;
    private BookButton confirm, restore;

    public ManualScreen() {
        super(Component.translatable("item.mcdivers.helldiver_manual"));
        int pages = 0;
        while (I18n.exists(KEY + "page." + (pages + 1) + ".title")) pages++;
        this.textPages = pages + 1; // plus the cover

        // Rename spreads: pad the text pages until the slot count is even, so
        // the renamer always owns both sides of its final spread.
        this.renameSpread = (textPages + 1) / 2;

        ShipName name = this.currentName();
        // The screen opens on the name the player already has, either custom or words.
        this.customMode = name.isCustom();
        this.customText = name.custom();
        // Without chosen words, word mode opens on the player's generated pair.
        int[] words = name.hasWords()
                ? new int[]{ShipName.FIRST_WORDS.indexOf(name.first()), ShipName.SECOND_WORDS.indexOf(name.second())}
                : generatedWords();
        this.firstWord = words[0];
        this.secondWord = words[1];
    }

    /** Opens the manual on its cover. */
    public static void open() {
        Minecraft.getInstance().setScreen(new ManualScreen());
    }

    @Override
    protected void init() {
        this.left = (this.width - WIDTH) / 2;
        // 24 pixels are kept below the book for the Done button (4 gap plus 20 height); the top
        // edge never goes above 2, even on short windows.
        this.top = Math.max(2, (this.height - HEIGHT - 24) / 2);

        this.back = this.addRenderableWidget(new PageArrow(this.left + PAGE_X[0] - 2, this.top + NUMBER_Y - 1, false));
        this.forward = this.addRenderableWidget(new PageArrow(this.left + PAGE_X[1] + TEXT_WIDTH - 16, this.top + NUMBER_Y - 1, true));
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
                .bounds(this.width / 2 - 100, this.top + HEIGHT + 4, 200, 20).build());

        // --- rename page widgets (visibility/state follow the current spread) ---
        int x = this.left + PAGE_X[0];
        int tabW = 58;
        int tabY = this.top + RULE_Y + 6;
        this.wordsTab = this.addRenderableWidget(new BookButton(x, tabY, tabW, 12,
                Component.translatable(KEY + "rename.words"), () -> this.setMode(false)));
        this.customTab = this.addRenderableWidget(new BookButton(x + TEXT_WIDTH - tabW, tabY, tabW, 12,
                Component.translatable(KEY + "rename.custom"), () -> this.setMode(true)));

        // Left/right arrows on either side of each word row.
        this.chevrons.clear();
        for (int row = 0; row < 2; row++) {
            int y = this.top + WORD_ROW_Y[row] - 1;
            boolean first = row == 0;
            this.chevrons.add(this.addRenderableWidget(new Chevron(x, y, false, () -> this.cycle(first, -1))));
            this.chevrons.add(this.addRenderableWidget(new Chevron(x + TEXT_WIDTH - Chevron.WIDTH, y, true, () -> this.cycle(first, 1))));
        }

        // Placed past the SES prefix; its top is 3 pixels above the row so the text lines up with
        // the prefix.
        this.nameBox = this.addRenderableWidget(new EditBox(this.font, x + CUSTOM_X + 1, this.top + CUSTOM_ROW_Y - 3, 97, 14,
                Component.translatable(KEY + "rename.custom")));
        // Matches the n/24 counter and the hint drawn on the page.
        this.nameBox.setMaxLength(ShipName.MAX_CUSTOM);
        this.nameBox.setValue(this.customText);
        this.nameBox.setResponder(t -> this.customText = t);

        this.confirm = this.addRenderableWidget(new BookButton(x, this.top + HINT_Y + 40, TEXT_WIDTH, 14,
                Component.translatable(KEY + "rename.confirm"), this::confirm));
        this.restore = this.addRenderableWidget(new BookButton(x, this.top + HINT_Y + 58, TEXT_WIDTH, 14,
                Component.translatable(KEY + "rename.restore"), () -> this.rename(ShipName.EMPTY)));

        this.updateWidgets();
    }

    /** Turns by {@code delta} spreads (negative = back), clamped to the book, with the page-turn sound. */
    private void turn(int delta) {
        // Clamped to spreads 0 through renameSpread; when the clamp leaves the spread unchanged,
        // nothing is redrawn and no sound plays.
        int target = Math.max(0, Math.min(this.renameSpread, this.spread + delta));
        if (target == this.spread) return;
        this.spread = target;
        this.updateWidgets();
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
    }

    /** Shows and enables the widgets that belong to the current spread. */
    private void updateWidgets() {
        this.back.visible = this.spread > 0;
        this.forward.visible = this.spread < this.renameSpread;

        boolean renamePage = this.spread == this.renameSpread;
        // Without the config switch the page stays visible but goes gray.
        boolean enabled = renamingAllowed();
        for (BookButton w : List.of(this.wordsTab, this.customTab, this.confirm, this.restore)) {
            w.visible = renamePage;
            // The buttons stay visible when renaming is off but cannot be used.
            w.active = enabled;
        }
        this.wordsTab.selected = !this.customMode;
        this.customTab.selected = this.customMode;
        for (Chevron w : this.chevrons) {
            w.visible = renamePage && !this.customMode;
            w.active = enabled;
        }
        this.nameBox.visible = renamePage && this.customMode;
        this.nameBox.setEditable(enabled);
        // A hidden field must not keep focus, or it would still catch typing and block the arrow
        // keys.
        if (!this.nameBox.visible && this.getFocused() == this.nameBox) this.setFocused(null);

        ShipName wanted = this.wantedName();
        ShipName current = this.currentName();
        // Confirm is active only when there is a valid name that differs from the current one, so
        // nothing is sent when no change was made.
        this.confirm.active = enabled && wanted != null && !wanted.equals(current);
        // Restore is possible only when a name is set; it sends the empty name.
        this.restore.active = enabled && !current.isEmpty();
    }

    @Override
    public void tick() {
        // Re-run every tick because the config switch and the player's ship name can change while
        // the screen is open.
        this.updateWidgets();
    }

    private static boolean renamingAllowed() {
        return Config.loaded() && Config.ALLOW_RENAMING.get();
    }

    /** The local player's current ship name, or empty without a player. */
    private static ShipName currentName() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null ? SuperDestroyer.shipName(player) : ShipName.EMPTY;
    }

    /** The seed of the local player's destroyer (0 without a player). */
    private static long ownSeed() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null ? SuperDestroyer.seedOf(player) : 0L;
    }

    /** The word pair generated from the player's own seed. */
    private static int[] generatedWords() {
        return ShipName.defaultWords(ownSeed());
    }

    /** The name the settings currently describe, or null when nothing valid stands chosen. */
    @Nullable
    private ShipName wantedName() {
        if (this.customMode) {
            String clean = ShipName.sanitize(this.customText);
            return ShipName.isValidCustom(clean) ? ShipName.custom(clean) : null;
        }
        // Back on the generated pair means the default name.
        int[] generated = generatedWords();
        // Choosing the generated pair again stores the empty name, so the ship keeps following its
        // seed instead of saving those words.
        return this.firstWord == generated[0] && this.secondWord == generated[1] ? ShipName.EMPTY : ShipName.words(this.firstWord, this.secondWord);
    }

    private void setMode(boolean custom) {
        this.customMode = custom;
        this.updateWidgets();
    }

    private void cycle(boolean first, int delta) {
        // floorMod wraps both ways: from index 0, -1 goes to size - 1, and from the last index, +1
        // goes back to 0.
        if (first) this.firstWord = Math.floorMod(this.firstWord + delta, ShipName.FIRST_WORDS.size());
        else this.secondWord = Math.floorMod(this.secondWord + delta, ShipName.SECOND_WORDS.size());
        this.updateWidgets();
    }

    private void confirm() {
        ShipName wanted = this.wantedName();
        // The checks repeat the button's active state because the Enter key reaches this method
        // without going through the button.
        if (renamingAllowed() && wanted != null && !wanted.equals(this.currentName())) this.rename(wanted);
    }

    private void rename(ShipName name) {
        Network.sendToServer(new RenameDestroyerPacket(name));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        boolean typing = this.nameBox.visible && this.nameBox.isFocused();
        // Enter confirms only while the name field has focus; otherwise the key goes to the
        // default handling.
        if (typing && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            this.confirm();
            return true;
        }
        // Operator precedence makes this (PAGE_UP) or (LEFT and not typing): Page Up always turns,
        // while the arrow keys stay with the text field while it has focus.
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP || keyCode == GLFW.GLFW_KEY_LEFT && !typing) {
            this.turn(-1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN || keyCode == GLFW.GLFW_KEY_RIGHT && !typing) {
            this.turn(1);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Clicking empty paper takes the focus off the text field.
        this.setFocused(null);
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up turns back; any other scroll turns forward.
        this.turn(scrollY > 0 ? -1 : 1);
        return true;
    }

    /** Paints the open book over the dimmed background. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderTransparentBackground(graphics);
        this.renderBook(graphics);
    }

    private void renderBook(GuiGraphics graphics) {
        // 512 by 256 is the full texture size; only its top-left 312 by 200 area is drawn.
        graphics.blit(BACKGROUND, this.left, this.top, 0.0F, 0.0F, WIDTH, HEIGHT, 512, 256);
        // Spread s shows slots 2s+1 and 2s+2, so spread 0 is the cover with slot 2 on the right.
        int leftPage = this.spread * 2 + 1;
        if (this.spread == this.renameSpread) {
            this.renderRenameControls(graphics, leftPage);
            this.renderRenameInfo(graphics, leftPage + 1);
            return;
        }
        if (leftPage == 1) this.renderCover(graphics);
        else this.renderPage(graphics, 0, leftPage);
        // A slot beyond the last text page stays blank paper.
        if (leftPage + 1 <= this.textPages) this.renderPage(graphics, 1, leftPage + 1);
    }

    /** Draws a page side's bold title and the gold rule under it. */
    private void renderPageHeader(GuiGraphics graphics, int side, Component title) {
        int x = this.left + PAGE_X[side];
        graphics.drawString(this.font, title.copy().withStyle(ChatFormatting.BOLD), x, this.top + TITLE_Y, NAVY, false);
        graphics.fill(x, this.top + RULE_Y, x + TEXT_WIDTH, this.top + RULE_Y + 1, NAVY_GOLD);
    }

    /** Draws the rename page's controls onto the left slot. */
    private void renderRenameControls(GuiGraphics graphics, int number) {
        this.renderPageHeader(graphics, 0, Component.translatable(KEY + "rename.title"));
        int x = this.left + PAGE_X[0];
        String hint;
        if (this.customMode) {
            int y = this.top + CUSTOM_ROW_Y;
            // "SES" flush-left on the field's row, in front of the box.
            graphics.drawString(this.font, "SES ".trim(), x, y, NAVY, false);
            // Counts code points, so a character outside the BMP counts as one.
            String count = this.customText.codePointCount(0, this.customText.length()) + "/" + ShipName.MAX_CUSTOM;
            graphics.drawString(this.font, count, x + TEXT_WIDTH - this.font.width(count), y + 14, NAVY_GRAY, false);
            // MAX_CUSTOM is passed as the format argument and matches the field's max length.
            hint = I18n.get(KEY + "rename.custom_hint", ShipName.MAX_CUSTOM);
        } else {
            int mid = x + TEXT_WIDTH / 2;
            int wordWidth = 102;
            Component[] words = {ShipName.firstWord(ShipName.FIRST_WORDS.get(this.firstWord)),
                    ShipName.secondWord(ShipName.SECOND_WORDS.get(this.secondWord))};
            for (int row = 0; row < 2; row++) {
                this.drawFitted(graphics, words[row], mid, this.top + WORD_ROW_Y[row], wordWidth, INK);
            }
            hint = I18n.get(KEY + "rename.words_hint");
        }
        this.drawLines(graphics, hint, x, this.top + HINT_Y, NAVY_GRAY);

        this.drawCentered(graphics, Component.literal(String.valueOf(number)), x + TEXT_WIDTH / 2, this.top + NUMBER_Y, NAVY_GRAY);
    }

    /** Draws the registry side of the rename page onto the right slot. */
    private void renderRenameInfo(GuiGraphics graphics, int number) {
        this.renderPageHeader(graphics, 1, Component.translatable(KEY + "rename.registry"));
        int x = this.left + PAGE_X[1];
        LocalPlayer player = Minecraft.getInstance().player;
        Component current = player != null ? SuperDestroyer.nameComponent(player) : null;

        int y = this.drawLines(graphics, I18n.get(KEY + "rename.current"), x, this.top + BODY_Y, NAVY_GRAY);
        y = this.drawLines(graphics, current != null ? current.getString() : "-", x, y, INK) + PARAGRAPH_GAP * 2;
        y = this.drawLines(graphics, I18n.get(KEY + "rename.new"), x, y, NAVY_GRAY);
        ShipName wanted = this.wantedName();
        this.drawLines(graphics, wanted != null ? wanted.component(ownSeed()).getString() : "-", x, y, NAVY);

        // The registry's note and the page number share the bottom rows with
        // the text pages; when renaming is off the note explains why.
        List<String> note = wrap(this.font, I18n.get(KEY + (renamingAllowed() ? "rename.note" : "rename.disabled")), TEXT_WIDTH);
        // Anchored at the bottom, like the text pages' notes, so it lines up with them.
        int noteY = this.top + NOTE_BOTTOM - note.size() * LINE_HEIGHT;
        for (String line : note) {
            graphics.drawString(this.font, line, x, noteY, NAVY_GRAY, false);
            noteY += LINE_HEIGHT;
        }
        this.drawCentered(graphics, Component.literal(String.valueOf(number)), x + TEXT_WIDTH / 2, this.top + NUMBER_Y, NAVY_GRAY);
    }

    /** Draws a word centered on {@code centerX}, shrinking to fit {@code maxWidth}. */
    private void drawFitted(GuiGraphics graphics, Component text, int centerX, int y, int maxWidth, int color) {
        int width = this.font.width(text);
        if (width <= maxWidth) {
            this.drawCentered(graphics, text, centerX, y, color);
            return;
        }
        // Only reached when the word is wider than the slot, so the scale is always below 1.
        float scale = maxWidth / (float) width;
        // The shrunk word fills the slot from its left edge; the y offset keeps
        // it vertically centered on its row.
        graphics.pose().pushPose();
        // An 8-pixel glyph row scaled by s is 8s tall, so shifting down by (1 - s) * 4 keeps it
        // centered. Example: s = 0.5 shifts it down 2 pixels.
        graphics.pose().translate(centerX - maxWidth / 2f, y + (1 - scale) * 4, 0);
        graphics.pose().scale(scale, scale, 1);
        graphics.drawString(this.font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    /** Draws wrapped text lines from a plain string and returns the next y. */
    private int drawLines(GuiGraphics graphics, String text, int x, int y, int color) {
        for (String line : wrap(this.font, text, TEXT_WIDTH)) {
            graphics.drawString(this.font, line, x, y, color, false);
            y += LINE_HEIGHT;
        }
        return y;
    }

    private void renderCover(GuiGraphics graphics) {
        int mid = this.left + PAGE_X[0] + TEXT_WIDTH / 2;
        graphics.blit(EMBLEM, mid - 40, this.top + 18, 80, 80, 0.0F, 0.0F, 64, 64, 64, 64);

        Component title = Component.translatable(KEY + "cover.title");
        // Double size only when the doubled title fits within 144 pixels (TEXT_WIDTH + 24);
        // otherwise 1.5.
        float scale = this.font.width(title) * 2 <= TEXT_WIDTH + 24 ? 2f : 1.5f;
        graphics.pose().pushPose();
        graphics.pose().translate(mid - this.font.width(title) * scale / 2, this.top + 108, 0);
        graphics.pose().scale(scale, scale, 1);
        graphics.drawString(this.font, title, 0, 0, NAVY, false);
        graphics.pose().popPose();

        graphics.fill(mid - 40, this.top + 132, mid + 40, this.top + 133, NAVY_GOLD);
        this.drawCentered(graphics, Component.translatable(KEY + "cover.subtitle"), mid, this.top + 138, NAVY);
        this.drawCentered(graphics, Component.translatable(KEY + "cover.publisher"), mid, this.top + 166, NAVY_GRAY);

        this.drawCentered(graphics, Component.literal("1"), mid, this.top + NUMBER_Y, NAVY_GRAY);
    }

    private void renderPage(GuiGraphics graphics, int side, int number) {
        // Slot 1 is the cover, so slot n reads translation page n - 1.
        String key = KEY + "page." + (number - 1) + ".";
        int x = this.left + PAGE_X[side];

        this.renderPageHeader(graphics, side, Component.translatable(key + "title"));

        // Each line of the body is a paragraph, followed by a gap larger
        // than the line spacing inside a paragraph.
        int y = this.top + BODY_Y;
        // getOrDefault gives the key text back when the body is missing, so the page still draws
        // something.
        for (String paragraph : Language.getInstance().getOrDefault(key + "body").split("\n")) {
            for (String line : wrap(this.font, paragraph, TEXT_WIDTH)) {
                graphics.drawString(this.font, line, x, y, INK, false);
                y += LINE_HEIGHT;
            }
            y += PARAGRAPH_GAP;
        }

        if (I18n.exists(key + "note")) {
            List<String> note = wrap(this.font, Language.getInstance().getOrDefault(key + "note"), TEXT_WIDTH);
            // The note ends at NOTE_BOTTOM: it grows upward by one line height per wrapped line,
            // however long it is.
            int noteY = this.top + NOTE_BOTTOM - note.size() * LINE_HEIGHT;
            for (String line : note) {
                graphics.drawString(this.font, line, x, noteY, NAVY_GRAY, false);
                noteY += LINE_HEIGHT;
            }
        }

        if (I18n.exists(key + "motto")) {
            Component motto = Component.translatable(key + "motto");
            float scale = 1.5f;
            graphics.pose().pushPose();
            graphics.pose().translate(
                    x + TEXT_WIDTH / 2f - this.font.width(motto) * scale / 2,
                    Math.max(y + 6, this.top + MOTTO_Y), 0);
            graphics.pose().scale(scale, scale, 1);
            graphics.drawString(this.font, motto, 0, 0, NAVY_GOLD, false);
            graphics.pose().popPose();
        }

        this.drawCentered(graphics, Component.literal(String.valueOf(number)), x + TEXT_WIDTH / 2, this.top + NUMBER_Y, NAVY_GRAY);
    }

    private void drawCentered(GuiGraphics graphics, Component text, int centerX, int y, int color) {
        graphics.drawString(this.font, text, centerX - this.font.width(text) / 2, y, color, false);
    }

    /** CJK text may break between any two characters; halfwidth forms are excluded. */
    private static boolean isCjk(int cp) {
        // Everything from U+2E80 upward counts, except the halfwidth block U+FF61-U+FFDC, which is
        // narrow like Latin text and must not break between every character.
        return cp >= 0x2E80 && (cp < 0xFF61 || cp > 0xFFDC);
    }

    private static boolean noLineStart(int cp) {
        return NO_LINE_START.indexOf(cp) >= 0;
    }

    /** Whether a line may break before {@code cps[i]}: next to CJK text, unless that character may not start a line. */
    private static boolean breakBefore(int[] cps, int i) {
        // Needs i >= 1, because it reads the character before i; wrap only calls it past the start
        // of a line.
        return (isCjk(cps[i]) || isCjk(cps[i - 1])) && !noLineStart(cps[i]);
    }

    /** Wraps a paragraph to {@code maxWidth}, keeping whole words (Latin text):
     *  breaks at spaces, falling back to CJK break points, and keeps no-start
     *  punctuation with the text before it so a line never starts with it.
     *      @param font the font in use
     *      @param text one paragraph, no newlines */
    static List<String> wrap(Font font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int[] cps = text.codePoints().toArray();
        int begin = 0;
        while (begin < cps.length) {
            int width = 0, i = begin, opportunity = -1, advance = 0;
            while (i < cps.length) {
                int cp = cps[i];
                int w = font.width(Character.toString(cp));
                // A no-start punctuation mark is let past the width limit so it stays on the line
                // with the text before it. The first character of a line always stops here when
                // too wide, and the step below pushes it through.
                if (width + w > maxWidth && (i <= begin || !noLineStart(cp))) break;
                if (cp == ' ') {
                    opportunity = i;
                    advance = 1;
                } else if (i > begin && breakBefore(cps, i)) {
                    opportunity = i;
                    advance = 0;
                }
                width += w;
                i++;
            }
            // Everything left fits, or only no-start punctuation ran over, so the rest becomes the
            // last line.
            if (i >= cps.length) {
                lines.add(new String(cps, begin, cps.length - begin));
                break;
            }
            // Moving past one character keeps every line non-empty, so the outer loop always
            // advances and cannot repeat the same start forever.
            if (i == begin) i++; // one character wider than the line: let it overflow
            int end, next;
            // A space at the cut is dropped: it ends this line and the next line starts after it.
            if (cps[i] == ' ') {
                end = i;
                next = i + 1;
            } else if (breakBefore(cps, i)) {
                end = i;
                next = i; // the point heads the next line
            } else if (opportunity > begin) {
                end = opportunity;
                next = opportunity + advance;
            } else {
                end = next = i; // no break point: cut mid-word
            }
            lines.add(new String(cps, begin, end - begin));
            begin = next;
        }
        return lines;
    }

    /** Page-turn arrow at the bottom corners of the book. */
    private final class PageArrow extends AbstractButton {
        private final boolean forward;

        PageArrow(int x, int y, boolean forward) {
            super(x, y, 18, 10, Component.translatable(forward ? "spectatorMenu.next_page" : "spectatorMenu.previous_page"));
            this.forward = forward;
        }

        @Override
        public void onPress() {
            ManualScreen.this.turn(this.forward ? 1 : -1);
        }

        /**
         * Left empty on purpose, so a click plays only the page-turn sound, and only when the page
         * actually turns.
         */
        @Override
        public void playDownSound(SoundManager soundManager) {
            // turn() plays the page-turn sound instead of the click
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int color = this.isHoveredOrFocused() ? NAVY_GOLD : NAVY;
            int x = this.getX();
            int y = this.getY();
            // arrow head + shaft
            for (int c = 0; c < 5; c++) {
                // Five columns shrink toward the tip, pointing away from the shaft.
                int tip = this.forward ? x + 12 + (4 - c) : x + 2 + c;
                graphics.fill(tip, y + 5 - c, tip + 1, y + 6 + c, color);
            }
            int stem = this.forward ? x + 3 : x + 7;
            graphics.fill(stem, y + 4, stem + 9, y + 7, color);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            this.defaultButtonNarrationText(narrationElementOutput);
        }
    }

    /** Small arrow that cycles one word of the ship name. */
    private static final class Chevron extends AbstractButton {
        private static final int WIDTH = 7;

        private final boolean forward;
        private final Runnable action;

        Chevron(int x, int y, boolean forward, Runnable action) {
            super(x, y, WIDTH, 9, Component.translatable(forward ? "spectatorMenu.next_page" : "spectatorMenu.previous_page"));
            this.forward = forward;
            this.action = action;
        }

        @Override
        public void onPress() {
            this.action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Inactive chevrons are drawn gray, whatever the hover state.
            int color = !this.active ? NAVY_GRAY : this.isHoveredOrFocused() ? NAVY_GOLD : NAVY;
            // Five columns tapering to a point.
            for (int c = 0; c < 5; c++) {
                int x = this.forward ? this.getX() + 1 + c : this.getX() + 5 - c;
                graphics.fill(x, this.getY() + c, x + 1, this.getY() + 9 - c, color);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            this.defaultButtonNarrationText(narrationElementOutput);
        }
    }

    /** Plain text button in the book's style: navy ink, gold when selected or hovered, gray when inactive. */
    private final class BookButton extends AbstractButton {
        private final Runnable action;
        /**
         * Only the two tabs set this from the mode; the other buttons keep it true, so they always
         * draw outlined and gold while active.
         */
        boolean selected = true;

        BookButton(int x, int y, int width, int height, Component message, Runnable action) {
            super(x, y, width, height, message);
            this.action = action;
        }

        @Override
        public void onPress() {
            this.action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Gray for inactive takes priority over selected and hover.
            int color = !this.active ? NAVY_GRAY : this.selected || this.isHoveredOrFocused() ? NAVY_GOLD : NAVY;
            if (this.selected) graphics.renderOutline(this.getX(), this.getY(), this.getWidth(), this.getHeight(), color);
            Component message = this.getMessage();
            graphics.drawString(ManualScreen.this.font, message,
                    this.getX() + (this.getWidth() - ManualScreen.this.font.width(message)) / 2,
                    this.getY() + (this.getHeight() - 8) / 2, color, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }
}
