// Stand-in for Minecraft's Minecraft: the client singleton: level, player, options, particles, music, one tick at a time.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window(1L);
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public ParticleEngine particleEngine;
    public GameRenderer gameRenderer;
    public Music music;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void connect(ServerPlayer serverPlayer) {
        level = new ClientLevel(serverPlayer.level());
        particleEngine = new ParticleEngine();
        gameRenderer = new GameRenderer(this);
        int next = Entity.ENTITY_COUNTER.get();
        player = new LocalPlayer(level, serverPlayer.getGameProfile(), new ClientPacketListener(serverPlayer));
        Entity.ENTITY_COUNTER.set(next);
        player.setId(serverPlayer.getId());
        level.addFreshEntity(player);
        music = null;
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        player.sendInput();
        level.tick();
        particleEngine.tick();
        // The event always starts from Musics.GAME, while Minecraft first picks music by screen,
        // dimension, biome and game mode and then lets the event change it.
        music = NeoForge.EVENT_BUS.post(new SelectMusicEvent(Musics.GAME)).getMusic();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }
}
