/*
 * Adds a row of small per-weapon health bars under the saucer boss's vanilla boss bar. For each
 * boss bar event, it scans the rendered entities for the saucer whose boss bar UUID matches. It
 * then draws a half-scale name and an outlined bar for every FlyingSaucerWeapon constant, and
 * grows the event's increment so the following boss bars move down by the extra row.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.entity.FlyingSaucerWeapon;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/** Renders compact weapon health bars inside the saucer's Minecraft boss bar. */
@EventBusSubscriber(modid = "mechafauna", value = {Dist.CLIENT})
public final class SaucerBossBarEvents {
    // Total width split between all weapon segments and the gaps between them.
    private static final int BAR_WIDTH = 182;
    private static final int GAP = 4;
    private static final int SMALL_BAR_HEIGHT = 3;
    // Extra vertical space reserved for the weapon row; it is also added to the event increment at
    // the end.
    private static final int SECTION_HEIGHT = 16;

    private SaucerBossBarEvents() {
    }

    /** Extends vanilla's boss row with one health segment per saucer weapon. */
    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        UUID barId = event.getBossEvent().getId();
        FlyingSaucerBoss saucer = null;
        // Linear scan of rendered entities; if no saucer owns this bar's UUID, for example a bar
        // from another boss, the event is left untouched.
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof FlyingSaucerBoss candidate
                    && candidate.getBossBarId().filter(barId::equals).isPresent()) {
                saucer = candidate;
                break;
            }
        }
        if (saucer == null) {
            return;
        }
        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        FlyingSaucerWeapon[] weapons = FlyingSaucerWeapon.values();
        // Integer division drops any remainder: with three weapons, (182 - 4*2) / 3 = 58 pixels
        // each.
        int smallWidth = (BAR_WIDTH - GAP * (weapons.length - 1)) / weapons.length;
        // Centres the small bar within the section; with the sizes above, top = y + 8 - 1 = y + 7.
        int top = event.getY() + SECTION_HEIGHT / 2 - SMALL_BAR_HEIGHT / 2;
        for (FlyingSaucerWeapon weapon : weapons) {
            // Segments are placed by ordinal, so with 58-pixel segments the second weapon starts
            // at x + 62.
            int left = event.getX() + weapon.ordinal() * (smallWidth + GAP);
            float maxHealth = saucer.getWeaponMaxHealth();
            // A zero or negative max health yields an empty bar instead of a division by zero, and
            // the clamp keeps overhealed or negative values within 0 to 1.
            float ratio = maxHealth <= 0.0F
                    ? 0.0F
                    : Mth.clamp(
                            saucer.getWeaponHealth(weapon.ordinal()) / maxHealth,
                            0.0F,
                            1.0F);
            boolean destroyed = saucer.isWeaponDestroyed(weapon.ordinal());
            Component name = Component.translatable(
                    "entity.mechafauna.flying_saucer_boss.part."
                            + weapon.name().toLowerCase(Locale.ROOT));
            int nameColor = 0xffffffff;
            if (destroyed) {
                nameColor = 0xff777777;
            }
            // Push and pop confine the half-scale transform to the label so the fills below stay
            // at normal scale; the label is offset by minus half its width to centre it on the
            // segment.
            graphics.pose().pushMatrix();
            graphics.pose().translate(left + smallWidth / 2.0F, top);
            graphics.pose().scale(0.5F, 0.5F);
            graphics.text(
                    minecraft.font,
                    name,
                    -minecraft.font.width(name) / 2,
                    0,
                    nameColor);
            graphics.pose().popMatrix();
            // The bar sits 6 pixels below the label's top, under the half-size text.
            int barTop = top + 6;
            // Black outline one pixel larger than the bar on every side.
            graphics.fill(
                    left - 1,
                    barTop - 1,
                    left + smallWidth + 1,
                    barTop + SMALL_BAR_HEIGHT + 1,
                    0xff000000);
            // A dark background shows the lost part of the bar and is the only thing shown for a
            // destroyed weapon.
            graphics.fill(left, barTop, left + smallWidth, barTop + SMALL_BAR_HEIGHT, 0xff3a1010);
            if (!destroyed) {
                // Colour shifts from red toward orange as health rises; at ratio 0.5, red is 242
                // and green is 95, with blue fixed at 0x28.
                int red = (int) Mth.lerp(ratio, 230.0F, 255.0F);
                int green = (int) Mth.lerp(ratio, 40.0F, 150.0F);
                int fillColor = 0xff000000 | (red << 16) | (green << 8) | 0x28;
                graphics.fill(
                        left,
                        barTop,
                        left + Math.round(smallWidth * ratio),
                        barTop + SMALL_BAR_HEIGHT,
                        fillColor);
            }
        }
        // Pushes later boss bars down by the height of the weapon row.
        event.setIncrement(event.getIncrement() + SECTION_HEIGHT);
    }
}
