// Stand-in for FML (NeoForge 21.1): something a mod offers to the loader or the game.
package net.neoforged.fml;

public interface IExtensionPoint {
}
