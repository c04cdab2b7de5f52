// Stand-in for Minecraft's Window: the handle of a GLFW window that is never opened.
package com.mojang.blaze3d.platform;

public record Window(long handle) {
}
