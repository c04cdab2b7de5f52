// Example host: the client's commands (render one frame, list live particles).
package com.hp.mechafauna.example;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.GeoItem;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import java.io.PrintStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.TreeSet;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Turns the "particles" and "render" commands into plain text lines that describe what the client
 * currently holds or draws.
 */
final class ClientCommands {
    /**
     * The report stream; ExampleHost hands in its own output, so these lines interleave with the
     * rest of the command transcript.
     */
    private final PrintStream out;

    ClientCommands(PrintStream out) {
        this.out = out;
    }

    /**
     * a[0] picks the report. "particles" is answered and returns early. Any other word falls
     * through to the full render report, and ExampleHost sends only "render" here besides
     * "particles".
     */
    void run(String[] a) {
        Minecraft minecraft = Minecraft.getInstance();
        if (a[0].equals("particles")) {
            // TreeMap keeps the output sorted by particle type id. A one-slot int array serves as
            // a mutable counter, so computeIfAbsent can create it and the same line can increment
            // it.
            Map<String, int[]> counts = new TreeMap<>();
            // Only SingleQuadParticle entries record a size. The TreeSet drops repeats and sorts
            // the formatted strings, so three particles of size 0.5, 0.5 and 1 print "size=0.5,1".
            Map<String, TreeSet<String>> sizes = new TreeMap<>();
            for (ParticleEngine.Live live : minecraft.particleEngine.particles) {
                // String.valueOf turns a missing registry key into the text "null" instead of
                // failing.
                String type = String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(live.type()));
                counts.computeIfAbsent(type, t -> new int[1])[0]++;
                if (live.particle() instanceof SingleQuadParticle quad) {
                    sizes.computeIfAbsent(type, t -> new TreeSet<>()).add(ExampleHost.num(quad.quadSize));
                }
            }
            // A type whose particles were never quads gets no size suffix at all.
            counts.forEach((type, n) -> out.println("particle " + type + " " + n[0]
                    + (sizes.containsKey(type) ? " size=" + String.join(",", sizes.get(type)) : "")));
            return;
        }
        // Prints one line per rendered entity. The bones field shows "-" when none changed, the
        // hidden and colors fields are left out when empty, and colors lists at most the first two
        // entries.
        for (GameRenderer.EntityFrame frame : minecraft.gameRenderer.renderEntities(1.0F)) {
            SubmitNodeStorage s = frame.submits();
            out.println("render #" + frame.entity().getId() + " " + EntityType.getKey(frame.entity().getType()) + " "
                    + frame.renderer().getClass().getSimpleName() + " vertices=" + s.vertices + " models=" + s.models
                    + " bones=" + (s.changedBones.isEmpty() ? "-" : String.join(",", s.changedBones))
                    + (s.hiddenBones.isEmpty() ? "" : " hidden=" + String.join(",", s.hiddenBones))
                    + (s.colors.isEmpty() ? "" : " colors=" + String.join(",", s.colors.stream().limit(2).toList())));
        }
        // The arm rotations and poses on the next lines are read after renderPlayer has run.
        Map<EquipmentSlot, GameRenderer.EntityFrame> rendered = minecraft.gameRenderer.renderPlayer(1.0F);
        ModelPart right = minecraft.gameRenderer.playerModel.rightArm, left = minecraft.gameRenderer.playerModel.leftArm;
        out.println("player arms right=" + minecraft.gameRenderer.playerState.rightArmPose + " " + rot(right)
                + " left=" + minecraft.gameRenderer.playerState.leftArmPose + " " + rot(left));
        // Each rendered slot's item is cast to GeoAnimatable. A non-GeoAnimatable item throws
        // ClassCastException, which ExampleHost.execute catches and prints as an error.
        rendered.forEach((slot, frame) -> {
            ItemStack stack = minecraft.player.getItemBySlot(slot);
            StringJoiner animations = new StringJoiner(",");
            for (AnimationController<?> controller : ((GeoAnimatable) stack.getItem()).getAnimatableInstanceCache()
                    .getManagerForId(GeoItem.getId(stack)).getAnimationControllers().values()) {
                RawAnimation animation = controller.getCurrentRawAnimation();
                // A controller with no current animation shows "-". Otherwise only the name of the
                // first animation stage is printed.
                animations.add(animation == null ? "-" : animation.getAnimationStages().getFirst().animationName());
            }
            // The animation suffix is omitted when the item reports no controllers.
            out.println("item " + slot.name().toLowerCase(Locale.ROOT) + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " "
                    + frame.renderer().getClass().getSimpleName() + " models=" + frame.submits().models
                    + (animations.length() > 0 ? " animation=" + animations : ""));
        });
        // A fresh GuiGraphicsExtractor collects what the boss-bar pass draws. The bar texts are
        // printed first, then every drawn gui line.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        List<String> bars = minecraft.gameRenderer.renderBossBars(graphics);
        bars.forEach(bar -> out.println("bossbar " + bar));
        graphics.drawn.forEach(line -> out.println("gui " + line));
        // Prints "-" when no music is playing.
        out.println("music " + (minecraft.music == null ? "-" : minecraft.music.sound().value().location()));
    }

    /**
     * Formats only the x and y rotation through ExampleHost.num, for example "0.5,-1.2"; z is not
     * shown.
     */
    private static String rot(ModelPart part) {
        return ExampleHost.num(part.xRot) + "," + ExampleHost.num(part.yRot);
    }
}
