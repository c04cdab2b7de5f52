// Stand-in for Minecraft's GameRenderer: one frame: entities through their registered renderers, the player's arms, GeckoLib items and armor, the boss overlay; all recorded.
package net.minecraft.client.renderer;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.renderer.GeoArmorRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;

public class GameRenderer {
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private final Minecraft minecraft;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final Map<Item, GeoRenderProvider> geoProviders = new HashMap<>();
    public final HumanoidModel<HumanoidRenderState> playerModel = new HumanoidModel<>(new ModelPart(Map.of(
            "head", new ModelPart(Map.of()), "right_arm", new ModelPart(Map.of()), "left_arm", new ModelPart(Map.of()))));
    public final HumanoidRenderState playerState = new HumanoidRenderState();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        EntityRenderersEvent.RegisterRenderers.RENDERERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    public record EntityFrame(Entity entity, Object renderer, SubmitNodeStorage submits) {
    }

    @SuppressWarnings("unchecked")
    public List<EntityFrame> renderEntities(float partialTick) {
        LocalPlayer player = minecraft.player;
        Vec3 camera = player.getEyePosition();
        // Uses a fixed 70-degree field of view and the fixed 427 by 240 size, whereas Minecraft
        // takes the field of view from the options and the aspect from the window.
        Frustum frustum = new Frustum(new Matrix4f().rotationX(player.getXRot() * Mth.DEG_TO_RAD)
                .rotateY((player.getYRot() + 180F) * Mth.DEG_TO_RAD),
                new Matrix4f().perspective(70F * Mth.DEG_TO_RAD, (float) GUI_WIDTH / GUI_HEIGHT, 0.05F, 1024F));
        frustum.prepare(camera.x, camera.y, camera.z);
        List<EntityFrame> frames = new ArrayList<>();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            EntityRenderer<Entity, EntityRenderState> renderer = (EntityRenderer<Entity, EntityRenderState>) renderers.get(entity.getType());
            if (renderer == null || !renderer.shouldRender(entity, frustum, camera.x, camera.y, camera.z)) {
                continue;
            }
            EntityRenderState state = renderer.createRenderState(entity, partialTick);
            PoseStack poseStack = new PoseStack();
            poseStack.translate(state.x - camera.x, state.y - camera.y, state.z - camera.z);
            SubmitNodeStorage submits = new SubmitNodeStorage();
            renderer.submit(state, poseStack, submits, new CameraRenderState());
            frames.add(new EntityFrame(entity, renderer, submits));
        }
        return frames;
    }

    @SuppressWarnings("unchecked")
    public Map<EquipmentSlot, EntityFrame> renderPlayer(float partialTick) {
        LocalPlayer player = minecraft.player;
        playerState.xRot = player.getXRot();
        playerState.yRot = Mth.wrapDegrees(player.yHeadRot - player.yBodyRot);
        HumanoidModel.ArmPose main = armPose(player, InteractionHand.MAIN_HAND);
        HumanoidModel.ArmPose off = armPose(player, InteractionHand.OFF_HAND);
        if (main.isTwoHanded()) {
            off = player.getItemInHand(InteractionHand.OFF_HAND).isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        }
        boolean right = player.getMainArm() == HumanoidArm.RIGHT;
        playerState.rightArmPose = right ? main : off;
        playerState.leftArmPose = right ? off : main;
        playerModel.setupAnim(playerState);
        Map<EquipmentSlot, EntityFrame> rendered = new LinkedHashMap<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            GeoRenderProvider provider = stack.getItem() instanceof GeoItem geo ? geoProviders.computeIfAbsent(stack.getItem(), item -> {
                GeoRenderProvider[] found = new GeoRenderProvider[1];
                geo.createGeoRenderer(p -> found[0] = p);
                return found[0];
            }) : null;
            if (provider == null) {
                continue;
            }
            SubmitNodeStorage submits = new SubmitNodeStorage();
            if ((slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) && provider.getGeoItemRenderer() != null) {
                provider.getGeoItemRenderer().submit(stack, player.tickCount + partialTick, new PoseStack(), submits);
                rendered.put(slot, new EntityFrame(player, provider.getGeoItemRenderer(), submits));
            } else if (provider.getGeoArmorRenderer(stack, slot) != null) {
                ((GeoArmorRenderer<?, HumanoidRenderState>) provider.getGeoArmorRenderer(stack, slot)).submit(playerState, slot, new PoseStack(), submits);
                rendered.put(slot, new EntityFrame(player, provider.getGeoArmorRenderer(stack, slot), submits));
            }
        }
        return rendered;
    }

    private static HumanoidModel.ArmPose armPose(LocalPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) {
            return HumanoidModel.ArmPose.EMPTY;
        }
        IClientItemExtensions extensions = RegisterClientExtensionsEvent.ITEMS.get(stack.getItem());
        HumanoidModel.ArmPose pose = extensions == null ? null : extensions.getArmPose(player, hand, stack);
        // Gives ITEM for any non-empty stack without an extension pose, whereas Minecraft also
        // picks poses such as bow or crossbow from the item the player is using.
        return pose != null ? pose : HumanoidModel.ArmPose.ITEM;
    }

    public List<String> renderBossBars(GuiGraphicsExtractor graphics) {
        List<String> bars = new ArrayList<>();
        int y = 12;
        for (BossEvent event : minecraft.getConnection().bossBars().values()) {
            // Centres on the fixed GUI_WIDTH, whereas Minecraft centres on the current scaled GUI
            // width.
            int x = GUI_WIDTH / 2 - 91;
            CustomizeGuiOverlayEvent.BossEventProgress progress = NeoForge.EVENT_BUS.post(
                    new CustomizeGuiOverlayEvent.BossEventProgress(graphics, event, x, y, 10 + minecraft.font.lineHeight));
            if (!progress.isCanceled()) {
                // Draws the bar as two plain fills, whereas Minecraft draws sprites chosen by the
                // event's colour and overlay style.
                graphics.fill(x, y, x + 182, y + 5, 0xff202020);
                graphics.fill(x, y, x + (int) (event.getProgress() * 182F), y + 5, 0xffffffff);
                Component name = event.getName();
                graphics.text(minecraft.font, name, GUI_WIDTH / 2 - minecraft.font.width(name) / 2, y - 9, 0xffffffff);
            }
            bars.add(event.getName().getString() + " color=" + event.getColor() + " progress=" + event.getProgress() + " y=" + y
                    + " increment=" + progress.getIncrement());
            y += progress.getIncrement();
            if (y >= GUI_HEIGHT / 3) {
                break;
            }
        }
        return bars;
    }
}
