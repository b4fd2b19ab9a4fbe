// Stand-in for FML (NeoForge 21.1): marks a mod's entry class, constructed by the loader with the
// parameters it asks for (IEventBus, ModContainer, Dist). An empty dist means every side.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    Dist[] dist() default {};
}
